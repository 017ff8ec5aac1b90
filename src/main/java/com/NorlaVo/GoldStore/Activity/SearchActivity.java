/*
 * Sends the trimmed query as a URL-encoded name parameter in a GET request, started either from
 * the search icon or from the keyboard's search action. The reply tagged Search is unwrapped from
 * data.product.data into a list of ProductsModel.DataBean with Gson. That list replaces
 * productsArrayList and gets a new SearchResultsAdapter on a two-column grid. The no-data picture
 * is shown only when the list is empty. Each card shows name, price, picture and a pinned mark,
 * and opens ProductDetailsActivity for that product.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the ads by name on the server and lists them; tapping one opens its details.
 */
public class SearchActivity extends BaseActivity {

    ImageView back, search_btn, noData;
    MyEditText searchTxt;
    RecyclerView recyclerView;
    /**
     * Replaced, not appended to, on each successful reply, so each search shows only its own
     * results.
     */
    ArrayList<ProductsModel.DataBean> productsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        noData = (ImageView) findViewById(R.id.noData);
        // Both the back arrow and the no-data picture depend on language: the Arabic variants for
        // "ar", the English ones for anything else.
        if (ResourceUtil.getCurrentLanguage(SearchActivity.this).equals("ar")) {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_ar));
        } else {
            back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
            noData.setImageDrawable(getResources().getDrawable(R.drawable.no_data_en));
        }
        searchTxt = (MyEditText) findViewById(R.id.search_txt);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two result cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and is consumed; other actions
                // return false so the field handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        // An empty or all-space query sends nothing and leaves the previous results on screen.
        String text = searchTxt.getText().toString().trim();
        if (text.isEmpty())
            return;
        try {
            // URLEncoder uses form encoding, for example "gold ring" becomes "gold+ring", so
            // spaces and symbols keep the query string intact. A GET carries no body, hence null.
            new WebRequestOkHttp3(this, "https://shop.example/api/products?name=" + URLEncoder.encode(text, "UTF-8"), null,
                    ActivityHelper.Tags.Search, ActivityHelper.RequestType.Get);
        } catch (Exception e) {
            // encode declares UnsupportedEncodingException, which is why the call sits in a try;
            // Java requires every platform to support UTF-8.
            e.printStackTrace();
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

                    if (tag == ActivityHelper.Tags.Search) {
                        // Same shape as the products list: {"status":..,"data":{"product":{"data":[..]}}}.
                        Boolean status = model.has("status") ? model.getBoolean("status") : false;
                        // Each level falls back to an empty object or array, so a reply without
                        // results reaches the empty-list case instead of throwing.
                        JSONObject dataJsonObjct = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                        JSONObject productJsonObjct = dataJsonObjct.has("product") ? dataJsonObjct.getJSONObject("product") : new JSONObject("{}");
                        JSONArray dataJsonArray = productJsonObjct.has("data") ? productJsonObjct.getJSONArray("data") : new JSONArray();

                        // A false status leaves the previous results and the no-data picture as
                        // they were.
                        if (status) {
                            noData.setVisibility(dataJsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                            // The TypeToken carries the generic element type, so Gson builds
                            // DataBean objects rather than plain maps.
                            productsArrayList = new Gson().fromJson(dataJsonArray.toString(), new TypeToken<ArrayList<ProductsModel.DataBean>>() { }.getType());
                            // A fresh adapter is set each time, since productsArrayList now points
                            // to a new list.
                            recyclerView.setAdapter(new SearchResultsAdapter(productsArrayList));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The result cards, on the products grid's row; tapping one opens its details.
     */
    private class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder> {

        /**
         * Holds the list it was given; each search replaces the adapter rather than changing this
         * list.
         */
        private List<ProductsModel.DataBean> List_Item;

        SearchResultsAdapter(List<ProductsModel.DataBean> list_Item) {
            List_Item = list_Item;
        }

        @Override
        @NonNull
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_item_product_gird, parent, false);
            return new ResultViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            final ProductsModel.DataBean model = List_Item.get(position);

            // Names longer than two lines are cut at two.
            holder.name.setMaxLines(2);
            holder.name.setText(model.getName());
            holder.price.setText(String.valueOf(model.getPrice()) + " ");
            // Picasso loads the picture asynchronously, and a new load into the same recycled
            // ImageView replaces any load still pending for it.
            Picasso.get().load(model.getImage()).into(holder.image);
            // Favourites are toggled from the details screen, not from a search result.
            holder.imageFav.setVisibility(View.GONE);
            // Set on every bind, so a recycled card never keeps a pinned badge from another
            // product.
            holder.imagePined.setVisibility(model.isIs_pinned() ? View.VISIBLE : View.GONE);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product is passed by id under the extra key "productId".
                    startActivity(new Intent(SearchActivity.this, ProductDetailsActivity.class).
                            putExtra("productId", model.getId()));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as no items.
            return List_Item != null ? List_Item.size() : 0;
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {

            private CardView card;
            private ImageView image, imageFav, imagePined;
            private MyTextView name, price;

            ResultViewHolder(@NonNull View itemView) {
                // Child views are looked up once per holder and reused each time the row is
                // recycled.
                super(itemView);
                image = itemView.findViewById(R.id.image);
                imageFav = itemView.findViewById(R.id.imageFav);
                imagePined = itemView.findViewById(R.id.imagePined);
                name = itemView.findViewById(R.id.name);
                price = itemView.findViewById(R.id.price);
                card = itemView.findViewById(R.id.card);
            }
        }
    }
}
