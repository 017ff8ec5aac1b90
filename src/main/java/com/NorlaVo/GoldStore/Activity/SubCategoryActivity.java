/*
 * Shows the subcategories of one category in a three-column grid, with the category id and title
 * taken from the launching intent. getCategories requests them on create and again on pull to
 * refresh. The reply comes back through onCallBackResult, which runs on the UI thread and replaces
 * the list and adapter. The search menu item opens SearchActivity instead of filtering in place.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Adapter.SubCateoryAdapter;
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

public class SubCategoryActivity extends BaseActivity {
    Toolbar toolbar;
    MyTextView toolbar_title;
    /**
     * Parsed paging object of the last successful subcategories reply.
     */
    SubcategryModel subcategryModel;
    ArrayList<SubcategryModel.DataBean> subcategoryBeanArrayList = new ArrayList<>();
    SubCateoryAdapter subCateoryAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Cleared by the scroll listener once the last item is in view and set again by each
     * successful reply.
     */
    public boolean loading = true;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    int categoryId;
    ImageView  noData;
    SwipeRefreshLayout pullToRefresh;
    RecyclerView recyclerView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);
        init();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("");
        toolbar_title = findViewById(R.id.toolbar_title);
        noData= findViewById(R.id.noData);
        // Falls back to 0 when the intent carries no id.
        categoryId = getIntent().getIntExtra("categoryId",0);
        toolbar_title.setText(getIntent().getStringExtra("sectionName"));

        // English gets the _en back arrow and no-data image; every other language gets the other
        // pair.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_en));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_ar));

        }

        recyclerView = findViewById(R.id.SubCategoriesRecycle);
        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) { // check for scroll down
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // End-of-list test as first visible position plus visible children, e.g. 9
                        // + 6 = 15 with 15 items loaded.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                        }
                    }
                }
            }
        });
        getCategories();

        pullToRefresh = findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorPrimary);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sends the same request as the first load, and its reply replaces the
                // list.
                getCategories();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared before inflating so the items are not added twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                return true;
            case R.id.search_button:
                // Search opens its own screen rather than a filter card on this one.
                startActivity(new Intent(SubCategoryActivity.this, SearchActivity.class));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached after the search screen is started.
        return true;
    }

    private void getCategories(){
        // The reply comes back under the Subcategories tag.
        new WebRequestOkHttp3(this, "https://shop.example/api/subcategories?category_id="+categoryId, null,
                ActivityHelper.Tags.Subcategories, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        // Runs on the UI thread because the branches touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is ignored, leaving the grid and the spinner as they are.
                    if (model == null)
                        return;

                    if(tag == ActivityHelper.Tags.Subcategories){
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;

                        // Missing keys fall back to empty objects and arrays, so a reply without
                        // data shows the no-data image instead of throwing.
                        JSONObject dataJsonObjct = model.has("data") ? model.getJSONObject("data"): new JSONObject("{}");
                        JSONObject subcateoryJsonObjct = dataJsonObjct.has("subcategory") ? dataJsonObjct.getJSONObject("subcategory"): new JSONObject("{}");
                        JSONArray dataJsonArray = subcateoryJsonObjct.has("data") ? subcateoryJsonObjct.getJSONArray("data"): new JSONArray();

                        // Stopped before the status check so a failed reply also ends the spinner.
                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            loading = true;
                            subcategryModel = new Gson().fromJson(subcateoryJsonObjct.toString(), SubcategryModel.class);
                            if (dataJsonArray.length() == 0){
                                noData.setVisibility(View.VISIBLE);
                            }else{
                                noData.setVisibility(View.GONE);
                            }
                            // Replaces the list and builds a new adapter, so the grid shows only
                            // this reply's items.
                            subcategoryBeanArrayList  = new Gson().fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<SubcategryModel.DataBean>>() { }.getType());
                            subCateoryAdapter = new SubCateoryAdapter(subcategoryBeanArrayList,SubCategoryActivity.this);
                            recyclerView.setAdapter(subCateoryAdapter);

                        }
                    }
                   else if(tag == ActivityHelper.Tags.SubcategoriesPagaination){
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;

                        JSONObject dataJsonObjct = model.has("data") ? model.getJSONObject("data"): new JSONObject("{}");
                        // This reply nests the list one level deeper, under
                        // data.category.subcategory, unlike the first-page reply.
                        JSONObject cataecoryJsonObjct = dataJsonObjct.has("category") ? dataJsonObjct.getJSONObject("category"): new JSONObject("{}");
                        JSONObject subcateoryJsonObjct = cataecoryJsonObjct.has("subcategory") ? cataecoryJsonObjct.getJSONObject("subcategory"): new JSONObject("{}");
                        JSONArray dataJsonArray = subcateoryJsonObjct.has("data") ? subcateoryJsonObjct.getJSONArray("data"): new JSONArray();

                        // Stopped here too so this reply also ends the spinner.
                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            loading = true;
                        }
                    }

                } catch (Exception e) {
                    // Parse or view errors are only logged, leaving the screen as it was.
                    e.printStackTrace();
                }

            }
        });

    }

}
