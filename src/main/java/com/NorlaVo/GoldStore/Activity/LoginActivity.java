/*
 * Login screen that sends the typed phone number to the login-verification endpoint and reacts to
 * the reply. login() builds a JSON body and starts a WebRequestOkHttp3 POST tagged Login. The
 * reply comes back through onCallBackResult, which is overridden from BaseActivity and switches to
 * the UI thread. On success it opens CodeActivity with the returned code; on failure it shows the
 * server's message in a toast. The back arrow's drawable depends on the current language, and the
 * sign-up link opens CreateAccountActivity.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.views.MyButton;
import com.NorlaVo.GoldStore.views.MyEditText;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    ImageView back;
    LinearLayout signUp;
    MyEditText mobile;
    MyButton signIn_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        // The "ar" language uses ic_back; every other language, including one ResourceUtil reports
        // as something else, uses ic_back_en.
        if (ResourceUtil.getCurrentLanguage(LoginActivity.this).equals("ar")) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        }   else
        {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        }
        mobile = (MyEditText) findViewById(R.id.mobile);
        signIn_btn = (MyButton) findViewById(R.id.signIn_btn);
        signUp = (LinearLayout) findViewById(R.id.signUp);

        signIn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
            }
        });
    }

    private void login() {
        JSONObject json = new JSONObject();
        try {
            // The phone is sent exactly as typed, so an empty field still sends a request with an
            // empty "phone".
            json.put("phone", mobile.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON object becomes the request body as a UTF-8 JSON string.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        // The instance is not kept. The reply is expected later in onCallBackResult under
        // Tags.Login, which is how the answer is tied to this request.
        WebRequestOkHttp3 webRequestOkHttp3 = new WebRequestOkHttp3(LoginActivity.this,
                "https://shop-backend.example/api/user/login-verification", body, ActivityHelper.Tags.Login, ActivityHelper.RequestType.Post);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // The UI work, the toast and startActivity, is posted to the main thread, whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is dropped silently, with no toast and no navigation.
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.Login) {
                        // A reply without "status" counts as a failure. If it also lacks
                        // "message", the toast shows an empty string.
                        boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");

                        String message = "";
                        if (model.has("message"))
                            message = model.getString("message");

                        if (status) {
                            int code = 0;
                            JSONObject data = null;
                            // A success without "data" falls back to an empty object, so the code
                            // below stays 0.
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            } else
                                data = new JSONObject("{}");

                            if (data.has("code")) {
                                code = data.getInt("code");
                            }
                            // The numeric code goes to CodeActivity as an int extra, and
                            // isFormLogin marks that the screen was reached from login.
                            startActivity(new Intent(LoginActivity.this, CodeActivity.class).putExtra("code", code).putExtra("isFormLogin", true));
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                    // A JSON type mismatch, such as a non-boolean "status", ends up here and is
                    // only logged, so the screen does not change.
                    ex.printStackTrace();
                }
            }
        });
    }
}
