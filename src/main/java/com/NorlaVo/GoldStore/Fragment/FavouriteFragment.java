/*
 * Shows the user's favourite products in a two-column grid and lets rows be removed. init sets up
 * the grid and pull-to-refresh and sends the first GET to the favourites endpoint, while
 * AddOrDeleteFav POSTs a product id to the same endpoint. Both replies reach onCallBackResult,
 * which branches on the tag: a Favourite reply rebuilds the list and adapter, and an AddToFav
 * reply drops the row at the index saved in postion. postion is the state shared between the POST
 * and its reply, so it is set before the request is sent.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.GoldStore.Adapter.ProductsFavAdapter;
import com.NorlaVo.GoldStore.Model.ProductsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends BaseFragment {
    View mRootView;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    ProductsFavAdapter productsFavAdapter;

    /**
     * Backing list for the adapter, replaced as a whole by each successful Favourite reply; the
     * adapter built in the same step holds this same instance, which is what lets the removal path
     * update the grid.
     */
    ArrayList<ProductsModel.DataBean> productItemModelArrayList=new ArrayList<>();

    int subCategryId;
    int subSubCategryId;
    /**
     * Row index from the last AddOrDeleteFav call, read back when its AddToFav reply arrives to
     * pick the row to remove.
     */
    int postion;
    ImageView noData;
    SwipeRefreshLayout pullToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        init();
        return mRootView;
    }

    private void init(){
        noData=mRootView.findViewById(R.id.noData);
       recyclerView=mRootView.findViewById(R.id.favRecycler);
       recyclerView.setHasFixedSize(true);
       gridLayoutManager=new GridLayoutManager(getActivity(),2);
       recyclerView.setLayoutManager(gridLayoutManager);
       getProductFav();

        pullToRefresh = (SwipeRefreshLayout)mRootView.findViewById(R.id.pullToRefresh);
                pullToRefresh.setColorSchemeResources(R.color.colorPrimary);
                        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                            // A pull refetches the whole list; the spinner is stopped in
                            // onCallBackResult when a non-null Favourite reply arrives.
                            getProductFav();
                    }
                    });
    }

    private void getProductFav()  {
        // GET with no body; the Favourite tag routes its reply to the list-building branch of
        // onCallBackResult.
        new WebRequestOkHttp3(this,"https://shop.example/api/user/favorites",null,ActivityHelper.Tags.Favourite, ActivityHelper.RequestType.Get);
    }
    /**
     * pos must be the row's index in productItemModelArrayList, because it is used directly for
     * get and remove when the reply comes back.
     */
    public void AddOrDeleteFav(int productId,int pos){
        postion=pos;
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is a one-field object, e.g. {"product":42} for productId 42.
            jsonObject.put("product",productId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // POST to the same favourites endpoint; only a reply with status true, tagged AddToFav,
        // removes the row.
        new WebRequestOkHttp3(this,"https://shop.example/api/user/favorites",requestBody,ActivityHelper.Tags.AddToFav, ActivityHelper.RequestType.Post);
    }

    @Override
    public void onCallBackResult(JSONObject model, ActivityHelper.Tags  tags) {
        // Handling is posted to the UI thread because it updates views and the adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model==null){return;}
                    if (tags==ActivityHelper.Tags.Favourite) {
                        // Each missing key falls back to an empty default, so a reply without
                        // status, data or products ends as status false or an empty array instead
                        // of throwing.
                        Boolean status=false;
                        if (model.has("status")){
                            status=model.getBoolean("status");
                        }
                        JSONObject response= new JSONObject("{}");
                        if (model.has("data")){
                            response = model.getJSONObject("data");
                        }
                        JSONArray proctArray= new JSONArray();
                        if (response.has("products")){
                            proctArray=response.getJSONArray("products") ;
                        }

                        // Stopped for every Favourite reply, successful or not.
                        pullToRefresh.setRefreshing(false);
                       // With status false the previous list and adapter are kept.
                       if (status){
                        if (proctArray.length()==0){
                            noData.setVisibility(View.VISIBLE);
                        }else {
                            noData.setVisibility(View.GONE);
                        }
                           // Gson maps each products element onto ProductsModel.DataBean; an empty
                           // array gives an empty list, matching the noData image shown just
                           // above.
                           productItemModelArrayList  = new Gson().fromJson(proctArray.toString(),
                                   new TypeToken<ArrayList<ProductsModel.DataBean>>(){}.getType());

                           // A new adapter is built over the new list on every successful reply,
                           // with this fragment passed in alongside it.
                           productsFavAdapter = new ProductsFavAdapter(productItemModelArrayList, getActivity(),
                                   FavouriteFragment.this);
                           recyclerView.setAdapter(productsFavAdapter);

                       }
                    }
                    else if (tags==ActivityHelper.Tags.AddToFav){
                        // Same defaults as above: a missing status counts as failure and a missing
                        // message gives an empty toast.
                        Boolean status=false;
                        if (model.has("status")){
                            status=model.getBoolean("status");
                        }


                        String message="";
                        if (model.has("message")){
                            message=model.getString("message");
                        }
                        if (status){
                            Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();

                            // For example, with three rows and postion 1, the middle product's
                            // has_favorite is flipped and it is then removed, leaving two rows;
                            // notifyDataSetChanged redraws the whole grid.
                            productItemModelArrayList.get(postion).setHas_favorite(!productItemModelArrayList.get(postion).isHas_favorite());
                            productItemModelArrayList.remove(postion);
                                            productsFavAdapter.notifyDataSetChanged();

                            // The empty image appears once the last favourite is removed.
                            if (productItemModelArrayList.size()==0){
                                noData.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // On failure only the server message is shown and the list is left as
                            // it was.
                            Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
