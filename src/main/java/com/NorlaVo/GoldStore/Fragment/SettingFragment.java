/*
 * Builds a settings screen with three controls: a language spinner, a notification switch and an
 * edit-profile row. init looks up the views once the layout is inflated. It seeds each control
 * from values kept by ResourceUtil and only then attaches the listeners. Choosing a language goes
 * through changeLang, which applies and stores the locale. It restarts the main screen only when
 * the choice differs from the language read at start-up into mold. The switch joins or leaves a
 * messaging topic and stores that choice.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.NorlaVo.GoldStore.Activity.EditProfileActivity;
import com.NorlaVo.GoldStore.MainActivity;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Locale;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    View mRootView;
    ArrayList<String> mArrayLanguage = new ArrayList<>();
    Spinner mSpinnerLanguage;
    SwitchCompat switch1;
    ImageView arrow_edit, arrow_lang;
    LinearLayout editProfile, chooseLang;
    MyTextView notificationTxt;
    /**
     * Language code read once in init; changeLang compares the chosen code against it to decide
     * whether to restart.
     */
    String mold;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // init must run after mRootView is assigned, because every view lookup goes through it.
        init();
        return mRootView;
    }


    private void init() {
        arrow_lang = (ImageView) mRootView.findViewById(R.id.arrow_lang);
        arrow_edit = (ImageView) mRootView.findViewById(R.id.arrow_edit);
        switch1 = (SwitchCompat) mRootView.findViewById(R.id.switch1);
        notificationTxt = (MyTextView) mRootView.findViewById(R.id.notificationTxt);
        editProfile = (LinearLayout) mRootView.findViewById(R.id.editProfile);
        editProfile.setOnClickListener(this);

        mSpinnerLanguage = (Spinner) mRootView.findViewById(R.id.spinner_language);

        // The insertion order fixes the spinner positions: Arabic is 0 and English is 1, matching
        // the position checks in the selection listener below.
        mArrayLanguage.add(getString(R.string.arabic));
        mArrayLanguage.add(getString(R.string.english));
        ResourceUtil.setSpinnerCustomAdubter(mSpinnerLanguage, mArrayLanguage, R.layout.custom_spinner_item, getActivity());

        mold = ResourceUtil.getCurrentLanguage(getContext());
        // Any other saved code leaves the spinner at its default position 0, so the listener's
        // first report selects Arabic.
        if (mold.equals("ar"))
            mSpinnerLanguage.setSelection(0);

        else if (mold.equals("en")) {
            mSpinnerLanguage.setSelection(1);
            // The two row arrows are turned 180 degrees for English so they point the other way.
            arrow_lang.setRotation(180);
            arrow_edit.setRotation(180);


        }
        // The saved state is applied before the listener is attached, so opening the screen
        // neither re-subscribes nor re-saves. notificationTxt keeps its layout text until the
        // switch is toggled.
        if (ResourceUtil.getNotification(getContext()))
            switch1.setChecked(true);
        else
            switch1.setChecked(false);


        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    notificationTxt.setText(getResources().getString(R.string.deactivatenotification));
                    // The topic subscription and the stored flag change together, so the next
                    // visit shows the switch in the state the user left it.
                    FirebaseMessaging.getInstance().subscribeToTopic("gold_store");
                    ResourceUtil.saveNotification(true, getContext());
                } else {
                    notificationTxt.setText(getResources().getString(R.string.activatenotification));

                    FirebaseMessaging.getInstance().unsubscribeFromTopic("gold_store");
                    ResourceUtil.saveNotification(false, getContext());
                }
            }
        });
        // A spinner reports its current selection once after layout, so this also fires when the
        // screen opens. Because mold matches that selection, changeLang then re-saves the locale
        // without restarting.
        mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    changeLang("ar");

                } else if (position == 1) {
                    changeLang("en");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Sets lang as the default Locale and in the resources configuration, stores it, and restarts
     * when it differs from mold; an empty code changes nothing. Example: mold is "ar" and the user
     * picks English, so the locale becomes "en" and is saved. MainActivity is then started and
     * finishAffinity finishes the current activity stack, so the screens are rebuilt in English.
     */
    public void changeLang(String lang) {
        if (lang.equalsIgnoreCase("")) {
            return;
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        ResourceUtil.saveLocale(lang, getContext());

        // Restart the app only when the language actually changed
        if (!mold.equals(lang)) {
            startActivity(new Intent(getContext(), MainActivity.class));
            getActivity().finishAffinity();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Editing needs a signed-in user; otherwise the host activity, cast to BaseActivity,
            // shows a login prompt.
            case R.id.editProfile:
                if (SharedPrefManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(new Intent(getActivity(), EditProfileActivity.class));
                } else {
                    ResourceUtil.showAlertLogin((BaseActivity) getActivity());
                }
                break;
        }
    }
}
