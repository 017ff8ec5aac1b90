package com.NorlaVo.GoldStore.utilities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.NorlaVo.GoldStore.R;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Base of every screen. WebRequestOkHttp3 hands its replies and failures to the two callbacks,
 * on an OkHttp thread.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language goes into the resources before any view is inflated, so the screen
        // shows its strings and its layout direction in that language.
        Locale locale = new Locale(ResourceUtil.getCurrentLanguage(this));
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives the parsed reply of a request, or null when the body was not a JSON object.
     */
    public void onCallBackResult(JSONObject result, ActivityHelper.Tags tag) {
    }

    /**
     * Called when the request could not reach the server.
     */
    public void onCallFailed(ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
