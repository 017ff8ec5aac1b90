/*
 * Shows one product ad. On creation it reads a product id from the launching intent and requests
 * that product's details over HTTP. A successful reply is parsed with Gson into the product, its
 * image list and its similar goods, which then fill the image slider, the similar-goods list, the
 * text fields and a map. Every network reply comes back through onCallBackResult, which runs on
 * the UI thread and branches on the request tag; the favourite, pin, repost and delete branches
 * each toast the server's message. Button clicks are ignored until the details reply has set
 * productDetailsModel, because every action reads it. The slider advances on its own through a
 * Timer posting to a Handler, and that timer is cancelled on re-initialisation and in onDestroy.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NorlaVo.GoldStore.Adapter.BannerAdapter;
import com.NorlaVo.GoldStore.Adapter.ProductsSimlierAdapter;
import com.NorlaVo.GoldStore.MainActivity;
import com.NorlaVo.GoldStore.Model.ProductDetailsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every action icon and as the map-ready callback. The map is
 * requested only after the details load, so onMapReady can read productDetailsModel.
 */
public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener , OnMapReadyCallback {


    /**
     * Read from the "productId" intent extra, or 0 when the extra is absent; used in the detail,
     * delete, pin and repost requests and the main favourite request.
     */
    int productId;

    //Slider
    private static int currentPage = 0;
    /**
     * Static, like currentPage, so every instance of this screen shares it; initIndicator sets it
     * to the image count, and the auto-swipe uses it to wrap currentPage back to 0.
     */
    private static int NUM_PAGES = 0;
    Toolbar toolbar;
    MyTextView toolbar_title;
    ViewPager mViewPager;
    CirclePageIndicator mCirclePageIndicator;
    /**
     * Replaced as a whole by the Gson result on each successful details reply, then handed to a
     * new BannerAdapter.
     */
    ArrayList<ProductDetailsModel.ProductBean.ImagesBean> mSliderModelArrayList = new ArrayList<>();
    BannerAdapter bannerAdapter;

    //Section1
    MyTextView mainSection, price, caliber, grams, bill ,descriptionTxt;

    //Section2
    MyTextView views, name;

    LinearLayoutManager linearLayoutManager;
    /**
     * Similar goods from the details reply; an AddToFavSimler reply toggles the entry at postion
     * in this list, so it must stay the list the adapter was built with.
     */
    ArrayList<ProductDetailsModel.ProductBean.SimilarGoodsBean> productsArrayList = new ArrayList<>();
    ProductsSimlierAdapter productsSimlierAdapter;
    RecyclerView recyclerView;

    //Control
    LinearLayout control, controlUser , adsTxtLinear;
    ImageView imageFav, edit, share, shareUser, pin, repost, cancel, chat, sms, call, whatsapp;

    /**
     * Null until a successful details reply; onClick returns early while it is null, and fillData
     * and onMapReady read it without checking.
     */
    ProductDetailsModel.ProductBean productDetailsModel;
    /**
     * Keeps only the value from the most recent AddOrDeleteFavSimler call; the AddToFavSimler
     * reply toggles the item at this index.
     */
    int postion;
    /**
     * Bill availability line, rebuilt each time the ad is shared.
     */
    String billTxtl;

    private GoogleMap mMap;
    double longitude;
    double latitude;
    private static final int ALL_PERMISSIONS_RESULT = 101;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    private long UPDATE_INTERVAL = 15 * 1000;  /* 15 secs */
    private long FASTEST_INTERVAL = 5000; /* 5 secs */
    private ArrayList permissionsToRequest;
    private ArrayList permissionsRejected = new ArrayList();
    private ArrayList permissions = new ArrayList();
    Location mLocation;
    /**
     * Drives the slider; only one runs at a time, because initIndicator cancels any earlier timer
     * before making a new one.
     */
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // init looks up views and ends by starting the details request, so the layout must be set
        // before it runs.
        init();

    }

    private void init() {
        adsTxtLinear = findViewById(R.id.adsTxtLinear);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Clears the default title so that only toolbar_title, filled with the product name in
        // fillData, shows text.
        setTitle("");

        toolbar_title = findViewById(R.id.toolbar_title);
        // Any language other than "en" gets the other back-arrow drawable.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_en);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
        //Slider
        mViewPager = findViewById(R.id.pager);
        mCirclePageIndicator = findViewById(R.id.indicator);

        //Section1
        mainSection = findViewById(R.id.mainSection);
        price = findViewById(R.id.price);
        caliber = findViewById(R.id.caliber);
        grams = findViewById(R.id.grams);
        bill = findViewById(R.id.bill);
        descriptionTxt = findViewById(R.id.descriptionTxt);

        //Section2
        views = findViewById(R.id.views);
        name = findViewById(R.id.name);

        imageFav = findViewById(R.id.imageFav);
        // Each action icon routes to onClick, which switches on the view id.
        imageFav.setOnClickListener(this);

        edit = findViewById(R.id.edit);
        edit.setOnClickListener(this);

        share = findViewById(R.id.share);
        share.setOnClickListener(this);

        shareUser = findViewById(R.id.shareUser);
        shareUser.setOnClickListener(this);

        pin = findViewById(R.id.pin);
        pin.setOnClickListener(this);

        repost = findViewById(R.id.repost);
        repost.setOnClickListener(this);

        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        chat = findViewById(R.id.chat);
        chat.setOnClickListener(this);

        sms = findViewById(R.id.sms);
        sms.setOnClickListener(this);

        call = findViewById(R.id.call);
        call.setOnClickListener(this);

        whatsapp = findViewById(R.id.whatsapp);
        whatsapp.setOnClickListener(this);

        control = findViewById(R.id.control);
        controlUser = findViewById(R.id.controlUser);

        recyclerView = findViewById(R.id.adsRecycler);
        recyclerView.setHasFixedSize(true);
        // The similar-goods list scrolls horizontally; its adapter is attached only when the
        // details reply arrives.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // A missing extra gives 0, which is still put into the request URL.
        productId = getIntent().getIntExtra("productId", 0);


        getDetails();

    }


    private void getDetails() {
        // Sends a GET for this product; the reply is handled in onCallBackResult under the
        // ProductDetials tag. The request object is not kept.
        new WebRequestOkHttp3(ProductDetailsActivity.this, "https://shop.example/api/products/" + productId, null, ActivityHelper.Tags.ProductDetials, ActivityHelper.RequestType.Get);
    }

    private void deleteProduct() {
        // Same URL as getDetails but with DELETE; a reply with status true restarts MainActivity
        // and closes this task's activities.
        new WebRequestOkHttp3(ProductDetailsActivity.this, "https://shop.example/api/products/" + productId, null, ActivityHelper.Tags.DeleteProduct, ActivityHelper.RequestType.Delete);
    }

    /**
     * Posts {"product": id} to the favourites endpoint for the shown ad. On success the reply
     * handler flips has_favorite locally instead of reading the new state from the reply.
     */
    public void AddOrDeleteFav(int productId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text, for example {"product":42} for id 42.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(ProductDetailsActivity.this, "https://shop.example/api/user/favorites", body, ActivityHelper.Tags.AddToFav, ActivityHelper.RequestType.Post);
    }

    /**
     * Used for an item in the similar-goods list; it records postion so that the AddToFavSimler
     * reply knows which entry to toggle.
     */
    public void AddOrDeleteFavSimler(int productId, int postion) {
        this.postion = postion;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(ProductDetailsActivity.this, "https://shop.example/api/user/favorites", body, ActivityHelper.Tags.AddToFavSimler, ActivityHelper.RequestType.Post);
    }

    /**
     * Posts this product's id to the pinned endpoint; the reply only shows the server's message.
     */
    private void pinAds() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(ProductDetailsActivity.this, "https://shop.example/api/user/Pinned", body, ActivityHelper.Tags.Pin, ActivityHelper.RequestType.Post);

    }

    /**
     * Posts this product's id to the repost endpoint; like pinning, the reply only shows a
     * message.
     */
    private void repostAds() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        new WebRequestOkHttp3(ProductDetailsActivity.this, "https://shop.example/api/user/repost", body, ActivityHelper.Tags.Repost, ActivityHelper.RequestType.Post);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only after a successful details reply, so productDetailsModel is set when onMapReady
     * runs. It expects the layout to hold a SupportMapFragment with the id map.
     */
    private void getMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onClick(View view) {
        // Every action needs the ad, which the details reply brings.
        if (productDetailsModel == null)
            return;
        switch (view.getId()) {
            case R.id.imageFav:
                AddOrDeleteFav(productDetailsModel.getId());
                break;
            case R.id.edit:
                // Opens MainActivity in edit mode and passes the whole product as an extra, which
                // requires the model to be Serializable or Parcelable.
                startActivity(new Intent(this, MainActivity.class).putExtra("isFromEditProduct", true).putExtra("editModel", productDetailsModel));
                break;
            case R.id.pin:
                pinAds();
                break;
            case R.id.repost:
                repostAds();
                break;
            case R.id.cancel:
                deleteProduct();
                break;
            case R.id.shareUser:
            case R.id.share:
                // Builds a plain-text summary with one labelled field per line, ending in a geo
                // URI; for example, latitude 29.3 and longitude 48.0 give
                // geo:29.3,48.0?q=29.3,48.0.
                if (productDetailsModel.isHas_bill()) {
                    billTxtl = getResources().getString(R.string.bill1) + " " + getResources().getString(R.string.available);
                } else {
                    billTxtl = getResources().getString(R.string.bill1) + " " + getResources().getString(R.string.unavailable);
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // This will be the actual content you wish you share.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.name1) + " " + productDetailsModel.getName() + "\n"
                        + getResources().getString(R.string.image1) + " " + productDetailsModel.getImg() + "\n"
                        + getResources().getString(R.string.price1) + " " + String.valueOf(productDetailsModel.getPrice()) + "\n"
                        + getResources().getString(R.string.mainSection1) + " " + productDetailsModel.getCategory() + "\n"
                        + getResources().getString(R.string.caliber1) + " " + String.valueOf(productDetailsModel.getCaliber()) + "\n"
                        + getResources().getString(R.string.noOfGrams1) + " " + String.valueOf(productDetailsModel.getGram()) + "\n"
                        + billTxtl + "\n"
                        + getResources().getString(R.string.desc) + " " + productDetailsModel.getDesc() + "\n"
                        + getResources().getString(R.string.noOfViews) + " " + productDetailsModel.getView() + "\n"
                        + getResources().getString(R.string.location1) + "geo:" + String.valueOf(productDetailsModel.getLatitude()) + "," + String.valueOf(productDetailsModel.getLongitude())
                        + "?q=" + String.valueOf(productDetailsModel.getLatitude()) + "," + String.valueOf(productDetailsModel.getLongitude()));

                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.chat:
                // Chat needs a logged-in user, otherwise a login prompt is shown; the seller's id,
                // name and image are passed to MessageActivity.
                if (SharedPrefManager.getInstance(this).isLoggedIn()) {
                    startActivity(new Intent(this, MessageActivity.class).putExtra("userId", productDetailsModel.getUser().getId())
                            .putExtra("name", productDetailsModel.getUser().getName()).putExtra("image", productDetailsModel.getUser().getImage()));
                } else {
                    ResourceUtil.showAlertLogin(this);
                }
                break;
            case R.id.sms:
                // An sms: URI built from the seller's phone opens a messaging app addressed to
                // that number.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", productDetailsModel.getPhone(), null));
                startActivity(smsIntent);
                break;
            case R.id.whatsapp:
                // Prefix the 965 country code when the number lacks it
                if (!productDetailsModel.getPhone().startsWith("965") && !productDetailsModel.getPhone().startsWith("+965")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // For example, 12345678 becomes phone=96512345678, while 96512345678 or
                    // +96512345678 is sent unchanged in the else branch.
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=965" + productDetailsModel.getPhone()));
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + productDetailsModel.getPhone()));
                    startActivity(intent);
                }
                break;
            case R.id.call:
                String phone = productDetailsModel.getPhone(); //number is string object thing contain the actual number
                // ACTION_DIAL only fills the number into the dialer and does not place the call,
                // so no call permission is used.
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse("tel:" + phone));
                startActivity(intentCall);
                break;
        }
    }

    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        // All reply handling is posted to the UI thread because it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null reply is dropped without any message.
                    if (model == null)
                        return;
                    if (tag == ActivityHelper.Tags.ProductDetials) {
                        // Every key is optional: a missing status counts as false, and a missing
                        // object or array becomes an empty one, so only a reply whose status is
                        // true changes the screen.
                        Boolean status = false;
                        JSONObject data, product;
                        JSONArray images, similar_goods;
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("data")) {
                            data = model.getJSONObject("data");
                        } else {
                            data = new JSONObject("{}");
                        }
                        if (data.has("product")) {
                            product = data.getJSONObject("product");
                        } else {
                            product = new JSONObject("{}");
                        }

                        if (product.has("images")) {
                            images = product.getJSONArray("images");
                        } else {
                            images = new JSONArray();
                        }
                        if (product.has("similar_goods")) {
                            similar_goods = product.getJSONArray("similar_goods");
                        } else {
                            similar_goods = new JSONArray();
                        }

                        if (status) {
                            // The product object is used twice: parsed whole into the model, and
                            // its images and similar_goods arrays parsed again into typed lists.
                            productDetailsModel = new Gson().fromJson(product.toString(), ProductDetailsModel.ProductBean.class);
                            mSliderModelArrayList = new Gson().fromJson(images.toString(), new TypeToken<ArrayList<ProductDetailsModel.ProductBean.ImagesBean>>() {
                            }.getType());
                            bannerAdapter = new BannerAdapter(ProductDetailsActivity.this, ProductDetailsActivity.this, mSliderModelArrayList);
                            mViewPager.setAdapter(bannerAdapter);
                            // A 180-degree rotation about the Y axis mirrors the pager and
                            // indicator horizontally.
                            mViewPager.setRotationY(180);
                            mCirclePageIndicator.setRotationY(180);
                            // initIndicator reads mSliderModelArrayList for the page count, so it
                            // must run after that list is assigned.
                            initIndicator();
                            productsArrayList = new Gson().fromJson(similar_goods.toString(), new TypeToken<ArrayList<ProductDetailsModel.ProductBean.SimilarGoodsBean>>() {
                            }.getType());
                            productsSimlierAdapter = new ProductsSimlierAdapter(productsArrayList, ProductDetailsActivity.this, ProductDetailsActivity.this);
                            recyclerView.setAdapter(productsSimlierAdapter);
                            // fillData checks productsArrayList to hide the similar-ads section,
                            // so it must follow that parse; getMap comes last because onMapReady
                            // reads the model.
                            fillData();
                            getMap();

                        }
                    } else if (tag == ActivityHelper.Tags.AddToFav) {
                        Boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }

                        if (status) {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Flips the local flag rather than reading a state from the reply; for
                            // example, false becomes true and the "on" favourite icon is shown.
                            productDetailsModel.setHas_favorite(productDetailsModel.isHas_favorite() ? false : true);
                            if (productDetailsModel.isHas_favorite()) {
                                imageFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_on));
                            } else {
                                imageFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_off));
                            }
                        } else {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.DeleteProduct) {
                        Boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }

                        if (status) {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                            // On deletion MainActivity starts fresh, and finishAffinity closes
                            // this screen and the ones beneath it in the task, so the deleted ad
                            // cannot be navigated back to.
                            startActivity(new Intent(ProductDetailsActivity.this, MainActivity.class));
                            finishAffinity();
                        } else {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.Pin || tag == ActivityHelper.Tags.Repost) {
                        Boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }

                        if (status) {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (tag == ActivityHelper.Tags.AddToFavSimler) {
                        Boolean status = false;
                        String message = "";
                        if (model.has("status")) {
                            status = model.getBoolean("status");
                        }
                        if (model.has("message")) {
                            message = model.getString("message");
                        }

                        if (status) {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Toggles the item at the index recorded by the last
                            // AddOrDeleteFavSimler call, then redraws the whole list.
                            productsArrayList.get(postion).setHas_favorite(productsArrayList.get(postion).isHas_favorite() ? false : true);
                            productsSimlierAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fillData() {
        // Assumes the model has a non-null user, type and name, because their getters are
        // dereferenced or used directly.
        toolbar_title.setText(productDetailsModel.getName());
        name.setText(productDetailsModel.getUser().getName());
        if (productDetailsModel.isHas_favorite()) {
            imageFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_on));
        } else {
            imageFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_off));
        }
        // Caliber and grams apply only to type "1"; for any other type they are hidden, although
        // their text is still set below.
        if (!productDetailsModel.getType().equals("1")) {
            caliber.setVisibility(View.GONE);
            grams.setVisibility(View.GONE);
        }
        // A price of 0 shows the negotiable-price text. Otherwise #.## keeps at most two decimals
        // and drops trailing zeros, so 12.5 shows as 12.5, 12.346 as 12.35 and 12.0 as 12,
        // followed by the currency string.
        if (productDetailsModel.getPrice() == 0) {
            price.setText(getResources().getString(R.string.changeblePrice));
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            price.setText(decimalFormat.format(productDetailsModel.getPrice())+ getResources().getString(R.string.dinar));
        }
        mainSection.setText(getResources().getString(R.string.mainSection1) + " " + productDetailsModel.getCategory());
        caliber.setText(getResources().getString(R.string.caliber1) + " " + String.valueOf(productDetailsModel.getCaliber()));
        grams.setText(getResources().getString(R.string.noOfGrams1) + " " + String.valueOf(productDetailsModel.getGram()) + " " + getResources().getString(R.string.gram));
        if (productDetailsModel.isHas_bill()) {
            bill.setText(getResources().getString(R.string.bill1) + " " + getResources().getString(R.string.available));
        } else {
            bill.setText(getResources().getString(R.string.bill1) + " " + getResources().getString(R.string.unavailable));
        }
        descriptionTxt.setText(productDetailsModel.getDesc());
        // Counts above 999 are shown in whole thousands by integer division: 1500 shows "1 K" and
        // 25999 shows "25 K". Up to 999 the exact count is shown.
        if (productDetailsModel.getView() > 999) {
            int thousands = productDetailsModel.getView() / 1000;
            views.setText(String.valueOf(thousands) + " K");
        } else {
            views.setText(String.valueOf(productDetailsModel.getView()));
        }

        // Logged-out visitors see the contact controls. A logged-in owner of the ad sees the owner
        // controls instead, and for any other logged-in user neither visibility is changed here,
        // so the layout's defaults stay.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            control.setVisibility(View.VISIBLE);
            controlUser.setVisibility(View.GONE);
        } else {
            if (SharedPrefManager.getInstance(this).getUser().getId() == productDetailsModel.getUser().getId()) {
                controlUser.setVisibility(View.VISIBLE);
                control.setVisibility(View.GONE);
            }
        }


        // Copied from the product; onMapReady reads the coordinates from the model itself.
        latitude = productDetailsModel.getLatitude();
        longitude = productDetailsModel.getLongitude();


        // Hides the similar-ads section when the reply brought no similar goods.
        if (productsArrayList.size() == 0) {
            adsTxtLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the indicator, sets its dot radius to 4 dp, and starts auto-advance: after a 3000 ms
     * delay and then every 3000 ms, the timer thread posts Update to the Handler. The Handler was
     * created on the UI thread, so the page change runs there.
     */
    private void initIndicator() {
        mCirclePageIndicator.setViewPager(mViewPager);
        final float density = getResources().getDisplayMetrics().density;
        mCirclePageIndicator.setRadius(4 * density);
        NUM_PAGES = mSliderModelArrayList.size();
        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps to the first page after the last; with three images the pages go 0, 1, 2
                // and then 0 again.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mViewPager.setCurrentItem(currentPage++, true);
            }
        };
        if (swipeTimer != null)
            swipeTimer.cancel();
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

        // Pager listener over indicator
        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any selected page, whether swiped by the user or set by the timer, is written
                // back into currentPage.
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The slider's timer lives as long as the screen.
        if (swipeTimer != null)
            swipeTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(productDetailsModel.getLatitude(), productDetailsModel.getLongitude()), 19.0f));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(productDetailsModel.getLatitude(), productDetailsModel.getLongitude()), 19.0f));

    }



}
