/*
 * Shows the user's profile screen. onCreateView inflates the layout, init binds the views and a
 * horizontal list, and getProfile then requests the profile endpoint. onCallBackResult handles
 * each reply on the UI thread by its tag. A Profile reply fills profileModel and
 * productsArrayList, builds a new adapter and calls fillData, which geocodes the stored
 * coordinates on a worker thread into the location text. The public AddOrDeleteFav saves a row
 * index in postion, and its AddToFav reply uses that index to flip the row's favourite flag in
 * productsArrayList.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.NorlaVo.GoldStore.Adapter.ProductsProfileAdapter;
import com.NorlaVo.GoldStore.Model.ProfileModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends BaseFragment {

    View mRootView;

    MyTextView adsTxt;

    RecyclerView adsRecycler;

    LinearLayoutManager linearLayoutManager;

    ProductsProfileAdapter productsProfileAdapter;

    /**
     * Starts empty and is replaced, not appended to, by each successful Profile reply; the
     * positions given to AddOrDeleteFav index into it.
     */
    ArrayList<ProfileModel.ProductBean> productsArrayList = new ArrayList<>();

    /**
     * Set only by a successful Profile reply; fillData reads the user from it, so fillData must
     * run after that assignment.
     */
    ProfileModel profileModel;

    MyTextView name, location, phone, email, avilableAds;

    ImageView userImage;

    /**
     * Row index saved by AddOrDeleteFav and read when the AddToFav reply arrives; a second toggle
     * sent before the first reply overwrites it, so both replies act on the latest row.
     */
    int postion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        init();
        return mRootView;
    }

    private void init() {

        adsTxt = (MyTextView) mRootView.findViewById(R.id.adsTxt);

        userImage = (ImageView) mRootView.findViewById(R.id.userImage);

        name = (MyTextView) mRootView.findViewById(R.id.name);
        location = (MyTextView) mRootView.findViewById(R.id.location);
        phone = (MyTextView) mRootView.findViewById(R.id.phone);
        email = (MyTextView) mRootView.findViewById(R.id.email);
        avilableAds = (MyTextView) mRootView.findViewById(R.id.avilableAds);

        adsRecycler = (RecyclerView) mRootView.findViewById(R.id.adsRecycler);
        adsRecycler.setHasFixedSize(true);
        // Horizontal, not reversed, so the user's products scroll sideways in a single row.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        adsRecycler.setLayoutManager(linearLayoutManager);

        // Sent only after every view is bound, because the reply handler writes into those views.
        getProfile();

    }


    private void getProfile() {
        // A GET with a null body; the reply is handled in onCallBackResult under the Profile tag.
        WebRequestOkHttp3 webRequest = new WebRequestOkHttp3(MyAccountFragment.this, "https://shop.example/api/user/profile", null, ActivityHelper.Tags.Profile, ActivityHelper.RequestType.Get);

    }


    public void AddOrDeleteFav(int productId, int postion) {
        // Stored before the request so the reply knows which row to change; tapping row 2, for
        // example, makes the reply flip productsArrayList.get(2).
        this.postion = postion;
        JSONObject object = new JSONObject();
        try {
            // If put fails, the exception is only printed and the empty object {} is sent instead.
            object.put("product", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the object's JSON text, for example {"product":15} for productId 15.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());

        // One POST serves both adding and deleting; on success the handler simply inverts the
        // row's current flag, whichever way it was set.
        WebRequestOkHttp3 webRequest = new WebRequestOkHttp3(MyAccountFragment.this, "https://shop.example/api/user/favorites", body, ActivityHelper.Tags.AddToFav, ActivityHelper.RequestType.Post);

    }


    /**
     * Views are touched only inside runOnUiThread. A response that arrives after the fragment has
     * left its activity is dropped by WebRequestOkHttp3 and never gets here.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {

        (getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply leaves every view unchanged.
                    if (model == null) {
                        return;
                    }
                    if (tag == ActivityHelper.Tags.Profile) {
                        // A missing status counts as false, which skips all view updates below.
                        Boolean status = false;
                        if ((model.has("status")))
                            status = model.getBoolean("status");

                        // Each level falls back to an empty object or array, so a missing key
                        // gives empty data instead of a JSONException.
                        JSONObject dataObject;
                        if (model.has("data"))
                            dataObject = model.getJSONObject("data");
                        else
                            dataObject = new JSONObject("{}");

                        JSONObject profileObject;
                        if (dataObject.has("profile"))
                            profileObject = dataObject.getJSONObject("profile");
                        else
                            profileObject = new JSONObject("{}");

                        JSONObject userObject;
                        if (profileObject.has("user"))
                            userObject = profileObject.getJSONObject("user");
                        else
                            userObject = new JSONObject("{}");

                        JSONArray productsArray;
                        if (profileObject.has("product"))
                            productsArray = profileObject.getJSONArray("product");
                        else
                            productsArray = new JSONArray();

                        if (status) {
                            // The whole profile object is parsed once for its user fields; the
                            // product array is parsed separately below into the list the adapter
                            // holds.
                            profileModel = new Gson().fromJson(profileObject.toString(), ProfileModel.class);

                            // The ads heading is hidden when the user has no products.
                            if (productsArray.length() == 0) {
                                adsTxt.setVisibility(View.GONE);
                            } else {
                                adsTxt.setVisibility(View.VISIBLE);
                            }
                            productsArrayList = new Gson().fromJson(productsArray.toString(), new TypeToken<ArrayList<ProfileModel.ProductBean>>() {
                            }.getType());

                            // A new adapter is built on every successful reply, so a refresh also
                            // replaces the list that the AddToFav branch indexes into.
                            productsProfileAdapter = new ProductsProfileAdapter(productsArrayList, getActivity(), MyAccountFragment.this);
                            adsRecycler.setAdapter(productsProfileAdapter);

                            // Called last, after profileModel has been assigned.
                            fillData();
                        }


                    } else if (tag == ActivityHelper.Tags.AddToFav) {
                        // As in the Profile branch, a missing status counts as failure.
                        Boolean status = false;
                        if ((model.has("status")))
                            status = model.getBoolean("status");

                        String message = "";
                        if (model.has("message"))
                            message = model.getString("message");

                        if (status) {

                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            // Inverts the flag of the row saved in postion, so true becomes false;
                            // an index outside the list throws and is caught below.
                            productsArrayList.get(postion).setHas_favorite(!productsArrayList.get(postion).isHas_favorite());
                            productsProfileAdapter.notifyDataSetChanged();
                        } else {
                            // On failure only the message is shown, which is empty if the reply
                            // had none, and the flag is left as it was.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (Exception e) {
                    // Any JSON or view error in either branch is printed and that reply is
                    // dropped.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reverse-geocodes the coordinates to at most one address in the app's current language. If
     * locality is missing, it returns the sub-admin area alone, which may be null. Otherwise it
     * joins the available fields with " , "; a street X in city Y in country Z gives "X , Y , Z".
     * It returns null when no address comes back or the geocoder throws.
     */
    public String getCountryName(double latitude, double longitude) {
        Geocoder gcd = new Geocoder(getActivity(), new Locale(ResourceUtil.getCurrentLanguage(getActivity())));
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                if (addresses.get(0).getLocality() == null) {
                    return addresses.get(0).getSubAdminArea();
                }
                String address = "";

                // With a thoroughfare, the locality is appended, and the country only after it.
                // Without one, the sub-admin area is used, then the country if present; otherwise
                // the country alone.
                if (addresses.get(0).getThoroughfare() != null) {
                    address = addresses.get(0).getThoroughfare();
                    if (addresses.get(0).getLocality() != null) {
                        address = address + " , " + addresses.get(0).getLocality();
                        if (addresses.get(0).getCountryName() != null) {
                            address = address + " , " + addresses.get(0).getCountryName();

                        }
                    }


                } else if (addresses.get(0).getSubAdminArea() != null) {
                    address = addresses.get(0).getSubAdminArea();
                    if (addresses.get(0).getCountryName() != null) {
                        address = address + " , " + addresses.get(0).getCountryName();
                    }


                } else if (addresses.get(0).getCountryName() != null) {
                    address = addresses.get(0).getCountryName();
                }


                // This is an empty string when none of the checked fields is set.
                return address;
            } else {
                return null;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Copies the user fields into the views, so it must run on the UI thread after profileModel is
     * set.
     */
    private void fillData() {
        name.setText(profileModel.getUser().getName());
        Picasso.get().load(profileModel.getUser().getImage()).into(userImage);
        phone.setText(String.valueOf(profileModel.getUser().getPhone()));
        email.setText(profileModel.getUser().getEmail());
        avilableAds.setText(profileModel.getUser().getProduct_number());
        // The location text may become null or empty when geocoding finds nothing. The geocoder
        // may ask the network, so it runs off the UI thread.
        final double latitude = profileModel.getUser().getLatitude(), longitude = profileModel.getUser().getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so a slow lookup does not block the screen.
                final String country = getCountryName(latitude, longitude);
                // post hands the text back to the UI thread, because the view must not be changed
                // from the worker.
                location.post(new Runnable() {
                    @Override
                    public void run() {
                        location.setText(country);
                    }
                });
            }
        }).start();
    }

}
