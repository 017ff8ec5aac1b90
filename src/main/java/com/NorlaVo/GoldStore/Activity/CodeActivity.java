/*
 * Collects a four-digit verification code typed one digit per field and acts on it in one of two
 * ways, chosen by the isFormLogin extra. In login mode the joined digits are posted as JSON,
 * together with the device's Firebase messaging token when one exists, and a successful reply
 * stores the user and api token through SharedPrefManager before MainActivity opens. In the other
 * mode the digits are compared locally with the code extra, and a match opens RegisterActivity
 * with mobilePhone passed along. Text watchers move focus from field to field so the digits can be
 * typed in one go.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeActivity extends BaseActivity implements View.OnClickListener {

    MyEditText Edit_confirm1, Edit_confirm2, Edit_confirm3, Edit_confirm4;
    /**
     * Set from the isFormLogin extra; true selects the server login path, false the local
     * comparison against code.
     */
    boolean from;
    /**
     * all_code holds the four field values joined in field order and is rebuilt before each use.
     */
    String lang, email, mobilePhone, all_code;
    /**
     * The expected code for the non-login path, from the code extra; it is 0 when the extra is
     * absent.
     */
    int code;
    Toolbar toolbar;
    MyTextView toolbar_title;
    ImageView back;
    MyButton btn_confirm;
    UserModel userModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        init();
    }

    private void init() {

        back = findViewById(R.id.back);
        // Only the ar language gets ic_back; every other language gets ic_back_en.
        if (ResourceUtil.getCurrentLanguage(this).equals("ar"))
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        else
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Edit_confirm1 = findViewById(R.id.edit_confirm1);
        Edit_confirm2 = findViewById(R.id.edit_confirm2);
        Edit_confirm3 = findViewById(R.id.edit_confirm3);
        Edit_confirm4 = findViewById(R.id.edit_confirm4);
        btn_confirm = findViewById(R.id.confirm_btn);

        Edit_confirm1.setGravity(Gravity.CENTER);
        Edit_confirm2.setGravity(Gravity.CENTER);
        Edit_confirm3.setGravity(Gravity.CENTER);
        Edit_confirm4.setGravity(Gravity.CENTER);
        from = getIntent().getBooleanExtra("isFormLogin", false);
        email = getIntent().getStringExtra("email");
        code = getIntent().getIntExtra("code", 0);
        mobilePhone = getIntent().getStringExtra("mobilePhone");
        btn_confirm.setOnClickListener(this);
        initEventDriven();


    }

    /**
     * Chains focus through the four fields. Typing in the first or second field moves focus on
     * during onTextChanged, the third moves it once the edit settles, and the fourth hands focus
     * to the confirm button. Deleting a character also fires these watchers, so focus moves
     * forward then as well.
     */
    private void initEventDriven() {
        Edit_confirm1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Edit_confirm2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        Edit_confirm2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Edit_confirm3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        Edit_confirm3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Edit_confirm4.requestFocus();
            }
        });

        Edit_confirm4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btn_confirm.requestFocus();
                // When all four fields are filled, the code is joined here ahead of time.
                // Otherwise checkText shows r_code_error and this watcher adds r_activation, so
                // two toasts queue. No request is sent from here; the user still has to press
                // confirm.
                if (checkText()) {
                    all_code = Edit_confirm1.getText().toString() + Edit_confirm2.getText().toString() +
                            Edit_confirm3.getText().toString() + Edit_confirm4.getText().toString();
                } else {
                    Toast.makeText(CodeActivity.this, getString(R.string.r_activation), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Checks only for emptiness: returns false and shows r_code_error when any of the four fields
     * is empty.
     */
    private boolean checkText() {
        if (Edit_confirm1.getText().toString().isEmpty()
                || Edit_confirm2.getText().toString().isEmpty()
                || Edit_confirm3.getText().toString().isEmpty()
                || Edit_confirm4.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.r_code_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.confirm_btn) {
            // Login path: posts the joined digits to the server, and the outcome arrives in
            // onCallBackResult.
            if (from) {
                if (checkText()) {
                    all_code = Edit_confirm1.getText().toString() + Edit_confirm2.getText().toString() +
                            Edit_confirm3.getText().toString() + Edit_confirm4.getText().toString();
                    sendCode();
                } else {
                    Toast.makeText(this, getString(R.string.r_activation), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (checkText()) {
                    all_code = Edit_confirm1.getText().toString() + Edit_confirm2.getText().toString() +
                            Edit_confirm3.getText().toString() + Edit_confirm4.getText().toString();

                    // The comparison is done on text: a code extra of 1234 matches fields holding
                    // 1, 2, 3 and 4 in that order. Only an exact match moves on.
                    String code_s = String.valueOf(code);

                    if (code_s.equals(all_code)) {
                         // Registration continues with the phone number carried over, and finish
                         // removes this screen so Back does not return to it.
                         startActivity(new Intent(this,RegisterActivity.class).putExtra("mobilePhone",mobilePhone));
                     finish();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.r_activation), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private void sendCode() {
        JSONObject jsonObject = new JSONObject();
        try {

            // The code is sent as a string under the key code.
            jsonObject.put("code", all_code);
            // fcm_token is added only when Firebase already has a token; otherwise the body holds
            // the code alone.
            if (FirebaseInstanceId.getInstance().getToken() != null)
                jsonObject.put("fcm_token", FirebaseInstanceId.getInstance().getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException from put is only logged, so the request still goes out with whatever
        // keys were set.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(this, "https://shop.example/api/user/login", body, ActivityHelper.Tags.Login, ActivityHelper.RequestType.Post);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;

                    // Only Login-tagged replies are handled; a true status carries data.user,
                    // which holds the api_token.
                    if (tag == ActivityHelper.Tags.Login) {
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";
                        if (status) {
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONObject user = data.has("user") ? data.getJSONObject("user") : new JSONObject("{}");
                            if (data.has("code")) {
                                data.getInt("code");
                            }
                            String token = user.has("api_token") ? user.getString("api_token") : "";
                            userModel = new Gson().fromJson(user.toString(), UserModel.class);
                            // The user is saved as a UserModel and its token through separate
                            // SharedPrefManager calls, and both are written before MainActivity is
                            // started.
                            SharedPrefManager.getInstance(CodeActivity.this).userLogin(userModel);
                            SharedPrefManager.getInstance(CodeActivity.this).userToken(token);
                            startActivity(new Intent(CodeActivity.this, MainActivity.class));
                            // finishAffinity clears this screen and the ones below it in the task,
                            // so Back from MainActivity does not return to the code screens.
                            finishAffinity();
                        } else {
                            // On a false status the server's message is shown unchanged.
                            Toast.makeText(CodeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                    // Parsing errors are only logged, and the user stays on this screen.
                    e.printStackTrace();
                }

            }
        });
    }
}
