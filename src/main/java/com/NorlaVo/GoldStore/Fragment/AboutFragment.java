/*
 * Requests the settings endpoint with a GET when the view is created and shows the "about" text
 * from the reply in a single text view. The request carries this fragment as its callback and the
 * Terms tag. onCallBackResult switches to the UI thread, ignores other tags, and fills the text
 * only when the reply's status is true.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.views.MyTextView;

import org.json.JSONObject;

public class AboutFragment extends BaseFragment {

    View mRootView;
    MyTextView termsTxt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_about, container, false);
        // init depends on mRootView already being inflated, since it searches it for termsTxt.
        init();

        return mRootView;
    }

    private void init() {
        termsTxt = mRootView.findViewById(R.id.termsTxt);

        // The request is sent only after termsTxt is found, because the callback writes into it.
        getSetting();

    }

    private void getSetting() {
        String url = "https://store-api.example/api/settings";
        new WebRequestOkHttp3(this, url, null, ActivityHelper.Tags.Terms, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onCallBackResult(final JSONObject Result, final ActivityHelper.Tags tags) {
        // View changes must happen on the main thread, so the handler hops there whichever thread
        // delivered the result.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (Result == null) {
                        return;
                    }
                    if (tags == ActivityHelper.Tags.Terms) {


                        // A missing status counts as false, so nothing is shown. A missing data
                        // becomes an empty object, and a missing about becomes "". With status
                        // true, that empty string replaces the text.
                        Boolean status = Result.has("status") ? Result.getBoolean("status") : false;
                        JSONObject data = Result.has("data") ? Result.getJSONObject("data") : new JSONObject("{}");
                        String about = data.has("about") ? data.getString("about") : "";

                        if (status) {
                            termsTxt.setText(about);
                        }


                    }

                } catch (Exception ex) {
                    // JSON type errors, such as a "data" value that is not an object, end here and
                    // are only printed, so the text stays as it was.
                    ex.printStackTrace();
                }
            }
        });
    }

}
