/*
 * Shows a full-screen advertisement image fetched from the settings endpoint and lets the user
 * close it to move on to EntroActivity. onCreate binds the views, then issues a GET tagged Terms.
 * The JSON reply comes back through onCallBackResult, which loads the reply's image URL into the
 * ImageView with Picasso when the reply's status is true.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class AdsActivity extends BaseActivity {

    ImageView close_btn, image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        init();
        getSetting();
    }

    private void init() {
        close_btn = findViewById(R.id.close_btn);
        image = findViewById(R.id.image);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(AdsActivity.this, EntroActivity.class));
                // finishAffinity closes this screen and any activities below it in the task, so
                // Back from the next screen does not return to the ad.
                finishAffinity();
            }
        });
    }

    private void getSetting() {
        new WebRequestOkHttp3(this, "https://shop.example/api/settings", null, ActivityHelper.Tags.Terms, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // Switches to the UI thread because the handler touches the ImageView; a null reply, a
        // false status or any JSON error leaves the image unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.Terms) {
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                        String image_ads = data.has("image") ? data.getString("image") : "";
                        if (status) {

                            Picasso.get().load(image_ads).into(image);

                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
    }
}
