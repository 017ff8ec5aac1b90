package com.NorlaVo.GoldStore.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.NorlaVo.GoldStore.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App settings (language, notifications) and small helpers shared by the screens.
 */
public class ResourceUtil {

    private static final String SETTINGS_PREF_NAME = "GoldStoreSettings";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_NOTIFICATION = "notification";

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "ar" or "en": the saved choice, else Arabic when the device is in Arabic, else
     * English.
     */
    public static String getCurrentLanguage(Context context) {
        String lang = getSettings(context).getString(KEY_LANGUAGE, null);
        if ("ar".equals(lang) || "en".equals(lang)) {
            return lang;
        }
        if ("ar".equals(Resources.getSystem().getConfiguration().locale.getLanguage())) {
            return "ar";
        }
        return "en";
    }

    public static void saveLocale(String lang, Context context) {
        getSettings(context).edit().putString(KEY_LANGUAGE, lang).apply();
    }

    /**
     * Notifications are off until the user turns them on.
     */
    public static boolean getNotification(Context context) {
        return getSettings(context).getBoolean(KEY_NOTIFICATION, false);
    }

    public static void saveNotification(boolean notification, Context context) {
        getSettings(context).edit().putBoolean(KEY_NOTIFICATION, notification).apply();
    }

    /**
     * Sets the app font on every label of the bottom bar.
     */
    public static void changeMenuFontBotton(BottomNavigationView bottomNavigationView, Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "ExpoArabic-Light.ttf");
        setFont(bottomNavigationView, typeface);
    }

    private static void setFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Reads a frame of the video at videoPath, a web address or a local file. It does network
     * work, so call it off the main thread.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (videoPath.startsWith("http")) {
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(videoPath);
            }
            return mediaMetadataRetriever.getFrameAtTime();
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Fills the spinner with list, each row drawn with layoutRes, whose root is a TextView.
     */
    public static void setSpinnerCustomAdubter(Spinner spinner, ArrayList<String> list, int layoutRes, Context context) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, layoutRes, list);
        spinner.setAdapter(adapter);
    }

    /**
     * The login prompt; MainActivity holds its body.
     */
    public static void showAlertLogin(BaseActivity activity) {
        MainActivity.showAlertLogin(activity);
    }
}
