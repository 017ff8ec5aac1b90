/*
 * Shows the purchasable bouquets and runs the purchase flow. getpackege loads the list, and each
 * successful reply replaces the list and its adapter. getUrl requests a bouquet's link, and its
 * reply opens WebViewActivity for a result with the link, id, position and an Arabic-language
 * flag. When that activity returns an intent under request code 3232, onActivityResult reads id
 * and pos back and calls buyPackage, whose POST reply shows the server's message on success. Id
 * and postion carry the chosen bouquet across this round trip.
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
import android.widget.Toast;

import com.NorlaVo.GoldStore.Activity.WebViewActivity;
import com.NorlaVo.GoldStore.Adapter.PackegeAdapter;
import com.NorlaVo.GoldStore.Model.PackegeModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageFragment extends BaseFragment {

    View mRootView;

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    PackegeAdapter packegeAdapter;
    /**
     * Replaced, not merged, by each successful list reply.
     */
    ArrayList<PackegeModel> packegeModelArrayList = new ArrayList<>();
    SwipeRefreshLayout pullToRefresh;
    /**
     * Bouquet id saved by getUrl so the Url reply can pass it on to WebViewActivity.
     */
    int Id;
    /**
     * Row position saved alongside Id and passed through WebViewActivity as "pos".
     */
    int postion;

    ImageView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_packge, container, false);
        init();
        return mRootView;
    }

    private void init() {

        noData = (ImageView) mRootView.findViewById(R.id.noData);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);



        pullToRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorPrimary);

        pullToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getpackege();
                    }
                }
        );
        getpackege();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Every item is removed when this fragment's menu is created.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here and triggers nothing.
        if (item.getItemId() == R.id.search_button) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getpackege() {
        // A GET whose reply is handled under the Packege tag and also stops the refresh spinner.
        WebRequestOkHttp3 webRequest = new WebRequestOkHttp3(PackageFragment.this, "https://shop.example/api/user/bouquet", null, ActivityHelper.Tags.Packege, ActivityHelper.RequestType.Get);
    }

    public void getUrl(int id, int postion) {
        this.postion = postion;
        Id = id;
        // The id is appended to the path, so id 7 requests ".../bouquet/7"; the reply comes back
        // tagged Url.
        WebRequestOkHttp3 webRequest = new WebRequestOkHttp3(PackageFragment.this, "https://shop.example/api/user/bouquet/" + id, null, ActivityHelper.Tags.Url, ActivityHelper.RequestType.Get);
    }

    public void buyPackage(int id, int postion) {
        this.postion = postion;
        JSONObject object = new JSONObject();
        try {
            // Gives the body {"bouquet":7} for id 7; if put fails, {} is sent.
            object.put("bouquet", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        // The same path as the list request, but sent as a POST with a body, which selects the
        // purchase.
        WebRequestOkHttp3 webRequest = new WebRequestOkHttp3(PackageFragment.this, "https://shop.example/api/user/bouquet", body, ActivityHelper.Tags.BuyPackage, ActivityHelper.RequestType.Post);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3232 with a non-null intent starts the purchase, whatever resultCode
        // is.
        if (data != null)
            if (requestCode == 3232) {
                // Missing extras default to 0 for both id and position.
                Id = data.getIntExtra("id", 0);
                postion = data.getIntExtra("pos", 0);
                buyPackage(Id, postion);
            }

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

                    if (tag == ActivityHelper.Tags.Packege) {
                        Boolean status = false;
                        if ((model.has("status")))
                            status = model.getBoolean("status");

                        JSONArray dataArray;
                        if (model.has("data"))
                            dataArray = model.getJSONArray("data");
                        else
                            dataArray = new JSONArray();

                        // The spinner stops for any list reply, successful or not.
                        pullToRefresh.setRefreshing(false);
                        if (status) {
                            // The empty-state image is shown only for a successful reply with no
                            // bouquets.
                            if (dataArray.length() == 0) {
                                noData.setVisibility(View.VISIBLE);
                            } else {
                                noData.setVisibility(View.GONE);
                            }

                            packegeModelArrayList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<PackegeModel>>() {
                            }.getType());

                            packegeAdapter = new PackegeAdapter(packegeModelArrayList, getActivity(), PackageFragment.this);
                            recyclerView.setAdapter(packegeAdapter);
                        }
                    } else if (tag == ActivityHelper.Tags.BuyPackage) {
                        Boolean status = false;
                        if ((model.has("status")))
                            status = model.getBoolean("status");

                        String message = "";
                        if (model.has("message"))
                            message = model.getString("message");

                        // Only a successful purchase shows a toast; a failed one shows nothing.
                        if (status) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.Url) {
                        Boolean status = false;
                        if ((model.has("status")))
                            status = model.getBoolean("status");

                        JSONObject data;
                        if (model.has("data"))
                            data = model.getJSONObject("data");
                        else
                            data = new JSONObject("{}");

                        // The link stays empty if the reply has none, and that empty link is still
                        // passed on.
                        String link = "";
                        if (data.has("link"))
                            link = data.getString("link");

                        if (status) {
                            // True only when the current language is exactly "ar".
                            Boolean fromAr = ResourceUtil.getCurrentLanguage(getActivity()).equals("ar") ? true : false;
                            // Request code 3232 routes the activity's result back to the purchase
                            // step in onActivityResult.
                            startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("link", link).putExtra("id", Id).putExtra("fromAr", fromAr).putExtra("pos", postion), 3232);
                        }
                    }
                } catch (Exception e) {
                    // Any error here is printed, and no activity is opened and no message shown.
                    e.printStackTrace();
                }
            }
        });
    }


}
