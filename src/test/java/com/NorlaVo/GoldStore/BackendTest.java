package com.NorlaVo.GoldStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorlaVo.GoldStore.Model.UserModel;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared way for tests to run the backend replacement in-process and point the app at it, plus the
 * waits that the app's asynchronous replies need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    private static BackendServer server;
    private static final AtomicInteger phones = new AtomicInteger(50000000);

    protected static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start();
        }
        return server;
    }

    @Before
    public void pointAppAtServer() {
        System.setProperty("goldstore.server", server().baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Runs the main looper, moving its clock on (Picasso delivers in delayed batches), until the
     * condition holds, for at most ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in time");
    }

    protected static String newPhone() {
        return "9" + phones.incrementAndGet();
    }

    /** The backend's state; while a test holds its lock, every request waits for its reply. */
    protected static Object store() throws Exception {
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        return store.get(server());
    }

    /** Signs a new user up on the server by its API and stores it in the app as a login does. */
    protected static UserModel signUp(String name) throws Exception {
        String phone = newPhone();
        call("/api/user/register-verification", "{\"phone\":\"" + phone + "\"}");
        JSONObject user = call("/api/user/register",
                "{\"phone\":\"" + phone + "\",\"name\":\"" + name + "\",\"email\":\"" + name + "@mail.example\"}")
                .getJSONObject("data").getJSONObject("user");
        UserModel model = new Gson().fromJson(user.toString(), UserModel.class);
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.userLogin(model);
        prefs.userToken(user.getString("api_token"));
        return model;
    }

    /**
     * Posts an ad of the stored user by the API, outside the app: subcategory 4 (Men's watches, not
     * gold), price 100, one photo. Answers its id.
     */
    protected static int postAd(String name) throws Exception {
        JSONObject photo = new JSONObject().put("img_type", "1").put("base",
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGO4stQcAAQBAbHmDdQ3AAAAAElFTkSuQmCC");
        JSONObject ad = new JSONObject().put("media", new org.json.JSONArray().put(photo))
                .put("category_id", 2).put("sub_category_id", 4).put("name", name).put("desc", name + " for sale")
                .put("bill", true).put("price_statuse", "1").put("price", 100).put("latitude", 29.3).put("longitude", 47.9)
                .put("phone", "96512345").put("msg", true);
        return call("/api/product", ad.toString()).getJSONObject("data").getJSONObject("product").getInt("id");
    }

    /** Gets a path of the server with the stored token, outside the app. */
    protected static JSONObject get(String path) throws Exception {
        Request.Builder request = new Request.Builder().url(server().baseUrl() + path);
        String token = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        if (token != null) {
            request.addHeader("Authorization", token);
        }
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    /** The stored user's profile as the server holds it. */
    protected static JSONObject profile() throws Exception {
        return get("/api/user/profile").getJSONObject("data").getJSONObject("profile");
    }

    /**
     * Runs the refresh listener of a pull-to-refresh layout, as the end of its spinner animation
     * would; Robolectric does not finish that animation, and the widget offers no public way.
     */
    protected static void refresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Posts JSON to the server with the stored token, outside the app. */
    protected static JSONObject call(String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server().baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        String token = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        if (token != null) {
            request.addHeader("Authorization", token);
        }
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    /** Whether a shown text view under root holds the text. */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
