/*
 * Loads the home screen's categories from the home endpoint and shows them as a vertical list.
 * init configures the RecyclerView and sends the GET, and onCallBackResult takes the reply tagged
 * Home, digs out data.home.category and rebuilds the adapter over it. Nothing is listed until a
 * reply with status true arrives.
 */
package com.NorlaVo.GoldStore.Fragment;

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

import com.NorlaVo.GoldStore.Adapter.CateoryHomeAdapter;
import com.NorlaVo.GoldStore.Model.CategoryModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    View mRootView;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    CateoryHomeAdapter cateoryHomeAdapter;

    SwipeRefreshLayout pullToRefresh;

    /**
     * Replaced by each successful Home reply; the adapter is rebuilt over the new instance.
     */
    ArrayList<CategoryModel> categoryModelArrayList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only the items of R.menu.main, rather than adding them to whatever
        // the menu already holds.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search_button) {
            // The search item is reported as handled with no further action taken here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void init(){
        recyclerView=mRootView.findViewById(R.id.categoryRecycler);
       recyclerView.setHasFixedSize(true);
    linearLayoutManager=new LinearLayoutManager(getActivity());
       recyclerView.setLayoutManager(linearLayoutManager);
     // The only load in this fragment; no refresh listener is attached.
     getHome();

    }
    private void getHome(){
        // GET with no body whose reply comes back to onCallBackResult with the Home tag.
        new WebRequestOkHttp3(this,"https://shop.example/api/home?city_id=",null,ActivityHelper.Tags.Home, ActivityHelper.RequestType.Get);
    }

    @Override
    public void onCallBackResult(JSONObject model, ActivityHelper.Tags  tags) {
        // Parsing and adapter changes run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model==null){return;}
                    if (tags== ActivityHelper.Tags.Home) {
                        // Every level starts from an empty default, so a reply missing data, home
                        // or category leaves cateArray empty rather than throwing.
                        JSONArray cateArray = new JSONArray();

                        Boolean status=false;
                        if (model.has("status")){
                            status=model.getBoolean("status");
                        }
                        JSONObject data = new JSONObject("{}");
                        if (model.has("data")){
                            data = model.getJSONObject("data");
                        }

                        JSONObject home = new JSONObject("{}");
                        if (data.has("home")){
                            home = data.getJSONObject("home");

                        }

                        if (home.has("category")){
                            cateArray = home.getJSONArray("category");

                        }


                        // With status false the existing adapter stays in place; with status true
                        // an empty category array yields an empty list.
                        if (status){
                            // Gson maps each category element onto CategoryModel.
                            categoryModelArrayList =new Gson().fromJson(cateArray.toString(),new TypeToken<ArrayList<CategoryModel>>(){}.getType());
                            // This fragment is handed to the adapter together with the list.
                            cateoryHomeAdapter=new CateoryHomeAdapter(categoryModelArrayList,getActivity(),
                                    HomeFragment.this);
                            recyclerView.setAdapter(cateoryHomeAdapter);
                        }

                    }

                } catch (Exception e) {
                    // Parse errors are only logged and the screen is left unchanged.
                    e.printStackTrace();
                }

            }
        });

    }

}
