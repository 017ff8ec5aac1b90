/*
 * Shows a contact form whose name, email, type and message are sent to the server as one JSON
 * POST. Tapping a radio button records the message type in stat. Tapping send runs checkText and
 * calls sendMessage only if every check passes. sendMessage hands the body to WebRequestOkHttp3
 * with the Complain tag. That class later calls onCallBackResult from a background thread with the
 * parsed reply, or with null. A successful reply clears the form.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.views.MyButton;
import com.NorlaVo.GoldStore.views.MyEditText;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends BaseFragment implements View.OnClickListener {

    View mRootView;
    MyEditText name, email, message;
    MyButton send_btn;
    RadioButton complain, suggestion;
    /**
     * Type code sent under "status": "1" after a click on complain, "2" after a click on
     * suggestion, and null until either is clicked.
     */
    String stat;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_support, container, false);
        init();
        return mRootView;
    }

    private void init() {
        name = (MyEditText) mRootView.findViewById(R.id.name);
        email = (MyEditText) mRootView.findViewById(R.id.email);
        message = (MyEditText) mRootView.findViewById(R.id.message);
        // Text in the multi-line message box starts at the top instead of being centred
        // vertically.
        message.setGravity(Gravity.TOP);
        send_btn = (MyButton) mRootView.findViewById(R.id.send_btn);
        complain = (RadioButton) mRootView.findViewById(R.id.complain);
        suggestion = (RadioButton) mRootView.findViewById(R.id.suggestion);


        // The two radio buttons are plain RadioButton widgets, so the font is loaded from assets
        // and set on them directly.
        Typeface typeface = Typeface.createFromAsset(mRootView.getResources().getAssets(), "ExpoArabic-Light.ttf");
        complain.setTypeface(typeface);
        suggestion.setTypeface(typeface);

        complain.setOnClickListener(this);
        suggestion.setOnClickListener(this);
        send_btn.setOnClickListener(this);


    }

    /**
     * Builds the JSON body from the current field values and stat, then starts the request. The
     * WebRequestOkHttp3 constructor sends it at once, so nothing else is called here. The reply
     * arrives through onCallBackResult.
     */
    private void sendMessage() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name.getText().toString());
            obj.put("email", email.getText().toString());
            obj.put("status", stat);
            obj.put("msg", message.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
        new WebRequestOkHttp3(this, "https://shop.example/api/complaints", formBody, ActivityHelper.Tags.Complain, ActivityHelper.RequestType.Post);

    }

    /**
     * Runs the checks in order and stops at the first failure, so each tap shows at most one
     * toast. Example: a blank name together with a bad email reports only the name. The email must
     * be non-empty and then match the platform email pattern, and one of the two radio buttons
     * must be checked.
     */
    private boolean checkText() {
        if (name.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (email.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.r_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            Toast.makeText(getActivity(), getString(R.string.r_email_confirm), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!complain.isChecked() && !suggestion.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.r_support), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (message.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.r_message), Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;

    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // The request layer calls this from its network thread, so the toasts and field changes
        // are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null model means the reply could not be read or parsed; no message is
                    // shown in that case.
                    if (model == null) {
                        return;
                    }

                    if (tag == ActivityHelper.Tags.Complain) {
                        // Missing keys fall back to false and an empty text, so a reply without
                        // "status" counts as a failure.
                        Boolean status = false;
                        String text = "";
                        if (model.has("status"))
                            status = model.getBoolean("status");


                        if (model.has("message"))
                            text = model.getString("message");

                        // Both outcomes toast the server's message, but only success resets the
                        // fields and both radio buttons. stat keeps its old value, yet checkText
                        // still requires a checked radio button, and clicking one sets stat again.
                        if (status) {
                            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                            name.setText("");
                            email.setText("");
                            complain.setChecked(false);
                            suggestion.setChecked(false);
                            message.setText("");
                        } else {
                            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                        }

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each click on either radio button sets stat, even when that button was already
            // checked.
            case R.id.complain:
                stat = "1";
                break;
            case R.id.suggestion:
                stat = "2";
                break;
            case R.id.send_btn:
                if (checkText())
                    sendMessage();


                break;
        }
    }
}
