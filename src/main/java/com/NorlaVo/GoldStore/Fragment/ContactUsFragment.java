/*
 * Loads the store's contact details with a GET request tagged Contacts. It shows the email, phone
 * and address, and keeps the three social link strings in fields. One click handler serves five
 * views: the email and phone texts launch a mail or dial intent built from whatever text they
 * currently show, and each social icon opens its stored link once a reply has set it. The reply
 * handler runs on the UI thread and writes the fields only when the status is true.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.views.MyTextView;

import org.json.JSONObject;

public class ContactUsFragment extends BaseFragment implements View.OnClickListener {

    View mRootView;
    MyTextView phoneTxt;
    MyTextView emailTxt;
    MyTextView locationTxt;
    ImageView facebookImg;
    ImageView twitterImg;
    ImageView instagramImg;

    /**
     * Written only by onCallBackResult and read only by onClick. They stay null until a successful
     * reply arrives.
     */
    String facebook, twitter, instagram;
    

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        init();

        return mRootView;
    }

    private void init() {
        locationTxt = mRootView.findViewById(R.id.locatonTxt);
        phoneTxt = mRootView.findViewById(R.id.phone);
        emailTxt = mRootView.findViewById(R.id.email);
        facebookImg = mRootView.findViewById(R.id.facebook);
        twitterImg = mRootView.findViewById(R.id.twitter);
        instagramImg = mRootView.findViewById(R.id.instagram);

        // All five views share this fragment as their listener, and onClick tells them apart by
        // view id.
        facebookImg.setOnClickListener(this);
        twitterImg.setOnClickListener(this);
        instagramImg.setOnClickListener(this);
        phoneTxt.setOnClickListener(this);
        emailTxt.setOnClickListener(this);
        getContact();
    }

    private void getContact() {
        String url = "https://store-api.example/api/contacts";
        new WebRequestOkHttp3(this, url, null, ActivityHelper.Tags.Contacts, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.email:
                Intent Email = new Intent(Intent.ACTION_VIEW);

                // The address is taken from the text view at tap time, so before a reply arrives
                // it is whatever text the layout holds.
                Email.setData(Uri.parse("mailto:" + emailTxt.getText().toString()));
                startActivity(Email);
                break;
            case R.id.phone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent Phone = new Intent(Intent.ACTION_DIAL);
                Phone.setData(Uri.parse("tel:" + phoneTxt.getText().toString()));
                startActivity(Phone);
                break;
            case R.id.facebook:

                // The link strings are used exactly as received from the server. A link that has
                // not come, or came empty, opens nothing.
                if (TextUtils.isEmpty(facebook))
                    break;
                // Any installed app that handles ACTION_VIEW for this URI can open it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebook));
                startActivity(intent);

                break;
            case R.id.twitter:
                if (TextUtils.isEmpty(twitter))
                    break;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter));
                startActivity(intent);
                break;
            case R.id.instagram:
                if (TextUtils.isEmpty(instagram))
                    break;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCallBackResult(final JSONObject Result, final ActivityHelper.Tags tags) {
        // The views and link fields are updated on the main thread, the same thread on which
        // onClick reads the links.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (Result == null) {
                        return;
                    }
                    if (tags == ActivityHelper.Tags.Contacts) {


                        // A missing status counts as false and leaves everything unchanged. A
                        // missing data is read as an empty object.
                        Boolean status = Result.has("status") ? Result.getBoolean("status") : false;
                        JSONObject data = Result.has("data") ? Result.getJSONObject("data") : new JSONObject("{}");
                        if (status) {

                            // A missing key stores "", which TextUtils.isEmpty in onClick treats
                            // like null, so that icon does nothing.
                            facebook = data.has("facebook") ? data.getString("facebook") : "";
                            twitter =  data.has("twitter") ? data.getString("twitter") : "";
                            instagram = data.has("instagram") ? data.getString("instagram") : "";
                            String email = data.has("email") ? data.getString("email") : "" ;
                            String phone = data.has("phone") ? data.getString("phone") : "" ;
                            String address = data.has("address") ? data.getString("address") : "" ;

                            // Only these three values are displayed. The social links are kept for
                            // clicks and never shown.
                            emailTxt.setText(email);
                            phoneTxt.setText(phone);
                            locationTxt.setText(address);
                        }

                    }

                } catch (Exception ex) {
                    // Parsing errors are printed and skipped, so fields already set by an earlier
                    // reply keep their values.
                    ex.printStackTrace();
                }
            }
        });
    }
}
