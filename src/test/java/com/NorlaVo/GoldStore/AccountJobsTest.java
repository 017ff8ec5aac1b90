/*
 * Drives the account screens end to end under Robolectric against a backend reached through
 * inherited helpers. Robolectric starts no activity on its own, so each step builds the current
 * screen, clicks, and takes the Intent it started. The next screen is then built from that Intent,
 * chaining phone, code, registration and store. Server replies arrive on another thread, so
 * results that depend on them are polled with waitFor, while clicks that start a screen at once
 * are read directly with nextStarted. Stored state is checked through SharedPrefManager, and the
 * server side through profile().
 */
package com.NorlaVo.GoldStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.NorlaVo.GoldStore.Activity.CodeActivity;
import com.NorlaVo.GoldStore.Activity.CreateAccountActivity;
import com.NorlaVo.GoldStore.Activity.EditProfileActivity;
import com.NorlaVo.GoldStore.Activity.LoginActivity;
import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Activity.RegisterActivity;
import com.NorlaVo.GoldStore.Activity.TermsActivity;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in, log out, my account, edit profile and the terms. */
public class AccountJobsTest extends BackendTest {

    /** Phone, then the code, then the store with the user in the drawer header. */
    @Test
    public void logInWithPhoneAndCode() throws Exception {
        String phone = newPhone();
        // The account is created straight through the API first, so the login screen below meets a
        // phone that already has an account.
        call("/api/user/register-verification", "{\"phone\":\"" + phone + "\"}");
        call("/api/user/register", "{\"phone\":\"" + phone + "\",\"name\":\"Lina\",\"email\":\"lina@mail.example\"}");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(phone);
        login.findViewById(R.id.signIn_btn).performClick();
        // The login request answers on another thread, so the next Intent is polled for rather
        // than read at once.
        Intent toCode = started(login);
        assertEquals(CodeActivity.class.getName(), toCode.getComponent().getClassName());

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, toCode).setup().get();
        // The code is the one CodeActivity was started with, just as the screen itself receives
        // it.
        typeCode(code, toCode.getIntExtra("code", 0));
        code.findViewById(R.id.confirm_btn).performClick();
        Intent toMain = started(code);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // getInstance switches to the application context, the same one the screens store through,
        // so it sees the user and token written on confirm.
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Lina", prefs.getUser().getName());
        assertNotNull(prefs.getToken());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals("Lina", text(main, R.id.userName));
        assertEquals(main.getString(R.string.logout), text(main, R.id.logText));
    }

    /** Sign-up row, phone, the code checked on the phone, name and e-mail, then the store. */
    @Test
    public void signUpWithPhoneCodeNameAndEmail() throws Exception {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up row starts CreateAccountActivity without a server call, so nextStarted can
        // read it at once.
        login.findViewById(R.id.signUp).performClick();
        Intent toCreate = nextStarted(login);
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, toCreate).setup().get();
        ((EditText) create.findViewById(R.id.mobile)).setText(phone);
        create.findViewById(R.id.signUp_btn).performClick();
        Intent toCode = started(create);
        // The default true means this passes only if the extra was put and is false, which marks
        // the sign-up path rather than login.
        assertFalse(toCode.getBooleanExtra("isFormLogin", true));

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, toCode).setup().get();
        typeCode(code, toCode.getIntExtra("code", 0));
        code.findViewById(R.id.confirm_btn).performClick();
        // The code is checked on the phone with no request, so RegisterActivity is started during
        // the click itself.
        Intent toRegister = nextStarted(code);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.name)).setText("Omar");
        ((EditText) register.findViewById(R.id.email)).setText("omar@mail.example");
        register.findViewById(R.id.register_btn).performClick();
        Intent toMain = started(register);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("Omar", SharedPrefManager.getInstance(register).getUser().getName());

        // The profile is read back from the server to prove the name, phone and e-mail were stored
        // there, not only on the device.
        JSONObject user = profile().getJSONObject("user");
        assertEquals("Omar", user.getString("name"));
        assertEquals(phone, user.getString("phone"));
        assertEquals("omar@mail.example", user.getString("email"));
    }

    /** Sign-up refusals: an empty name or e-mail on the phone, a phone with an account by the server. */
    @Test
    public void signUpRefusesEmptyFieldsAndAKnownPhone() throws Exception {
        // Built directly with a mobilePhone extra, which skips the phone and code steps.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("mobilePhone", newPhone())).setup().get();
        // Both fields are empty, so the name check, which runs first, gives the toast.
        register.findViewById(R.id.register_btn).performClick();
        assertEquals(register.getString(R.string.r_name), ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.name)).setText("Omar");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals(register.getString(R.string.r_email), ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        // An account is made for this phone first, so the sign-up below is refused by the server.
        call("/api/user/register-verification", "{\"phone\":\"" + phone + "\"}");
        call("/api/user/register", "{\"phone\":\"" + phone + "\",\"name\":\"Sara\",\"email\":\"sara@mail.example\"}");
        final CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.mobile)).setText(phone);
        create.findViewById(R.id.signUp_btn).performClick();
        // The refusal arrives with the server's reply, so the toast is waited for instead of being
        // checked right after the click.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "This phone already has an account, please log in".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No screen may follow a refused phone.
        assertEquals(null, nextStarted(create));
    }

    /** The terms link on the sign-up form shows the server's terms. */
    @Test
    public void termsLinkShowsTheServersTerms() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("mobilePhone", newPhone())).setup().get();
        register.findViewById(R.id.termsTxt).performClick();
        Intent toTerms = nextStarted(register);
        assertEquals(TermsActivity.class.getName(), toTerms.getComponent().getClassName());
        final TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, toTerms).setup().get();
        // TermsActivity fetches its text from the server, so the test waits until the label shows
        // it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(terms.findViewById(R.id.termsTxt), "Post only what you own");
            }
        });
    }

    /** The drawer's Logout row asks, then logs out and the header offers Login again. */
    @Test
    public void logOutFromTheDrawer() throws Exception {
        signUp("Huda");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.logout).performClick();
        // The logout row asks first; only the positive button logs out.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPrefManager.getInstance(main).isLoggedIn());
        assertEquals(main.getString(R.string.login), text(main, R.id.logText));
        assertEquals("", text(main, R.id.userName));
        // After logging out, the store starts itself again.
        Intent restart = nextStarted(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** My Account shows the server's profile and the user's ads; an ad opens its details. */
    @Test
    public void myAccountShowsProfileAndAds() throws Exception {
        signUp("Nour");
        int ad = postAd("Nour's watch");
        // Phone and product_number are read from the server first, since the test cannot know them
        // in advance. The expected e-mail is built from the name, as the edit test below also
        // expects of signUp.
        final JSONObject user = profile().getJSONObject("user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.myAccount).performClick();
        // Lets the fragment transaction commit so findFragmentById returns My Account.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment account = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shows(account.getView(), "Nour") && shows(account.getView(), user.getString("phone"))
                        && shows(account.getView(), "Nour@mail.example")
                        && shows(account.getView(), user.getString("product_number"))
                        && shows(account.getView(), "Nour's watch");
            }
        });
        RecyclerView ads = account.getView().findViewById(R.id.adsRecycler);
        // The single posted ad sits at position 0. Its row must already be laid out, which the
        // wait above ensures; otherwise the view holder is null.
        ads.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = nextStarted(main);
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the ad by its id, the one postAd returned.
        assertEquals(ad, details.getIntExtra("productId", 0));
    }

    /** Settings' edit row, the filled form, save; the server, the header and My Account follow. */
    @Test
    public void editProfileFromSettings() throws Exception {
        signUp("Rami");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        settings.getView().findViewById(R.id.editProfile).performClick();
        Intent toEdit = nextStarted(main);
        // Pausing and stopping the store, as when the edit screen covers it, lets the later
        // restart show whether it re-reads the stored user.
        controller.pause().stop();

        final EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, toEdit).setup().get();
        EditText name = edit.findViewById(R.id.name);
        assertEquals("Rami", name.getText().toString());
        assertEquals("Rami@mail.example", ((EditText) edit.findViewById(R.id.email)).getText().toString());
        name.setText("Rami Saleh");
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The screen finishes once the save is handled, so the checks below follow the
                // reply.
                return edit.isFinishing();
            }
        });
        assertEquals("Rami Saleh", SharedPrefManager.getInstance(edit).getUser().getName());
        assertEquals("Rami Saleh", profile().getJSONObject("user").getString("name"));

        // Back in the store, the header must show the new name without rebuilding the activity.
        controller.restart().resume();
        assertEquals("Rami Saleh", text(main, R.id.userName));
        main.findViewById(R.id.myAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment account = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(account.getView(), "Rami Saleh");
            }
        });
    }

    /**
     * Polls until the activity has started another screen and returns that Intent. The one-element
     * array carries the value out of the anonymous Callable, which can only capture final locals.
     */
    private static Intent started(final android.app.Activity activity) {
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                intent[0] = nextStarted(activity);
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /**
     * The value must have at least four digits: 4821 fills the fields with 4, 8, 2 and 1, while 0
     * or any value below 1000 makes substring throw.
     */
    private static void typeCode(CodeActivity code, int value) {
        String digits = String.valueOf(value);
        int[] fields = {R.id.edit_confirm1, R.id.edit_confirm2, R.id.edit_confirm3, R.id.edit_confirm4};
        for (int i = 0; i < 4; i++) {
            ((EditText) code.findViewById(fields[i])).setText(digits.substring(i, i + 1));
        }
    }

    /**
     * Reads the label of a view, which must be a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
