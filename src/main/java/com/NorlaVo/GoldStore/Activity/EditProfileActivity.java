/*
 * Fills the name and e-mail fields from the user stored by SharedPrefManager, requires both to be
 * non-empty, and posts them as JSON to the profile endpoint. The reply tagged EditProfile is
 * handled on the main thread. On a true status, the returned user replaces the stored one through
 * userLogin, so later reads of SharedPrefManager see the new values, and the screen closes. On a
 * false status, the server's message is shown and the edits stay in the fields.
 */
package com.NorlaVo.GoldStore.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.GoldStore.Model.UserModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyButton;
import com.NorlaVo.GoldStore.views.MyEditText;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in user's name and e-mail. SettingFragment opens it for logged-in users only.
 */
public class EditProfileActivity extends BaseActivity {

    ImageView back;
    MyEditText name, email;
    MyButton save_btn;
    /**
     * Loaded once in init, then overwritten with the server's copy after a successful save.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        if (ResourceUtil.getCurrentLanguage(EditProfileActivity.this).equals("ar")) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        } else {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        }
        name = (MyEditText) findViewById(R.id.name);
        email = (MyEditText) findViewById(R.id.email);
        save_btn = (MyButton) findViewById(R.id.save_btn);

        // A null stored user leaves both fields empty; the form still sends whatever is typed.
        userModel = SharedPrefManager.getInstance(this).getUser();
        if (userModel != null) {
            name.setText(userModel.getName());
            email.setText(userModel.getEmail());
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        // Name is checked before e-mail, so only the first empty field is reported; the e-mail's
        // format is not checked.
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
            // The trimmed values are sent, not the raw field text.
            json.put("name", name.getText().toString().trim());
            json.put("email", email.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        new WebRequestOkHttp3(EditProfileActivity.this,
                "https://shop.example/api/user/profile", body, ActivityHelper.Tags.EditProfile, ActivityHelper.RequestType.Post);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;

                    if (tag == ActivityHelper.Tags.EditProfile) {
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";
                        if (status) {
                            // A missing data or user object falls back to an empty object. Gson
                            // turns that into a UserModel with default field values, and that
                            // model is still stored.
                            JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                            JSONObject user = data.has("user") ? data.getJSONObject("user") : new JSONObject("{}");
                            userModel = new Gson().fromJson(user.toString(), UserModel.class);
                            // Only the user is saved here; the stored token is left as it was,
                            // unlike registration, which also saves api_token.
                            SharedPrefManager.getInstance(EditProfileActivity.this).userLogin(userModel);
                            // On success, an empty message gives no toast.
                            if (!message.isEmpty())
                                Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Closing returns to the screen that opened this one.
                            finish();
                        } else {
                            Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A parsing error is printed and ignored, leaving the form open with its
                    // edits.
                    e.printStackTrace();
                }
            }
        });
    }
}
