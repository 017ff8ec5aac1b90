/*
 * Lists the user's notifications in a vertical list with pull-to-refresh and paging driven by
 * scrolling. getNotification fetches the first page, and its reply replaces both the list and the
 * adapter. Scrolling to the last item calls getNotificationPaganation, which requests the next
 * page URL held in notificationModel; that reply appends to the same list. notificationModel is
 * overwritten by each page, so every reply supplies the URL for the next request, and paging
 * depends on a first-page reply having set it. The loading flag lets only one scroll-triggered
 * page request start until a reply re-arms it.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Adapter.NotificationAdapter;
import com.NorlaVo.GoldStore.Model.NotificationModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment {

    View mRootView;

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout pullToRefresh;
    ImageView noData;
    /**
     * Scroll measurements, recomputed on every downward scroll in onScrolled.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Gate for loading the next page on scroll. It is cleared when a page request starts. A
     * successful response, first page or later page, sets it back to true.
     */
    public boolean loading = true;
    /**
     * Holds the last page parsed from data.current; its next page URL drives paging.
     */
    NotificationModel notificationModel;
    /**
     * The list owned by the current adapter: a first-page reply replaces it and later pages are
     * appended to it.
     */
    List<NotificationModel.DataBean> notificationModelList;
    /**
     * Holds only the most recent page until it is appended to notificationModelList.
     */
    List<NotificationModel.DataBean> notificationModelListPagination;
    NotificationAdapter notificationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_notification, container, false);
        init();
        return mRootView;
    }

    private void init() {

        noData = (ImageView) mRootView.findViewById(R.id.noData);

        // The English empty-state image is used for "en", and the Arabic one for every other
        // language.
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")) {
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_en));
        } else {
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_ar));

        }

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.notificationRecycler);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires once the last item is on screen; for example, 5 visible items
                        // starting at position 15 of 20 gives 20 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events do not send the
                            // same page again.
                            loading = false;
                            getNotificationPaganation();
                        }
                    }
                }
            }
        });

        pullToRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorPrimary);

        pullToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull reloads from the first page, which replaces any pages appended so
                        // far.
                        getNotification();
                    }
                }
        );
        // Initial load; notificationModel stays unset until this reply succeeds.
        getNotification();
    }

    private void getNotificationPaganation() {
        // When there is no next page URL, no request is sent and loading stays false, so scrolling
        // asks for nothing more until a successful first-page reply re-arms it.
        if (notificationModel.getNext_page_url() != null) {
            WebRequestOkHttp3 webRequest = new WebRequestOkHttp3(NotificationFragment.this, notificationModel.getNext_page_url(), null, ActivityHelper.Tags.NotificationPagaination, ActivityHelper.RequestType.Get);
        }
    }

    private void getNotification() {
        // The first page's reply arrives in onCallBackResult under the Notification tag.
        WebRequestOkHttp3 webRequest = new WebRequestOkHttp3(NotificationFragment.this, "https://shop.example/api/user/notification", null, ActivityHelper.Tags.Notification, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {


        (getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                        return;
                    }
                    // The first-page branch reads data.current.data, falling back to empty objects
                    // and arrays when a key is missing.
                    if (tag == ActivityHelper.Tags.Notification) {
                        Boolean status = false;
                        if ((model.has("status")))
                            status = model.getBoolean("status");

                        JSONObject dataObject;
                        if (model.has("data"))
                            dataObject = model.getJSONObject("data");
                        else
                            dataObject = new JSONObject("{}");

                        JSONObject currentObject;
                        if (dataObject.has("current"))
                            currentObject = dataObject.getJSONObject("current");
                        else
                            currentObject = new JSONObject("{}");

                        JSONArray dataArray;
                        if (currentObject.has("data"))
                            dataArray = currentObject.getJSONArray("data");
                        else
                            dataArray = new JSONArray();

                        // Any answer stops the spinner.
                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            // Saved so the next scroll request uses this page's next page URL.
                            notificationModel = new Gson().fromJson(currentObject.toString(), NotificationModel.class);

                            // The empty-state image depends only on this page being empty.
                            if (dataArray.length() == 0) {
                                noData.setVisibility(View.VISIBLE);
                            } else {
                                noData.setVisibility(View.GONE);
                            }

                            // Scroll paging is re-armed only when status is true.
                            loading = true;

                            // A fresh list and adapter replace the old ones, dropping any pages
                            // appended before.
                            notificationModelList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<NotificationModel.DataBean>>() {
                            }.getType());
                            notificationAdapter = new NotificationAdapter(notificationModelList, getActivity());
                            recyclerView.setAdapter(notificationAdapter);
                        }
                    } else if (tag == ActivityHelper.Tags.NotificationPagaination) {
                        Boolean status = false;
                        if ((model.has("status")))
                            status = model.getBoolean("status");

                        JSONObject dataObject;
                        if (model.has("data"))
                            dataObject = model.getJSONObject("data");
                        else
                            dataObject = new JSONObject("{}");

                        JSONObject currentObject;
                        if (dataObject.has("current"))
                            currentObject = dataObject.getJSONObject("current");
                        else
                            currentObject = new JSONObject("{}");


                        JSONArray dataArray;
                        if (currentObject.has("data"))
                            dataArray = currentObject.getJSONArray("data");
                        else
                            dataArray = new JSONArray();

                        // Unlike the first-page branch, a failed page reply stops nothing here and
                        // leaves loading false.
                        if (status) {
                            notificationModel = new Gson().fromJson(currentObject.toString(), NotificationModel.class);

                            // The empty-state image shows only if both this page and the list
                            // collected so far are empty.
                            if (dataArray.length() == 0 && notificationModelList.isEmpty()) {
                                noData.setVisibility(View.VISIBLE);
                            } else {
                                noData.setVisibility(View.GONE);
                            }

                            pullToRefresh.setRefreshing(false);
                            loading = true;

                            notificationModelListPagination = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<NotificationModel.DataBean>>() {
                            }.getType());
                            // Appending to the adapter's own list and then notifying shows the new
                            // rows without building a new adapter.
                            notificationModelList.addAll(notificationModelListPagination);
                            notificationAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // A parse or view error is printed, and that reply's changes stop where the
                    // error occurred.
                    e.printStackTrace();
                }
            }
        });
    }


}
