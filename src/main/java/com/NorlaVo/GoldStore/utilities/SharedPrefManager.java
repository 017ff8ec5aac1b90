package com.NorlaVo.GoldStore.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorlaVo.GoldStore.Model.UserModel;
import com.google.gson.Gson;

/**
 * Keeps the signed-in user, its token and the calculator's grams in SharedPreferences.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "GoldStoreUser";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_GRAMS = "grams";

    private static SharedPrefManager mInstance;
    private Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mCtx != appContext) {
            mInstance = new SharedPrefManager(appContext);
        }
        return mInstance;
    }

    private SharedPreferences getPrefs() {
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    /**
     * Returns the stored user, or null when nobody is signed in.
     */
    public UserModel getUser() {
        String json = getPrefs().getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, UserModel.class);
    }

    public void userLogin(UserModel user) {
        getPrefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public void userToken(String token) {
        getPrefs().edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Returns the token sent as Authorization, or null when there is none.
     */
    public String getToken() {
        return getPrefs().getString(KEY_TOKEN, null);
    }

    /**
     * Forgets the user and its token; the settings stay.
     */
    public void logout() {
        getPrefs().edit().remove(KEY_USER).remove(KEY_TOKEN).apply();
    }

    public String getGrams() {
        return getPrefs().getString(KEY_GRAMS, null);
    }

    public void setGrams(String grams) {
        getPrefs().edit().putString(KEY_GRAMS, grams).apply();
    }
}
