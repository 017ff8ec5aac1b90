/*
 * Takes the phone number from the "mobilePhone" extra, adds the typed name and e-mail, and posts
 * all three as JSON to the register endpoint. The reply tagged Register is handled on the main
 * thread. On a true status, the returned user object is saved with userLogin and its api_token
 * with userToken, and then MainActivity opens with the earlier screens closed. On a false status,
 * the server's message is shown. The terms text opens TermsActivity on top of the form without
 * clearing it.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.GoldStore.MainActivity;
import com.NorlaVo.GoldStore.Model.UserModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyButton;
import com.NorlaVo.GoldStore.views.MyEditText;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up, last step: name and e-mail for the verified phone. The new user is stored as
 * CodeActivity stores a login.
 */
public class RegisterActivity extends BaseActivity {

    ImageView back;
    MyEditText name, email;
    MyTextView termsTxt;
    MyButton register_btn;
    String mobilePhone;
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        // Read once here; if the extra is absent the field is null, and Android's JSONObject.put
        // with a null value removes the key, so the body then carries no phone.
        mobilePhone = getIntent().getStringExtra("mobilePhone");
        back = (ImageView) findViewById(R.id.back);
        if (ResourceUtil.getCurrentLanguage(RegisterActivity.this).equals("ar")) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        } else {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        }
        name = (MyEditText) findViewById(R.id.name);
        email = (MyEditText) findViewById(R.id.email);
        termsTxt = (MyTextView) findViewById(R.id.termsTxt);
        register_btn = (MyButton) findViewById(R.id.register_btn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        termsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this, TermsActivity.class));
            }
        });
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void register() {
        // Name is checked before e-mail, so only the first empty field is reported; the phone is
        // not checked here.
        if (name.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (email.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_email), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", mobilePhone);
            json.put("name", name.getText().toString().trim());
            json.put("email", email.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // Posted with tag Register, the tag the reply handler matches.
        new WebRequestOkHttp3(RegisterActivity.this,
                "https://shop-backend.example/api/user/register", body, ActivityHelper.Tags.Register, ActivityHelper.RequestType.Post);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.Register) {
                        // A reply without status counts as a failure.
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";
                        if (status) {
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONObject user = data.has("user") ? data.getJSONObject("user") : new JSONObject("{}");
                            // A user object without api_token still logs in, with an empty token
                            // stored.
                            String token = user.has("api_token") ? user.getString("api_token") : "";
                            // Gson maps the user object onto UserModel by field name and skips
                            // JSON keys the class does not have.
                            userModel = new Gson().fromJson(user.toString(), UserModel.class);
                            // The user and the token are both stored before MainActivity starts,
                            // so they are in place when it opens.
                            SharedPrefManager.getInstance(RegisterActivity.this).userLogin(userModel);
                            SharedPrefManager.getInstance(RegisterActivity.this).userToken(token);
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                            // finishAffinity closes this screen and the screens below it in the
                            // task, so back from MainActivity does not return to the sign-up
                            // steps.
                            finishAffinity();
                        } else {
                            Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Parsing errors are printed and ignored, leaving the form on screen.
                    e.printStackTrace();
                }
            }
        });
    }
}
