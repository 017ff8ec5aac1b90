/*
 * Chat screen for one conversation, addressed by conversationId or, when the userId extra is
 * non-zero, by user id. A load fetches the newest page, reverses it and binds it to a new
 * MessageAdapter, scrolled to the bottom. Sending posts the text and appends the server's echoed
 * message. Pull-to-refresh reloads, then chains requests for older pages through next_page_url and
 * places each one above the shown messages. Every request is asynchronous and is handled by tag in
 * onCallBackResult on the UI thread. The handlers share messageModel for paging,
 * messageModelArrayList as the shown list, and the pulls and olderPages counters.
 */
package com.NorlaVo.GoldStore.Activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.NorlaVo.GoldStore.Adapter.MessageAdapter;
import com.NorlaVo.GoldStore.Model.MessageModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.views.MyEditText;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    MessageAdapter messageAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    ImageView back, image_send,image_attatch, image_user;
    InputMethodManager imm;
    MyEditText edit_message;
    /**
     * pulls counts refreshes over the activity's life. olderPages counts the older pages still to
     * fetch in the current chain.
     */
    int conversationId, userId,visibleItemCount, totalItemCount, pastVisiblesItems, pulls, olderPages;
    boolean loading = true;
    /**
     * The list shown by the adapter, in display order. A full load replaces it and builds a new
     * adapter; sends and older pages change it in place.
     */
    ArrayList<MessageModel.DataBean> messageModelArrayList = new ArrayList<>();
    /**
     * Holds only the most recent older page, before it is merged into the shown list.
     */
    ArrayList<MessageModel.DataBean> messageModelArrayListPagination = new ArrayList<>();
    /**
     * The last page parsed. Its next_page_url is the only source for the next older-page request.
     */
    MessageModel messageModel;
    MyTextView text_name;
    String name, image;
    RelativeLayout mainSection;
    SwipeRefreshLayout pullToRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        init();
    }


    private void init() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mainSection = (RelativeLayout) findViewById(R.id.mainSection);

        back = (ImageView) findViewById(R.id.back);
        image_send = (ImageView) findViewById(R.id.image_send);


        // For "ar" the back button uses ic_back and the send button ic_back_en; for other
        // languages the two are swapped, so the icons always point opposite ways.
        if (ResourceUtil.getCurrentLanguage(MessageActivity.this).equals("ar")) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            image_send.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        } else {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
            image_send.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycle_chat);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        image_user = (ImageView) findViewById(R.id.image_user);
        text_name=(MyTextView) findViewById(R.id.text_name);
        image_send.setOnClickListener(this);
        edit_message = (MyEditText) findViewById(R.id.edit_message);
        edit_message.setOnClickListener(this);

        // A missing extra gives 0. A userId of 0 selects the conversation-id endpoints for both
        // loading and sending.
        conversationId = getIntent().getIntExtra("conversationId", 0);
        userId = getIntent().getIntExtra("userId", 0);
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("image");
        Picasso.get().load(image).into(image_user);
        text_name.setText(name);

        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        pullToRefresh=(SwipeRefreshLayout) findViewById(R.id.loading_old_data);
        pullToRefresh.setColorSchemeResources(R.color.colorPrimary);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh starts a full reload; its reply then requests one older page
                // more than the last pull showed, each appended after the reload.
                if (userId == 0) {
                    getMessage();
                } else {
                    getMessageByUserId();
                }
                // This runs on the UI thread before the reload's reply is handled, so the reply
                // sees the new count. For example, the first pull gives pulls 1 and olderPages 1,
                // and the second gives 2 and 2, so each pull shows one more older page.
                olderPages = ++pulls;
            }
        });

        // On the first load olderPages is still 0, so only the newest page is shown.
        if (userId == 0) {
            getMessage();
        } else {
            getMessageByUserId();
        }


    }

    /**
     * Both load endpoints reply under Tags.Conversations, so one handler serves either way of
     * addressing the chat.
     */
    private void getMessage() {
        WebRequestOkHttp3 webRequestOkHttp3 = new WebRequestOkHttp3(MessageActivity.this,
                "https://shop-backend.example/api/conversations/" + conversationId, null, ActivityHelper.Tags.Conversations, ActivityHelper.RequestType.Get);
    }

    private void getMessageByUserId() {
        WebRequestOkHttp3 webRequestOkHttp3 = new WebRequestOkHttp3(MessageActivity.this,
                "https://shop-backend.example/api/messages/" + userId, null, ActivityHelper.Tags.Conversations, ActivityHelper.RequestType.Get);
    }


    /**
     * Posts with conversation_id and tag Messages. sendMessageByUserId below posts with user_id
     * and tag MessagesId, and both replies are handled the same way.
     */
    private void sendMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", edit_message.getText().toString());
            json.put("conversation_id", conversationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        WebRequestOkHttp3 webRequestOkHttp3 = new WebRequestOkHttp3(MessageActivity.this,
                "https://shop-backend.example/api/messages", body, ActivityHelper.Tags.Messages, ActivityHelper.RequestType.Post);
    }

    private void sendMessageByUserId() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", edit_message.getText().toString());
            json.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        WebRequestOkHttp3 webRequestOkHttp3 = new WebRequestOkHttp3(MessageActivity.this,
                "https://shop-backend.example/api/messages", body, ActivityHelper.Tags.MessagesId, ActivityHelper.RequestType.Post);
    }

    private void getMessagePaganation() {
        // Before the first successful load messageModel is null, and a null next_page_url means
        // there is no older page. In both cases nothing is requested and the chain ends.
        if (messageModel != null && messageModel.getNext_page_url() != null) {
            // The server-supplied next_page_url is used as the full request URL.
            WebRequestOkHttp3 webRequestOkHttp3 = new WebRequestOkHttp3(MessageActivity.this,
                    messageModel.getNext_page_url().toString(), null, ActivityHelper.Tags.MessagesPagaination, ActivityHelper.RequestType.Get);
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;

                    // Each missing key falls back to an empty object or array, so a sparse reply
                    // gives an empty list rather than an exception.
                    if (tag == ActivityHelper.Tags.Conversations) {
                        Boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");

                        JSONObject data = null;
                        if (model.has("data")) {
                            data = model.getJSONObject("data");
                        } else
                            data = new JSONObject("{}");

                        JSONObject messages = null;
                        if (data.has("messages")) {
                            messages = data.getJSONObject("messages");
                        } else {
                            messages = new JSONObject("{}");
                        }

                        JSONArray response = new JSONArray();
                        if (messages.has("data")) {
                            response = messages.getJSONArray("data");
                        }

                        // When status is false, the list, adapter, paging state and refresh
                        // indicator are all left as they were.
                        if (status) {
                            // Replacing messageModel resets paging to the page after this newest
                            // one.
                            messageModel = new Gson().fromJson(messages.toString(), MessageModel.class);
                            pullToRefresh.setRefreshing(false);
                            // The older-page request starts before the list is rebuilt below. Its
                            // reply is posted to the UI thread, so it runs only after this handler
                            // has finished and the new list is in place.
                            if (olderPages > 0)
                                getMessagePaganation();
                            loading = true;
                            //get data in arrayList
                            messageModelArrayList = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<MessageModel.DataBean>>() {
                            }.getType());

                            // After reversing, the first item the server sent is last, at the
                            // bottom where the view scrolls.
                            Collections.reverse(messageModelArrayList);
                            // add arrayList in adapter
                            messageAdapter = new MessageAdapter(MessageActivity.this, messageModelArrayList);

                            // set adapter in recycleView
                            recyclerView.setAdapter(messageAdapter);
                            recyclerView.scrollToPosition(messageModelArrayList.size() - 1);




                        }

                    } else if (tag == ActivityHelper.Tags.MessagesPagaination) {
                        Boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");

                        JSONObject data = null;
                        if (model.has("data")) {
                            data = model.getJSONObject("data");
                        } else
                            data = new JSONObject("{}");

                        JSONObject messages = null;
                        if (data.has("messages")) {
                            messages = data.getJSONObject("messages");
                        } else {
                            messages = new JSONObject("{}");
                        }

                        JSONArray response = new JSONArray();
                        if (messages.has("data")) {
                            response = messages.getJSONArray("data");
                        }

                        if (status) {
                            // messageModel moves to this page, so the next request in the chain
                            // fetches the page after it.
                            messageModel = new Gson().fromJson(messages.toString(), MessageModel.class);
                            pullToRefresh.setRefreshing(false);
                            loading = true;
                            //get data in arrayList
                            messageModelArrayListPagination = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<MessageModel.DataBean>>() {
                            }.getType());

                            // older messages go before the ones already shown
                            Collections.reverse(messageModelArrayList);
                            // For example, shown [a,b,c] reversed is [c,b,a]; adding page [d,e]
                            // gives [c,b,a,d,e]; reversing again gives [e,d,a,b,c]. The older page
                            // ends up on top, flipped the same way as a full load.
                            messageModelArrayList.addAll(messageModelArrayListPagination);
                            Collections.reverse(messageModelArrayList);
                            messageAdapter.notifyDataSetChanged();
                            // With olderPages 2, the first page leaves 1 and requests again, and
                            // the second leaves 0 and stops. If next_page_url runs out first, the
                            // chain stops early and the next pull resets the count.
                            if (--olderPages > 0)
                                getMessagePaganation();
                        }

                    } else if (tag == ActivityHelper.Tags.Messages) {
                        boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");

                        String message = "";
                        if (model.has("message"))
                            message = model.getString("message");

                        // When status is false, the typed text stays in the box, so the same
                        // message can be sent again.
                        if (status) {
                            JSONObject data = null;
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            } else
                                data = new JSONObject("{}");

                            String message1 = "", created_at = "";
                            int conversation_id = 0, user_id = 0;
                            if (data.has("message")) {
                                message1 = data.getString("message");
                            }

                            if (data.has("created_at")) {
                                created_at = data.getString("created_at");
                            }

                            if (data.has("conversation_id")) {
                                conversation_id = data.getInt("conversation_id");
                            }

                            if (data.has("user_id")) {
                                user_id = data.getInt("user_id");
                            }

                            // The server's echo is appended at the bottom. Its UserBean carries
                            // only the user id, with both string fields left empty.
                            messageModelArrayList.add(new MessageModel.DataBean(conversation_id, message1, created_at, user_id, new MessageModel.DataBean.UserBean(user_id, "", "")));
                            messageAdapter.notifyDataSetChanged();

                            recyclerView.scrollToPosition(messageModelArrayList.size() - 1);
                            // The input is cleared only after the server confirms the send.
                            edit_message.setText("");
                        }
                    } else if (tag == ActivityHelper.Tags.MessagesId) {
                        boolean status = false;
                        if (model.has("status"))
                            status = model.getBoolean("status");
                        String message = "";
                        if (model.has("message"))
                            message = model.getString("message");
                        if (status) {
                            JSONObject data = null;
                            if (model.has("data")) {
                                data = model.getJSONObject("data");
                            } else
                                data = new JSONObject("{}");
                            String message1 = "", created_at = "";
                            int conversation_id = 0, user_id = 0;
                            if (data.has("message")) {
                                message1 = data.getString("message");
                            }
                            if (data.has("created_at")) {
                                created_at = data.getString("created_at");
                            }
                            if (data.has("conversation_id")) {
                                conversation_id = data.getInt("conversation_id");
                            }

                            if (data.has("user_id")) {
                                user_id = data.getInt("user_id");
                            }

                            // Built exactly as in the Messages branch. Only the tag differs,
                            // because the send was addressed by user id.
                            messageModelArrayList.add(new MessageModel.DataBean(conversation_id, message1, created_at, user_id, new MessageModel.DataBean.UserBean(user_id, "", "")));
                            messageAdapter.notifyDataSetChanged();

                            recyclerView.scrollToPosition(messageModelArrayList.size() - 1);
                            edit_message.setText("");
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.image_send:
                // Only an entirely empty box is ignored; text made of spaces alone is still sent.
                if (!edit_message.getText().toString().isEmpty()) {
                    if (userId == 0) {
                        sendMessage();
                    } else {
                        sendMessageByUserId();
                    }
                } else {
                    return;
                }
                break;

            case R.id.edit_message:
                // Tapping the input scrolls to the newest message whether or not the keyboard is
                // already accepting text.
                if (imm.isAcceptingText()) {
                    recyclerView.scrollToPosition(messageModelArrayList.size() - 1);
                } else {
                    recyclerView.scrollToPosition(messageModelArrayList.size() - 1);
                }
                break;
        }
    }
}
