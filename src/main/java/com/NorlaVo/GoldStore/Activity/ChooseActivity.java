/*
 * Lists either top-level categories or the subcategories of one category, chosen by the
 * isFromCategory and isFromSubCategory intent extras. init sets up the toolbar, a vertical
 * RecyclerView with an end-of-list scroll listener and pull-to-refresh, then fires the first
 * request; every request is a GET whose tag tells onCallBackResult how to parse the reply.
 * Category mode pages through results using the next_page_url stored in chooseModel and appends
 * each page to chooseModelArrayList, while subcategory mode loads one list and replaces the
 * adapter each time. The loading flag gates paging: it is cleared when a page is requested and set
 * again by each successful reply.
 */
package com.NorlaVo.GoldStore.Activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Adapter.ChooseAdapter;
import com.NorlaVo.GoldStore.Adapter.ChooseAdapterSub;
import com.NorlaVo.GoldStore.Model.ChooseModel;
import com.NorlaVo.GoldStore.Model.SubcategryModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseActivity extends BaseActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout pullToRefresh;
    Toolbar toolbar;
    MyTextView toolbar_title;
    /**
     * If neither extra is true, init issues no request and the list stays empty.
     */
    boolean isFromCategory, isFromSubCategory;
    ChooseAdapter chooseAdapter;
    ChooseAdapterSub chooseAdapterSub;
    ChooseModel chooseModel;
    SubcategryModel subcategryModel;
    ArrayList<ChooseModel.DataBean> chooseModelArrayList = new ArrayList<>();
    ImageView noData;
    /**
     * Scratch values refreshed on every downward scroll to detect when the last row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Cleared before a page is requested so repeated scroll events while the reply is pending do
     * not send the same request again.
     */
    public boolean loading = true;
    ArrayList<SubcategryModel.DataBean> subcategoryBeanArrayList = new ArrayList<>();
    /**
     * Read from the categoryId extra in subcategory mode; defaults to 0 when the extra is absent.
     */
    int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        noData = findViewById(R.id.noData);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Picks the back arrow and empty-state image by language: the en assets for English, the
        // ar-suffixed assets for every other language.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_en));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_ar));

        }
        setTitle("");
        toolbar_title = findViewById(R.id.toolbar_title);
        isFromCategory = getIntent().getBooleanExtra("isFromCategory", false);
        isFromSubCategory = getIntent().getBooleanExtra("isFromSubCategory", false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        //LOAD MORE DATA (SCROLLING)
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls, with positive dy, can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires when the last adapter row is visible: with 10 rows, first visible
                        // position 6 and 4 rows on screen, 6 + 4 >= 10 requests the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            if (isFromCategory) {
                                getCategoryPagnation();
                            } else if (isFromSubCategory) {

                            }

                        }
                    }
                }
            }
        });

        if (isFromCategory) {
            toolbar_title.setText(getResources().getString(R.string.choose_section));
            getCategory();
        } else if (isFromSubCategory) {
            toolbar_title.setText(getResources().getString(R.string.choose_section));
            categoryId = getIntent().getIntExtra("categoryId", 0);
            getSubCategory();
        }


        // A refresh repeats the initial load for the current mode, so in category mode the list
        // returns to page one and its adapter is rebuilt.
        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorPrimary);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isFromCategory) {
                    toolbar_title.setText(getResources().getString(R.string.choose_section));
                    getCategory();
                } else if (isFromSubCategory) {
                    toolbar_title.setText(getResources().getString(R.string.choose_section));
                    categoryId = getIntent().getIntExtra("categoryId", 0);
                    getSubCategory();
                }
            }
        });


    }

    private void getCategory() {
        new WebRequestOkHttp3(this, "https://shop.example/api/category", null, ActivityHelper.Tags.Category, ActivityHelper.RequestType.Get);
    }

    /**
     * Depends on chooseModel having been set by an earlier successful category reply. When
     * next_page_url is null no request is sent and loading stays false, so later scrolls send no
     * further requests.
     */
    private void getCategoryPagnation() {
        if (chooseModel.getNext_page_url() != null) {
            // The paging reply is tagged SubcategoriesPagaination, which onCallBackResult treats
            // as more category rows to append, not as a subcategory reply.
            new WebRequestOkHttp3(this, chooseModel.getNext_page_url().toString(), null, ActivityHelper.Tags.SubcategoriesPagaination, ActivityHelper.RequestType.Get);
        }
    }

    private void getSubCategory() {
        new WebRequestOkHttp3(this, "https://shop.example/api/subcategories?category_id=" + categoryId, null, ActivityHelper.Tags.Subcategories, ActivityHelper.RequestType.Get);
    }


    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null)
                        return;

                    // First-page and paged category replies share one shape: data.category holds
                    // the paging fields plus a data array of rows. Missing keys fall back to empty
                    // objects or arrays, so parsing continues with zero rows instead of throwing.
                    if (tag == ActivityHelper.Tags.Category || tag == ActivityHelper.Tags.SubcategoriesPagaination) {
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                        JSONObject category = data.has("category") ? data.getJSONObject("category") : new JSONObject("{}");
                        JSONArray dataJsonArray = category.has("data") ? category.getJSONArray("data") : new JSONArray();
                        // The spinner stops on every parsed reply, even when status is false.
                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            loading = true;
                            // The empty-state image appears only for an empty first page; an empty
                            // later page hides it.
                            if (dataJsonArray.length() == 0 && tag == ActivityHelper.Tags.Category) {
                                noData.setVisibility(View.VISIBLE);
                            } else {
                                noData.setVisibility(View.GONE);
                            }
                            // The whole category object, including next_page_url, is kept so the
                            // next scroll can request the following page.
                            chooseModel = new Gson().fromJson(category.toString(), ChooseModel.class);
                            ArrayList<ChooseModel.DataBean> page = new Gson().fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<ChooseModel.DataBean>>() {
                            }.getType());
                            // The next page of categories (getCategoryPagnation) goes after the rows shown.
                            if (tag == ActivityHelper.Tags.SubcategoriesPagaination) {
                                // Appends to the list that was handed to the adapter when the
                                // first page arrived, then asks that adapter to redraw; this needs
                                // chooseAdapter to exist from a prior Category reply.
                                chooseModelArrayList.addAll(page);
                                chooseAdapter.notifyDataSetChanged();
                            } else {
                            // A first page or a refresh replaces the rows and installs a fresh
                            // adapter, so any previously appended pages are dropped.
                            chooseModelArrayList = new ArrayList<>();
                            chooseModelArrayList = page;

                            chooseAdapter = new ChooseAdapter(chooseModelArrayList, ChooseActivity.this, ChooseActivity.this);
                            recyclerView.setAdapter(chooseAdapter);
                            }

                        }
                    } else if (tag == ActivityHelper.Tags.Subcategories) {
                        // Subcategory replies keep their rows under data.subcategory.data and are
                        // never appended to: each reply swaps in a new adapter.
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                        JSONObject subcategory = data.has("subcategory") ? data.getJSONObject("subcategory") : new JSONObject("{}");
                        JSONArray dataJsonArray = subcategory.has("data") ? subcategory.getJSONArray("data") : new JSONArray();
                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            loading = true;
                            subcategryModel = new Gson().fromJson(subcategory.toString(), SubcategryModel.class);
                            if (dataJsonArray.length() == 0) {
                                noData.setVisibility(View.VISIBLE);
                            } else {
                                noData.setVisibility(View.GONE);

                            }
                            subcategoryBeanArrayList = new Gson().fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<SubcategryModel.DataBean>>() {
                            }.getType());
                            chooseAdapterSub = new ChooseAdapterSub(subcategoryBeanArrayList, ChooseActivity.this, ChooseActivity.this);
                            recyclerView.setAdapter(chooseAdapterSub);
                        }
                    }
                } catch (Exception e) {

                    // Any JSON or Gson failure is only logged, and the list keeps whatever it
                    // showed before.
                    e.printStackTrace();
                }

            }
        });
    }
}
