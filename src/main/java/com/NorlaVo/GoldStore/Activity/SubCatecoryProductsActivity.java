/*
 * Shows the products of one subcategory in a two-column grid, with the subcategory id and title
 * taken from the launching intent. The first page is fetched on create and again on pull to
 * refresh. Scrolling to the end requests the next page from the URL kept in productsModel and
 * appends it to the full list. Every network reply comes back through onCallBackResult, which
 * picks a branch by tag and runs it on the UI thread. A search card filters the loaded products by
 * name into a second list, and favourite toggles are sent to the server and then flipped locally
 * once it confirms.
 */
package com.NorlaVo.GoldStore.Activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.GoldStore.Adapter.ProductsAdapter;
import com.NorlaVo.GoldStore.Model.ProductsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.views.MyEditText;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatecoryProductsActivity extends BaseActivity {
    Toolbar toolbar;
    MyTextView toolbar_title;
    /**
     * Paging data of the last successful products reply; its next-page URL drives the following
     * page request, so it stays null until the first reply succeeds.
     */
    ProductsModel productsModel ;
    /**
     * Every loaded page in order; the search filter reads from it and favourites are flipped in
     * it.
     */
    ArrayList<ProductsModel.DataBean> productsArrayList = new ArrayList<>();
    /**
     * Matches for the current query, rebuilt on every text change; it holds the same objects as
     * the full list, not copies made here.
     */
    ArrayList<ProductsModel.DataBean> productsArrayListSearch = new ArrayList<>();
    /**
     * Only the most recent page, parsed and then appended to the full list.
     */
    ArrayList<ProductsModel.DataBean> productsArrayListPagination = new ArrayList<>();
    ProductsAdapter productsAdapter ;
    GridLayoutManager gridLayoutManager;
    /**
     * Guards paging: the scroll listener clears it before asking for a page so later scroll events
     * send no duplicate request, and each successful products reply sets it again.
     */
    public boolean loading = true;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    int categoryId ;
    ImageView noData;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Product id from the latest AddOrDeleteFav call. The AddToFav reply reads it to know which
     * product to flip.
     */
    int favProductId ;
    CardView search_card;
    MyEditText searchTxt ;
    /**
     * Whether the search card is shown; the search menu item flips it.
     */
    Boolean isSearchOpen = false ;
    RecyclerView recyclerView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_catecory_products);
        init();
    }

    /**
     * Finds the views, reads the intent extras, sets up the grid with its paging listener, sends
     * the first products request, then wires pull to refresh.
     */
    private void init(){
        toolbar = findViewById(R.id.toolbar);
        search_card = findViewById(R.id.search_card);
        searchTxt = findViewById(R.id.search_txt);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("");
        toolbar_title = findViewById(R.id.toolbar_title);
        noData= findViewById(R.id.noData);
        toolbar_title.setText(getIntent().getStringExtra("sectionName"));
        // Falls back to 0 when the intent carries no id.
        categoryId = getIntent().getIntExtra("categoryId",0);

        // English gets the _en back arrow and no-data image; every other language gets the other
        // pair.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_en));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_ar));

        }

        recyclerView = findViewById(R.id.SubCategoriesProductRecycle);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) { // check for scroll down
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // The last item is in view when first visible position plus visible
                        // children reaches the item count, e.g. position 6 plus 4 children = 10
                        // with 10 items loaded, which asks for the next page.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            getCategoriesPagaination();
                        }
                    }
                }
            }
        });
        getProducts();

        pullToRefresh = findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorPrimary);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for the first page again; its reply replaces the whole list and
                // adapter, dropping any appended pages.
                getProducts();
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

                // The search button toggles the card. Closing it clears the query, which shows the
                // whole list again, and breaks out to the final return true.
                if (isSearchOpen){
                    search_card.setVisibility(View.GONE);
                    searchTxt.setText("");
                    isSearchOpen = false;
                    break;
                }else{
                    search_card.setVisibility(View.VISIBLE);
                    isSearchOpen = true;

                    searchTxt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // reset ArrayList
                            productsArrayListSearch.clear();
                            // Each change rebuilds the search list from scratch; a non-empty query
                            // gets a new adapter over the search list, which is then filled in
                            // place and notified as matches are added.
                            if (!searchTxt.getText().toString().isEmpty()) {
                                productsAdapter = new ProductsAdapter(productsArrayListSearch,SubCatecoryProductsActivity.this,SubCatecoryProductsActivity.this);
                                recyclerView.setAdapter(productsAdapter);
                                for (int i = 0; i < productsArrayList.size(); i++) {
                                    // Case-insensitive substring match by upper-casing both sides,
                                    // e.g. the query "ring" matches a product named "Gold Ring".
                                    if ((productsArrayList.get(i).getName().toUpperCase()).contains(searchTxt.getText().toString().toUpperCase())) {
                                        if (productsArrayListSearch.size() != 0) {

                                            // skip products already in the search results
                                            boolean alreadyAdded = false;
                                            for (int j = 0; j < productsArrayListSearch.size(); j++) {
                                                if (productsArrayListSearch.get(j).getId() == productsArrayList.get(i).getId()) {
                                                    alreadyAdded = true;
                                                }
                                            }
                                            if (!alreadyAdded) {
                                                productsArrayListSearch.add(productsArrayList.get(i));
                                                productsAdapter.notifyDataSetChanged();
                                            }

                                        } else {
                                            productsArrayListSearch.add(productsArrayList.get(i));
                                            productsAdapter.notifyDataSetChanged();
                                        }
                                    }

                                }
                            } else {
                                // An empty query puts the full list back in the grid.
                                productsAdapter = new ProductsAdapter(productsArrayList,SubCatecoryProductsActivity.this,SubCatecoryProductsActivity.this);
                                recyclerView.setAdapter(productsAdapter);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                }

                return true;

            default:
                // Other items go to the base class.
                return super.onOptionsItemSelected(item);
        }
        // Reached only after the search card is closed.
        return true;
    }

    private void getProducts(){
        // Asks for the first page for categoryId; the reply arrives in onCallBackResult under the
        // Products tag.
        new WebRequestOkHttp3(this, "https://shop.example/api/products?sub_category_id="+categoryId, null,
                ActivityHelper.Tags.Products, ActivityHelper.RequestType.Get);
    }
    private void getCategoriesPagaination(){

        // Needs productsModel from a successful first reply. With no next-page URL nothing is
        // sent, so loading stays false and paging stops until a refresh succeeds.
        if (productsModel.getNext_page_url() != null){
            // The id is joined with "&", so this expects the server's next-page URL to already
            // carry a query string.
            new WebRequestOkHttp3(this, productsModel.getNext_page_url().toString()+"&sub_category_id="+categoryId, null,
                    ActivityHelper.Tags.ProductsPagaination, ActivityHelper.RequestType.Get);
        }
    }

    public void AddOrDeleteFav(int productId,int postion){
        // Stored for the reply handler, which matches the confirmed product by this id.
        favProductId = productId ;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product",productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts {"product": id} as a JSON body; the reply comes back under the AddToFav tag.
        RequestBody mbody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(this, "https://shop.example/api/user/favorites", mbody,
                ActivityHelper.Tags.AddToFav, ActivityHelper.RequestType.Post);
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        // Runs on the UI thread because every branch touches views or adapters.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is ignored, leaving the list and the refresh spinner as they
                    // are.
                    if (model == null)
                        return;

                    if(tag == ActivityHelper.Tags.Products){
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;

                        // Missing keys fall back to empty objects and arrays, so a reply without
                        // data shows the no-data image instead of throwing.
                        JSONObject dataJsonObjct = model.has("data") ? model.getJSONObject("data"): new JSONObject("{}");
                        JSONObject productJsonObjct = dataJsonObjct.has("product") ? dataJsonObjct.getJSONObject("product"): new JSONObject("{}");
                        JSONArray dataJsonArray = productJsonObjct.has("data") ? productJsonObjct.getJSONArray("data"): new JSONArray();

                        // Stopped before the status check so a failed reply also ends the spinner.
                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            // Re-enables paging for the fresh first page.
                            loading = true;
                            productsModel = new Gson().fromJson(productJsonObjct.toString(), ProductsModel.class);
                            if (dataJsonArray.length() == 0){
                                noData.setVisibility(View.VISIBLE);
                            }else{
                                noData.setVisibility(View.GONE);
                            }
                            // Replaces the list reference and builds a new adapter on it, so
                            // earlier pages and any search adapter are dropped.
                            productsArrayList  = new Gson().fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<ProductsModel.DataBean>>() { }.getType());
                            productsAdapter = new ProductsAdapter(productsArrayList,SubCatecoryProductsActivity.this,SubCatecoryProductsActivity.this);
                            recyclerView.setAdapter(productsAdapter);
                        }
                    }else if(tag == ActivityHelper.Tags.ProductsPagaination){
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;

                        JSONObject dataJsonObjct = model.has("data") ? model.getJSONObject("data"): new JSONObject("{}");
                        JSONObject productJsonObjct = dataJsonObjct.has("product") ? dataJsonObjct.getJSONObject("product"): new JSONObject("{}");
                        JSONArray dataJsonArray = productJsonObjct.has("data") ? productJsonObjct.getJSONArray("data"): new JSONArray();

                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            loading = true;
                            // Replacing productsModel advances the next-page URL, so the next
                            // scroll to the end asks for the page after this one.
                            productsModel = new Gson().fromJson(productJsonObjct.toString(), ProductsModel.class);
                            productsArrayListPagination  = new Gson().fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<ProductsModel.DataBean>>() { }.getType());
                            // Appended in place so the current adapter only needs a notify, not a
                            // rebuild.
                            productsArrayList.addAll(productsArrayListPagination);
                            productsAdapter.notifyDataSetChanged();
                        }
                    }
                    else if(tag == ActivityHelper.Tags.AddToFav){
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        String message = model.has("message") ? model.getString("message") : "";

                        // The server message is shown whether or not the toggle succeeded.
                        if (status) {
                            Toast.makeText(SubCatecoryProductsActivity.this,message,Toast.LENGTH_SHORT).show();
                            // Flips the flag locally instead of reloading, by id: the row's position
                            // may be one of the filtered list, which holds the same items.
                            for (ProductsModel.DataBean product : productsArrayList) {
                                if (product.getId() == favProductId) product.setHas_favorite(product.isHas_favorite()?false:true);
                            }
                            productsAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(SubCatecoryProductsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // Any parse or view error is only logged, leaving the screen as it was.
                    e.printStackTrace();
                }

            }
        });

    }

}
