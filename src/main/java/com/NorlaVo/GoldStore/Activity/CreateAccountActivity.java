/*
 * Reads the phone number typed on the screen, posts it as a JSON body to the register-verification
 * endpoint, and handles the answer in onCallBackResult. The number stays in the mobilePhone field
 * between the two steps, because the reply handler passes it to the next screen along with the
 * code from the reply. Only a reply tagged RegisterVerification with a true status moves on. A
 * false status shows the server's message and leaves the user here.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

/**
 * Sign-up, first step: asks the server for a code for a new phone number, then opens
 * CodeActivity in its registration mode.
 */
public class CreateAccountActivity extends BaseActivity {

    ImageView back;
    MyEditText mobile;
    MyButton signUp_btn;
    /**
     * Set on each send and read later by the reply handler, so a second tap before the reply
     * arrives changes the number that gets forwarded.
     */
    String mobilePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        // Picks the back arrow by current language: ic_back for "ar", ic_back_en for every other
        // language.
        if (ResourceUtil.getCurrentLanguage(CreateAccountActivity.this).equals("ar")) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        } else {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        }
        mobile = (MyEditText) findViewById(R.id.mobile);
        signUp_btn = (MyButton) findViewById(R.id.signUp_btn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        signUp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerVerification();
            }
        });
    }

    private void registerVerification() {
        // Trimmed, so input of only spaces counts as empty and no request is sent.
        mobilePhone = mobile.getText().toString().trim();
        if (mobilePhone.isEmpty()) {
            Toast.makeText(this, getString(R.string.r_mobile), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", mobilePhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text {"phone":"<trimmed input>"} sent with a UTF-8 JSON content
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // No reference to the request is kept; the tag given here is the one onCallBackResult
        // compares against.
        new WebRequestOkHttp3(CreateAccountActivity.this,
                "https://shop-backend.example/api/user/register-verification", body, ActivityHelper.Tags.RegisterVerification, ActivityHelper.RequestType.Post);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // All handling is posted to the main thread, whichever thread delivers the reply, because
        // it shows toasts and starts activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is dropped with no message, and the user can tap again.
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.RegisterVerification) {
                        // A reply without status counts as a failure.
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";
                        if (status) {
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            // A missing data object or code gives 0, and that 0 is still passed on
                            // to CodeActivity.
                            int code = data.has("code") ? data.getInt("code") : 0;
                            // The extra keys must match what CodeActivity reads.
                            startActivity(new Intent(CreateAccountActivity.this, CodeActivity.class)
                                    .putExtra("code", code)
                                    .putExtra("mobilePhone", mobilePhone)
                                    .putExtra("isFormLogin", false));
                        } else {
                            Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Any parsing error, such as a status that is not a boolean, is printed and
                    // ignored, so the screen stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }
}
