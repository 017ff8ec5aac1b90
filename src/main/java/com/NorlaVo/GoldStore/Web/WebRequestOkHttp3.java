/*
 * Runs one HTTP call per instance on behalf of an activity or a fragment and delivers the reply
 * back to it. The constructor stores the target, URL, body, tag and method, then calls onRequest.
 * onRequest passes the URL through toServer, queues a loading dialog on the UI thread, and picks
 * onPost, onPut, onDelete or onGet. That method enqueues an OkHttp request with this object as the
 * callback. When the call completes on an OkHttp thread, onResponse parses the body into a
 * JSONObject and passes it with the tag to onCallBackResult, while onFailure calls onCallFailed.
 * Both first dismiss the dialog through the main looper.
 */
package com.NorlaVo.GoldStore.Web;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WebRequestOkHttp3  implements Callback {
   /**
    * Only one of mBaseActivity and mBaseFragment is set, depending on which constructor ran, and
    * each later step branches on which one it is.
    */
   private BaseActivity mBaseActivity = null;
    private BaseFragment mBaseFragment = null;
    private String mLink;
    private RequestBody mFormBody;
    /**
     * Passed back to the receiver with the result so it can tell which request replied.
     */
    private ActivityHelper.Tags TAG;
    private ActivityHelper.RequestType Type;
    private OkHttpClient okHttpClient;
    /**
     * Taken from the activity, or from the fragment at construction time. It is used for the
     * dialog, the stored token and the lang header.
     */
    Context mContext;
    /**
     * Created on the UI thread in onRequest and dismissed from the callbacks through
     * dismissDialog.
     */
    AlertDialog dialog;
    /**
     * Building the object is the whole call: onRequest runs before this constructor returns.
     */
    public WebRequestOkHttp3(BaseActivity baseActivity, String link,
                                  RequestBody formBody, ActivityHelper.Tags Tag,
                                  ActivityHelper.RequestType type) {
        mBaseActivity = baseActivity;
        mLink = link;
        mFormBody = formBody;
        TAG = Tag;
        Type = type;
        mContext = baseActivity;
        onRequest();
    }

    /**
     * Works like the activity form, but the dialog and the result go through the fragment. Its
     * context is read here, so the fragment must already be attached.
     */
    public WebRequestOkHttp3(BaseFragment baseFragment, String link,
                                  RequestBody formBody, ActivityHelper.Tags Tag,
                                  ActivityHelper.RequestType type) {
        mBaseFragment = baseFragment;
        mLink = link;
        mFormBody = formBody;
        TAG = Tag;
        Type = type;
        mContext = baseFragment.getContext();
        onRequest();
    }

    /**
     * Rewrites the link, queues the loading dialog on the UI thread, then builds and enqueues the
     * request without waiting for the dialog to appear. Post, Delete and Put each have their own
     * builder; any other type, null included, sends a GET.
     */
    public void onRequest() {
        mLink = toServer(mLink);
        if (mBaseActivity != null) {
            mBaseActivity
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(mContext);
                            builder.setView(mBaseActivity.getLayoutInflater().inflate(R.layout.loading_ui, null));
                            dialog = builder.create();
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            // The dialog is 200 by 200 pixels, with no dimming and a transparent
                            // window background, so only the loading layout shows over the screen.
                            dialog.getWindow().setLayout(200,200);
                            dialog.getWindow().setDimAmount(0);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    });
        } else {
            if (mBaseFragment != null) {
                mBaseFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(mContext);
                        builder.setView(mBaseFragment.getLayoutInflater().inflate(R.layout.loading_ui, null));
                        dialog = builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setLayout(200,200);
                        dialog.getWindow().setDimAmount(0);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    }
                });
            }
        }
        if (Type == ActivityHelper.RequestType.Post) {
            onPost();
        } else if (Type == ActivityHelper.RequestType.Delete) {
            onDelete();
        }
        else if (Type == ActivityHelper.RequestType.Put) {
            onPut();
        } else {

            onGet();

        }
    }

    /**
     * When the system property goldstore.server is set (for example http://127.0.0.1:8080), the
     * request goes to that address, keeping the URL's path and query; otherwise the URL stays.
     */
    private static String toServer(String link) {
        String server = System.getProperty("goldstore.server");
        if (server == null || link == null) {
            return link;
        }
        int path = link.indexOf('/', link.indexOf("://") + 3);
        return server + (path < 0 ? "" : link.substring(path));
    }

    /**
     * Sends mFormBody with PUT. The Authorization header carries the stored token unchanged and is
     * added only when a token exists. The lang header sends the current language code on every
     * request.
     */
    private void onPut() {
        // A new client is built for each request. enqueue runs the call on OkHttp's background
        // threads and reports to this object's onFailure or onResponse.
        okHttpClient = new OkHttpClient();
        if (SharedPrefManager.getInstance(mContext).getToken() != null) {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", SharedPrefManager.getInstance(mContext).getToken())
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .put(mFormBody)
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        } else {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .put(mFormBody)
                    .build();

            okHttpClient.newCall(request).enqueue(this);
        }
    }

    /**
     * Uses the same headers and token rule as onPut, but sends a DELETE that carries mFormBody.
     */
    private void onDelete() {
        okHttpClient = new OkHttpClient();
        if (SharedPrefManager.getInstance(mContext).getToken() != null) {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", SharedPrefManager.getInstance(mContext).getToken())
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .delete(mFormBody)
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        } else {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .delete(mFormBody)
                    .build();

            okHttpClient.newCall(request).enqueue(this);
        }
    }

    /**
     * POST variant, used by the support form. The token is looked up again each time a header is
     * added.
     */
    public void onPost() {
        okHttpClient = new OkHttpClient();
        if (SharedPrefManager.getInstance(mContext).getToken() != null) {
            SharedPrefManager.getInstance(mContext).getToken();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", SharedPrefManager.getInstance(mContext).getToken())
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .post(mFormBody)
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        } else {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .post(mFormBody)
                    .build();

            okHttpClient.newCall(request).enqueue(this);
        }
    }

    /**
     * A GET sends no body, so mFormBody is not used here.
     */
    public void onGet() {
        okHttpClient = new OkHttpClient();
        if (SharedPrefManager.getInstance(mContext).getToken() != null) {
            SharedPrefManager.getInstance(mContext).getToken();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", SharedPrefManager.getInstance(mContext).getToken())
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .get()
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        } else {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink)
                    .get()
                    .build();

            okHttpClient.newCall(request).enqueue(this);
        }
    }

    /**
     * The dialog is shown by a runnable on the main thread, which may not have run yet when the
     * request was started on another thread, so it is dismissed by one queued after it.
     */
    private void dismissDialog() {
        // A handler on the main looper is needed because the callbacks run on OkHttp threads,
        // while the dialog belongs to the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Network-level failures go to onCallFailed, not to onCallBackResult. Exceptions from the
     * receiver are caught and printed.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        try {
            // The dialog is dismissed first, so the spinner goes away even if the receiver throws.
            dismissDialog();
            if (mBaseActivity != null) {
                mBaseActivity.onCallFailed(TAG);
            } else {
                mBaseFragment.onCallFailed(TAG);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            dismissDialog();
            // A reply that comes after the user has left a fragment's screen is dropped.
            if (mBaseActivity == null && mBaseFragment.getActivity() == null)
                return;
            // string() reads the whole body. Replies with any HTTP status are parsed the same way,
            // and an empty or non-JSON body throws here.
            String resp = response.body().string();
            JSONObject jsonObject = new JSONObject(resp);
            if (mBaseActivity != null) {
                mBaseActivity.onCallBackResult(jsonObject, TAG);
            } else {
                mBaseFragment.onCallBackResult(jsonObject, TAG);
            }
        } catch (Exception ex) {
            // Any exception lands here, including one thrown inside the receiver's own
            // onCallBackResult, and the receiver is then called with null. Receivers therefore
            // check for a null model.
            ex.printStackTrace();
            if (mBaseActivity != null) {
                mBaseActivity.onCallBackResult(null, TAG);
            } else {
                mBaseFragment.onCallBackResult(null, TAG);
            }
        }
    }
}
