/*
 * Covers packages, the gold calculator, language switching, the support form, contact details and
 * the about screen, each reached by building a MainActivity and tapping its navigation item. open
 * idles the main looper so the fragment commits, then returns that fragment's view, and waitShows
 * and waitToast poll until texts or the latest toast appear. Server state is checked through the
 * profile API and, for complaints, by reading the backend store's field by reflection. Two tests
 * hold the store's monitor to keep the server's reply back while a screen is opened or left. The
 * package test swaps in an accepting payment gateway and sets it back to null afterwards.
 */
package com.NorlaVo.GoldStore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.NorlaVo.GoldStore.Activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Packages, calculator, language, support, contact us, about. */
public class MiscJobsTest extends BackendTest {

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the main looper runs the pending fragment commit, so the fragment found next is the
     * one just opened and not the previous one.
     */
    private static View open(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /**
     * Waits until every text is shown; the loop returns false at the first one missing.
     */
    private static void waitShows(final View root, final String... texts) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String t : texts) {
                    if (!shows(root, t)) return false;
                }
                return true;
            }
        });
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text stops counting
     * once another one has followed.
     */
    private static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The complaints the server stored; it has no API that lists them. */
    private static String storedComplaints() throws Exception {
        // The field is looked up by the name complaints, so renaming it in the store breaks this
        // reflection.
        Object s = store();
        Field list = s.getClass().getDeclaredField("complaints");
        list.setAccessible(true);
        // The list is printed under the store's monitor, the same lock the tests below hold to
        // keep the server's replies back.
        synchronized (s) {
            return list.get(s).toString();
        }
    }

    private static int adsLeft() throws Exception {
        // The count of ads the user can still post, as the profile reports it.
        return profile().getJSONObject("user").getInt("product_number");
    }

    /**
     * Taps Buy on the first package, plays the browser on the payment page, hands the result back
     * and answers the result's data.
     */
    private static Intent buyFirstPackage(final MainActivity main, View packages) throws Exception {
        // Row 0 must be laid out before its Buy button can be tapped.
        final RecyclerView list = packages.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buy_btn).performClick();
        final ShadowActivity host = shadowOf(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        // The support library puts the fragment's index in the upper 16 bits of a request started
        // from a fragment, so only the low 16 bits hold the code 3232.
        assertEquals(3232, started.requestCode & 0xffff);
        Intent intent = started.intent;
        // The first package has id 1 at row 0. fromAr defaults to true here, so a missing extra
        // fails the check.
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals(0, intent.getIntExtra("pos", -1));
        assertFalse(intent.getBooleanExtra("fromAr", true));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals(intent.getStringExtra("link"), shadowOf(view).getLastLoadedUrl());
        // Fetching the link with OkHttp follows the server's redirects, so end is the URL the
        // payment page finally lands on.
        String end = new OkHttpClient().newCall(new Request.Builder().url(intent.getStringExtra("link")).build())
                .execute().request().url().toString();
        // The WebViewClient is told that this page has started, as a browser would tell it, and
        // that must make the activity finish with its result.
        shadowOf(view).getWebViewClient().onPageStarted(view, end, null);
        assertTrue(web.isFinishing());
        // The result is handed back to MainActivity under the intent that started it, as the
        // system would deliver it.
        host.receiveResult(intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Null when the activity set no result data, which is the unpaid case.
        return shadowOf(web).getResultIntent();
    }

    /**
     * Without a gateway the purchase leaves no result data and adds nothing. With a gateway that
     * accepts every payment, the first package adds its 5 ads.
     */
    @Test
    public void buyPackageUnpaidBuysNothingPaidAddsBalance() throws Exception {
        signUp("Buyer");
        MainActivity main = main();
        View packages = open(main, R.id.packages);
        waitShows(packages, "Basic", "5 ads, 1 pinned ad and 1 video ad", "5 KWD", "Plus");
        int before = adsLeft();

        assertNull(buyFirstPackage(main, packages));
        assertEquals(before, adsLeft());

        server().setPaymentGateway(new BackendServer.PaymentGateway() {
            public boolean accept(int userId, int bouquetId) {
                return true;
            }
        });
        // The gateway is reset in finally so that later tests run without it.
        try {
            buyFirstPackage(main, packages);
            waitToast("The package was added to your account");
            assertEquals(before + 5, adsLeft());
        } finally {
            server().setPaymentGateway(null);
        }
    }

    /**
     * The calculator shows a price per gram for each caliber and multiplies it by the grams
     * entered. The grams must survive a new MainActivity, and a lone "." must not break the sum.
     */
    @Test
    public void calculatorMultipliesPricesAndKeepsGrams() {
        View calc = open(main(), R.id.calculator);
        waitShows(calc, "19.85 KWD", "18.2 KWD", "17.37 KWD", "14.89 KWD", "2024-05-01 10:00");
        ((EditText) calc.findViewById(R.id.no_of_grams)).setText("2");
        // 2 × 19.85 = 39.7 and 2 × 14.89 = 29.78.
        assertTrue(shows(calc, "39.7 KWD") && shows(calc, "29.78 KWD"));

        // A second MainActivity must bring back the 2 grams and compute from them at once: 2 ×
        // 18.2 = 36.4 and 2 × 17.37 = 34.74.
        View again = open(main(), R.id.calculator);
        assertEquals("2", ((EditText) again.findViewById(R.id.no_of_grams)).getText().toString());
        waitShows(again, "39.7 KWD", "36.4 KWD", "34.74 KWD", "29.78 KWD");
        EditText grams = again.findViewById(R.id.no_of_grams);
        grams.setText("."); // typing ".5": a lone "." is no weight yet
        grams.append("5");
        // 0.5 × 18.2 = 9.1.
        assertTrue(shows(again, "9.1 KWD"));
    }

    /**
     * Selecting row 0 of the language spinner must finish MainActivity and start it again, and the
     * restarted activity shows the Arabic home title and category names.
     */
    @Test
    public void languageSwitchRestartsInArabic() {
        MainActivity main = main();
        View settings = open(main, R.id.settings);
        ((Spinner) settings.findViewById(R.id.spinner_language)).setSelection(0);
        // Idling lets the selection's listener and the restart it triggers run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent restart = nextStarted(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity arabic = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("الرئيسية", ((TextView) arabic.findViewById(R.id.mToolbar)).getText().toString());
        waitShows(arabic.findViewById(R.id.frame_container), "ذهب", "خواتم");

        // A fresh start is in the device's English again; BaseActivity brings the saved Arabic back.
        RuntimeEnvironment.setQualifiers("en");
        // The resources themselves are English again, so an Arabic title on the next line can only
        // come from the saved choice.
        assertEquals("Home", RuntimeEnvironment.getApplication().getString(R.string.home));
        assertEquals("الرئيسية", ((TextView) main().findViewById(R.id.mToolbar)).getText().toString());
    }

    /**
     * Each tap of send with something still missing must show that part's toast, in the order
     * name, email, valid email, type, message. Only once all are filled is the message sent.
     */
    @Test
    public void supportChecksFieldsThenSends() throws Exception {
        View form = open(main(), R.id.support);
        EditText name = form.findViewById(R.id.name), email = form.findViewById(R.id.email), message = form.findViewById(R.id.message);
        View send = form.findViewById(R.id.send_btn);
        send.performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        name.setText("Sara");
        send.performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        email.setText("sara.mail");
        send.performClick();
        // An address with no at sign is refused as invalid.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        email.setText("sara@mail.example");
        send.performClick();
        assertEquals("Please choose complaint or suggestion", ShadowToast.getTextOfLatestToast());
        // Choosing suggestion is stored as status "2", as the last check reads.
        form.findViewById(R.id.suggestion).performClick();
        send.performClick();
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        message.setText("More silver sets, please");
        send.performClick();
        waitToast("Thank you, your message was received");
        // After a successful send, name, email and message are all cleared. Joining them lets one
        // assert check that all three are empty.
        assertEquals("", name.getText().toString() + email.getText() + message.getText());
        // The store's text must hold the email, status and message next to each other, in this key
        // order.
        assertTrue(storedComplaints().contains("\"email\":\"sara@mail.example\",\"status\":\"2\",\"msg\":\"More silver sets, please\""));
    }

    /**
     * Contact details come from the server. Until they arrive a social button starts nothing;
     * afterwards each button opens its own intent.
     */
    @Test
    public void contactUsShowsDetailsAndOpensThem() throws Exception {
        MainActivity main = main();
        View contact;
        // Holding the store's monitor keeps the reply back while the screen opens and the first
        // tap is made.
        synchronized (store()) {
            contact = open(main, R.id.contactUs);
            contact.findViewById(R.id.facebook).performClick(); // before the reply: no link yet
            assertNull(nextStarted(main));
        }
        waitShows(contact, "support@shop.example", "96522000000", "Gold Market, Kuwait City");
        contact.findViewById(R.id.email).performClick();
        assertEquals("mailto:support@shop.example", nextStarted(main).getDataString());
        contact.findViewById(R.id.phone).performClick();
        Intent dial = nextStarted(main);
        // The phone number opens the dialer with a tel: URI.
        assertEquals(Intent.ACTION_DIAL + " tel:96522000000", dial.getAction() + " " + dial.getDataString());
        contact.findViewById(R.id.facebook).performClick();
        assertEquals("https://www.facebook.com/", nextStarted(main).getDataString());
        contact.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/", nextStarted(main).getDataString());
        contact.findViewById(R.id.instagram).performClick();
        Intent view = nextStarted(main);
        // The social buttons open their pages with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " https://www.instagram.com/", view.getAction() + " " + view.getDataString());
    }

    /**
     * About shows text from the server. Leaving it for support before the reply arrives must not
     * crash when the late reply comes.
     */
    @Test
    public void aboutShowsServerText() throws Exception {
        waitShows(open(main(), R.id.aboutApp), "A marketplace where people buy and sell gold, watches and silver.");

        // The user leaves before the reply comes: the late reply is dropped and the app goes on.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are collected instead of ending the run, so they can
        // be checked below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity main = main();
            // With the store locked, about is opened and then replaced by support before the
            // server can answer either.
            synchronized (store()) {
                open(main, R.id.aboutApp);
                open(main, R.id.support);
            }
            // Waits until none of the dialogs shown so far is still showing.
            waitFor(() -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) return false;
                }
                return true;
            });
            // A short pause gives any late callback time to throw before the crash list is
            // checked.
            Thread.sleep(300);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // The previous handler is restored so later tests see crashes as usual.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
