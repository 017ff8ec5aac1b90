/*
 * Shows the user's conversations in a vertical list with pull-to-refresh and endless scrolling.
 * getMessage fetches the first page and getMessagePaganation fetches the page named by the last
 * reply's next_page_url; both replies reach onCallBackResult, which parses data.conversations. A
 * first-page reply rebuilds the list and adapter, while a later page is appended to the same list.
 * The loading flag and conversationModel carry state across calls: the scroll listener asks for
 * more only while loading is true, and paging reads conversationModel from an earlier successful
 * reply.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Activity.SearchActivity;
import com.NorlaVo.GoldStore.Adapter.ConversationAdapter;
import com.NorlaVo.GoldStore.Model.ConversationModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
    View mRootView;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ConversationAdapter conversationAdapter;
    /**
     * Scratch values refreshed on each downward scroll to test whether the last row is on screen.
     */
    int visibleItemCount,pastVisiblesItems,totalItemCount;
    /**
     * true allows an end-of-list request. It is cleared when a request starts and set again by
     * its response.
     */
    public boolean loading = true;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Paging data from the latest successful reply; its next_page_url picks the next request.
     */
    ConversationModel conversationModel;
    ImageView noData;
    /**
     * Rows shown by the adapter: reassigned on a first-page reply and extended by later pages.
     */
    ArrayList<ConversationModel.DataBean> messageModelArrayList =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_message, container, false);
        // Lets this fragment put the search item into the options menu.
        setHasOptionsMenu(true);
        init();
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search_button) {
            // The search item opens SearchActivity.
            startActivity(new Intent(getContext(), SearchActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void init(){
            noData=mRootView.findViewById(R.id.noData);
        // The empty-state image follows the current language: the en image for "en" and the ar
        // image for every other language.
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("en")){
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_en));
        } else {
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_ar));
        }

        recyclerView=mRootView.findViewById(R.id.messageRecycler);
       recyclerView.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(getActivity());
       recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Upward scrolls and scrolls with no vertical movement never trigger
                        // paging.
                        if(dy > 0) //check for scroll down
                        {

                            visibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                            if (loading)
                            {
                                // The end is reached when rows up to the last visible one cover
                                // the whole list; e.g. 8 visible rows starting at position 22 of
                                // 30 gives 30 >= 30 and loads, while starting at 21 gives 29 and
                                // does not.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                                {
                                    // Cleared before the request so further scroll events do not
                                    // ask for the same page again.
                                    loading = false;
              // The next page's response is added after the rows shown.
              getMessagePaganation();
                                }
                            }
                        }
                    }
                });

                pullToRefresh = (SwipeRefreshLayout)mRootView.findViewById(R.id.pullToRefresh);
                pullToRefresh.setColorSchemeResources(R.color.colorPrimary);
                pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
              // A pull reloads from the first page, whose reply replaces all paged rows.
              getMessage();
                    }
                    });


        // First load, once the views and listeners are in place.
        getMessage();

    }

    private void getMessage(){
        SharedPrefManager.getInstance(getActivity()).getToken();
        // GET of the first page, tagged Conversations.
        new WebRequestOkHttp3(this,"https://shop.example/api/conversations",null,ActivityHelper.Tags.Conversations, ActivityHelper.RequestType.Get);
    }
    private void getMessagePaganation(){
        SharedPrefManager.getInstance(getActivity()).getToken();
        // A null next_page_url means the last page is shown, so nothing is sent.
        if (conversationModel.getNext_page_url() != null)
            new WebRequestOkHttp3(this,conversationModel.getNext_page_url(),null,ActivityHelper.Tags.MessagesPagaination, ActivityHelper.RequestType.Get);
    }
    @Override
    public void onCallBackResult(JSONObject model, ActivityHelper.Tags  tags) {
        // Handling is moved to the UI thread because it updates views and the adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model==null){return;}
                    // Both tags share the same parsing and differ only in whether the rows replace
                    // or extend the list.
                    if (tags==ActivityHelper.Tags.Conversations || tags==ActivityHelper.Tags.MessagesPagaination) {
                        // Missing keys fall back to empty objects or arrays, so a partial reply
                        // parses to status false or no rows rather than throwing.
                        JSONObject data= new JSONObject("{}");
                        JSONArray ConArray= new JSONArray();
                        Boolean status=false;
                        if (model.has("status")){
                            status=model.getBoolean("status");
                        }
                        if (model.has("data")){
                            data =model.getJSONObject("data");
                        }
                        JSONObject conversations= new JSONObject("{}");
                        if (data.has("conversations")){
                            conversations =data.getJSONObject("conversations");
                        }

                        if (conversations.has("data")){
                            ConArray =conversations.getJSONArray("data");
                           }

                      // Any answer stops the spinner and allows scroll loading again.
                        pullToRefresh.setRefreshing(false);
                        loading = true;
                      // With status false, conversationModel and the rows stay as they were.
                      if (status){

                            // The whole conversations object, not just its rows, is kept so
                            // next_page_url is available for the next page.
                            conversationModel=  new Gson().fromJson(conversations.toString(),ConversationModel.class);

                            // The empty image appears only for an empty first page; an empty later
                            // page hides it instead.
                            if (ConArray.length()==0 && tags==ActivityHelper.Tags.Conversations){
                                noData.setVisibility(View.VISIBLE);

                            }else {
                                noData.setVisibility(View.GONE);

                            }
                         ArrayList<ConversationModel.DataBean> rows =  new Gson().fromJson(ConArray.toString(),
                                   new TypeToken<ArrayList<ConversationModel.DataBean>>(){}.getType());
                         if (tags==ActivityHelper.Tags.MessagesPagaination) {
                             // E.g. 15 shown rows plus a 15-row page gives 30, and the existing
                             // adapter is told to redraw.
                             messageModelArrayList.addAll(rows);
                             conversationAdapter.notifyDataSetChanged();
                         } else {
                         // The list and adapter are rebuilt from the first page alone.
                         messageModelArrayList = rows;
                           conversationAdapter=new ConversationAdapter(messageModelArrayList,getActivity());
                           recyclerView.setAdapter(conversationAdapter);
                         }
                       }

                    }

                } catch (Exception e) {
                    // Parse errors are only logged.
                    e.printStackTrace();
                }

            }
        });

    }

}
