/*
 * Drives the chat, conversation list, notification list and notification switch under Robolectric
 * against the backend that BackendTest provides. Each test seeds data through the server's API as
 * freshly signed-up users, starts the activity, polls with waitFor until the views show the
 * expected rows, and then checks what the server stored. Paging is exercised by scrolling lists
 * past their end or by pulling the chat's refresh layout, and item counts are checked after each
 * step. The private helpers select bottom-navigation tabs, wait for fragment views, act out a
 * pull-to-refresh gesture and post as a user other than the one the app holds.
 */
package com.NorlaVo.GoldStore;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NorlaVo.GoldStore.Activity.MessageActivity;
import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Adapter.MessageAdapter;
import com.NorlaVo.GoldStore.Model.MessageModel;
import com.NorlaVo.GoldStore.Model.UserModel;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat, conversations, notifications and turning notifications on and off. */
public class MessagesJobsTest extends BackendTest {

    /**
     * The seller posts an ad and the buyer opens it and chats. The 27 seeded messages plus the one
     * sent make 28, which pages of 10 reach as 10, 20 and then 28 after two pulls.
     */
    @Test
    public void chatFromAdDetailsSendsAndPullBringsOlderMessages() throws Exception {
        UserModel seller = signUp("Seller" + newPhone());
        int ad = postAd("Chat ring");
        // The buyer signs up last. The later check that the newest message's user_id is the
        // buyer's expects the calls from here on to go out as this user.
        UserModel buyer = signUp("Buyer" + newPhone());
        for (int i = 1; i <= 27; i++) {
            // Labels are zero-padded to two digits, so i = 5 gives "m05" and the oldest is "m01",
            // which the final scroll looks for once every page is in.
            call("/api/messages", "{\"user_id\":" + seller.getId() + ",\"message\":\"m" + (i < 10 ? "0" : "") + i + "\"}");
        }
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", ad)).setup().get();
        waitFor(() -> shows(details.findViewById(R.id.name), seller.getName()));
        details.findViewById(R.id.chat).performClick();
        // The chat button must start an intent carrying the seller's id as userId plus an image
        // extra, and that same intent then builds the chat.
        Intent started = nextStarted(details);
        assertEquals(seller.getId(), started.getIntExtra("userId", 0));
        assertTrue(started.hasExtra("image"));

        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        assertEquals(seller.getName(), ((TextView) chat.findViewById(R.id.text_name)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recycle_chat);
        // The first page holds only the ten newest messages, so m27 is there and the count is
        // exactly 10.
        waitFor(() -> shows(list, "m27") && list.getAdapter().getItemCount() == 10);
        EditText field = chat.findViewById(R.id.edit_message);
        field.setText("Is the ring gold?");
        TimeZone zone = TimeZone.getDefault();
        // The offset is 15 minus the current UTC hour, kept within -9..14. At 10 UTC it is 5,
        // giving UTC+5 and a local hour of 15. At 0 UTC it is 15, which becomes -9, and 0 − 9
        // wraps to 15 on the day before.
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset))); // 3 PM here
        // The finally block puts the old default zone back, so later tests do not run in the
        // shifted zone.
        try {
            chat.findViewById(R.id.image_send).performClick();
            waitFor(() -> shows(list, "Is the ring gold?") && field.getText().length() == 0);
            // The message just sent is expected at the bottom of the list, as its last child.
            View sent = list.getChildAt(list.getChildCount() - 1);
            assertTrue(shows(sent, "Is the ring gold?"));
            String time = ((TextView) sent.findViewById(R.id.time)).getText().toString();
            // 4 PM is also accepted, in case the UTC hour turned over between computing the offset
            // and sending.
            assertTrue(time, time.matches("[34]:\\d\\d PM"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The server's page for the seller lists the newest message first, so index 0 must be the
        // message just sent, and it must be from the buyer.
        JSONObject newest = get("/api/messages/" + seller.getId()).getJSONObject("data").getJSONObject("messages")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("Is the ring gold?", newest.getString("message"));
        assertEquals(buyer.getId(), newest.getInt("user_id"));

        // The refresh layout only takes a downward drag when the list cannot scroll further up, so
        // the list is first brought to its top.
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        pullDown(chat.findViewById(R.id.loading_old_data));
        waitFor(() -> list.getAdapter().getItemCount() == 20); // the newest page again, and the one before it
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        pullDown(chat.findViewById(R.id.loading_old_data));
        // All 28 messages: the 27 seeded plus the one sent from the field.
        waitFor(() -> list.getAdapter().getItemCount() == 28);
        list.scrollToPosition(0);
        waitFor(() -> shows(list, "m01"));

        // Messages whose time came in another form, or none, still show, without a time.
        ArrayList<MessageModel.DataBean> odd = new Gson().fromJson("[{\"message\":\"untimed\",\"user\":{\"id\":"
                + buyer.getId() + "}},{\"message\":\"odd time\",\"created_at\":\"2026-12-17T15:04\",\"user\":{\"id\":"
                + seller.getId() + "}}]", new TypeToken<ArrayList<MessageModel.DataBean>>() {
        }.getType());
        // A fresh MessageAdapter over the two beans parsed above replaces the list's adapter.
        list.setAdapter(new MessageAdapter(chat, odd));
        waitFor(() -> shows(list, "untimed") && shows(list, "odd time"));
    }

    /**
     * Me gets ten conversations from Earlier users, then one with Other that Other answers last,
     * making it the newest. The tab shows 10 rows, then all 11 after scrolling, and the top row
     * opens that chat.
     */
    @Test
    public void messagesTabListsConversationsAndARowOpensTheChat() throws Exception {
        UserModel me = signUp("Me" + newPhone());
        String myToken = token();
        // Each pass signs up a new Earlier user who then messages me. The dash after the number
        // keeps "Earlier1-" from also matching Earlier10.
        for (int i = 1; i <= 10; i++) {
            signUp("Earlier" + i + "-" + newPhone());
            call("/api/messages", "{\"user_id\":" + me.getId() + ",\"message\":\"Hello\"}");
        }
        UserModel other = signUp("Other" + newPhone());
        String otherToken = token();
        // The stored login and the token taken right after my sign-up are put back, so the message
        // to Other and the MainActivity below both act as me.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(me);
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userToken(myToken);
        int conversation = call("/api/messages", "{\"user_id\":" + other.getId() + ",\"message\":\"Still for sale?\"}")
                .getJSONObject("data").getInt("conversation_id");
        // The reply goes out through send with Other's own token and leaves the stored login on
        // me.
        send(otherToken, "/api/messages", "{\"conversation_id\":" + conversation + ",\"message\":\"Yes, it is\"}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.message);
        RecyclerView rows = shown(main, R.id.messageRecycler);
        waitFor(() -> shows(rows, other.getName()) && shows(rows, "Yes, it is"));
        assertEquals(10, rows.getAdapter().getItemCount()); // the first page; the end of the list brings the next
        // Scrolling by far more than the list's height reaches its end, which asks for the next
        // page.
        rows.scrollBy(0, 10000);
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        rows.scrollBy(0, 10000);
        waitFor(() -> shows(rows, "Earlier1-")); // the oldest
        rows.scrollToPosition(0);
        // The holder at position 0 exists only once the list has laid it out again. That row is
        // the conversation with Other, whose reply is the newest.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLinear).performClick();
        Intent started = nextStarted(main);
        // The row must start the chat with the conversation's id, and that intent then builds
        // MessageActivity.
        assertEquals(conversation, started.getIntExtra("conversationId", 0));

        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        View list = chat.findViewById(R.id.recycle_chat);
        waitFor(() -> shows(list, "Still for sale?") && shows(list, "Yes, it is"));
        assertEquals(other.getName(), ((TextView) chat.findViewById(R.id.text_name)).getText().toString());
    }

    /**
     * The early user's one favorite and the fan's 20 adds make the 21 notifications the test
     * expects, loaded as 10, 20 and then 21. The oldest, the early user's, sits at position 20.
     */
    @Test
    public void notificationsLoadPageByPageAsTheUserScrollsAndOpenTheirAd() throws Exception {
        UserModel owner = signUp("Owner" + newPhone());
        String ownerToken = token();
        int ad = postAd("Bracelet" + owner.getId());
        String early = "Early" + newPhone();
        signUp(early);
        // A user's favorites call toggles the ad, so this first call from the early user adds it.
        call("/api/user/favorites", "{\"product\":" + ad + "}");
        signUp("Fan" + newPhone());
        for (int i = 0; i < 39; i++) {
            call("/api/user/favorites", "{\"product\":" + ad + "}"); // 20 adds, 19 removals
        }
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(owner);
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userToken(ownerToken);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.notification).performClick();
        RecyclerView rows = shown(main, R.id.notificationRecycler);
        // The adapter is checked for null first, since it may still be unset when polling starts.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        // Each scroll to the end loads one more page: ten more rows, then the single last one.
        for (int count : new int[]{20, 21}) {
            rows.scrollBy(0, 10000);
            waitFor(() -> rows.getAdapter().getItemCount() == count);
        }
        // One more scroll brings the oldest row into view and lays out position 20 for the tap
        // below.
        rows.scrollBy(0, 10000);
        waitFor(() -> shows(rows, early));
        // Tapping a notification must open its ad, identified by the productId extra.
        rows.findViewHolderForAdapterPosition(20).itemView.performClick();
        Intent started = nextStarted(main);
        assertEquals(ad, started.getIntExtra("productId", 0));
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, started).setup().get();
        waitFor(() -> shows(details.getWindow().getDecorView(), "Bracelet" + owner.getId()));
    }

    /**
     * Each read of the switch builds a new MainActivity, so its checked state must come from the
     * saved choice. Each tap subscribes to or unsubscribes from the gold_store topic at once.
     */
    @Test
    public void settingsSwitchSubscribesToTheTopicAndKeepsTheChoice() {
        SwitchCompat toggle = settingsSwitch();
        assertFalse(toggle.isChecked()); // a new install has subscribed to nothing
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("gold_store"));
        toggle.performClick();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("gold_store"));

        toggle = settingsSwitch();
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("gold_store"));
        assertFalse(settingsSwitch().isChecked());
    }

    /**
     * A fresh MainActivity on every call, so isChecked reflects what was saved and not an earlier
     * switch's state.
     */
    private static SwitchCompat settingsSwitch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.settings);
        return shown(main, R.id.switch1);
    }

    /** The view of a fragment once its commit has run. */
    private static <T extends View> T shown(MainActivity main, int id) {
        // findViewById returns null until the fragment's transaction has run, so this polls before
        // the second lookup.
        waitFor(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    /**
     * setSelectedItemId goes through the navigation view's item-selected listener, as a tap on the
     * item would.
     */
    private static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
    }

    /**
     * A finger drags the refresh layout down from the list's top and lets go; the layout then
     * spins. Robolectric does not draw, so the spin's animation, whose end calls the app's
     * refresh listener, never ends: the listener is called as that end would.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // Every event reuses one timestamp. The down lands 10 px below the top, at mid-width.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Fifteen moves of 40 px each, for y = 40 through 600, make a drag of 590 px from the down
        // point.
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 600, 0));
        // The gesture alone must have put the layout into refreshing before refresh calls the
        // listener.
        assertTrue(layout.isRefreshing());
        refresh(layout);
    }

    private static String token() {
        // Reads the token SharedPrefManager holds at the time of the call, so callers take it
        // right after a signUp.
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
    }

    /** Posts JSON as the user of the given token. */
    private static JSONObject send(String token, String path, String json) throws Exception {
        // A new OkHttpClient is used per call. The token goes into Authorization as it is, and the
        // whole response body is parsed as one JSON object.
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(server().baseUrl() + path)
                .addHeader("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build())
                .execute().body().string());
    }
}
