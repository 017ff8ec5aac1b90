/*
 * Shows the terms-and-conditions text from the shop's settings endpoint on a screen with its own
 * toolbar. onCreate inflates the layout and calls init, which sets up the toolbar and back arrow
 * and then issues a GET tagged Terms. onCallBackResult handles a JSON reply with that tag on the
 * UI thread. The text is set only when the reply's status is true.
 */
package com.NorlaVo.GoldStore.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.views.MyTextView;

import org.json.JSONObject;

public class TermsActivity extends BaseActivity {
    /**
     * Filled by init and written only from the callback, when the reply's status is true.
     */
    MyTextView termsTxt;
    Toolbar toolbar;
    MyTextView toolbar_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // Must follow setContentView, because the views init looks up exist only once the layout
        // is inflated.
        init();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key; returning true marks the item
                // as handled.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        termsTxt = (MyTextView)findViewById(R.id.termsTxt);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These calls rely on setSupportActionBar having just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The arrow drawable depends on the language: "ar" gets ic_back, and any other value gets
        // ic_back_en.
        if (ResourceUtil.getCurrentLanguage(TermsActivity.this).equals("ar")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        }
        // The default title is blanked so that only the custom toolbar_title text shows.
        setTitle("");
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.terms_condition));

        getSetting();
    }



    private void getSetting() {
        // The Terms tag is what lets onCallBackResult tell this reply apart from other requests.
        WebRequestOkHttp3 webRequestOkHttp3 = new WebRequestOkHttp3(TermsActivity.this, "https://shop.example/api/settings", null, ActivityHelper.Tags.Terms, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // The callback may arrive off the main thread, and termsTxt can only be changed on the UI
        // thread.
        TermsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.Terms) {

                        // If "status" is missing it stays false, so the text is not updated.
                        Boolean status = false;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }

                        // A missing "data" becomes an empty object, so the has() check below needs
                        // no null test.
                        JSONObject data = null;
                        if (model.has("data"))
                            data = model.getJSONObject("data");
                        else
                            data = new JSONObject("{}");

                        // If "terms" is missing, an empty string is used; for example
                        // {"status":true,"data":{}} clears the text.
                        String termsCond = data.has("terms") ? data.getString("terms") : "";


                        if (status) {
                           termsTxt.setText(termsCond);
                        }
                    }
                } catch (Exception e) {
                    // JSON type errors, such as a non-boolean "status", end up here and leave the
                    // screen unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

}
