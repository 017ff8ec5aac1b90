/*
 * Builds the form for posting a product ad, blank for a new ad or filled from a
 * ProductDetailsModel.ProductBean when editing, and sends it as JSON through WebRequestOkHttp3: a
 * POST for a new ad, a PUT carrying the product id for an edit. Photos, camera shots and videos
 * come back through onActivityResult. Each one appends a thumbnail with its type to
 * bitmapArrayList and a Base64 string to imagesEncodedList at the same index, and both lists are
 * read together when the JSON is built. Category and subcategory come from ChooseActivity, and the
 * category's type shows or hides the gold-only fields for caliber, grams and price mode. A
 * GoogleApiClient with the location API puts the device's last fix into latitude and longitude,
 * and the map's idle camera centre then replaces them with the point that is sent. onClick handles
 * every tap, checkText validates before sending, and onCallBackResult returns to MainActivity when
 * the server reports success.
 */
package com.NorlaVo.GoldStore.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.NorlaVo.GoldStore.Activity.ChooseActivity;
import com.NorlaVo.GoldStore.Adapter.ImagesAdapter;
import com.NorlaVo.GoldStore.MainActivity;
import com.NorlaVo.GoldStore.Model.ImageModel;
import com.NorlaVo.GoldStore.Model.ProductDetailsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.Web.WebRequestOkHttp3;
import com.NorlaVo.GoldStore.utilities.ActivityHelper;
import com.NorlaVo.GoldStore.utilities.BaseFragment;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.views.MyButton;
import com.NorlaVo.GoldStore.views.MyEditText;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor takes arguments, which the ValidFragment lint check reports; this
 * annotation silences that check for the class.
 */
@SuppressLint("ValidFragment")
public class AddAdsFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Folder under the external storage root that saveVideoToInternalStorage copies videos into,
     * naming each copy by the current time in milliseconds plus ".mp4".
     */
    private static final String VIDEO_DIRECTORY = "/demonuts";

    /**
     * Inflated once in onCreateView; every view lookup in init goes through it, so init must run
     * after inflation.
     */
    View mRootView;

    MyButton addAds_btn;
    CardView add_photo;
    /**
     * c18 to c24 are the caliber choices: a tap highlights the chosen one, resets the other three,
     * and stores its number as a string in caliber.
     */
    MyTextView c18, c21, c22, c24, allow_message, allow_vedio, allow_repost, allow_pin;
    /**
     * workmanship is only read when price_statuse is "2", and finalPrice when it is "1" or when
     * the type is not gold; noOfGrams is only sent for gold.
     */
    MyEditText noOfGrams, workmanship, phone, finalPrice, name, descrption;

    /**
     * Tick images that mirror the four feature flags: each is VISIBLE while its flag is true and
     * GONE otherwise.
     */
    ImageView img_chat, img_Video, img_repost, img_pin;
    /**
     * Gold-only sections, shown only when type is 1, both after a category pick and when an ad is
     * loaded for editing.
     */
    LinearLayout gramGroub, ciberGroup, priceGroup;
    /**
     * Clicks on these set isHasBill with billChecked, or price_statuse with priceChecked; the
     * checked state itself is not read when validating.
     */
    RadioButton withBill, withOutBill, fixedPrice, changedPrice;

    /**
     * Each card toggles one of isHasMsg, isHasvideo, isHasRepost or isPined and the matching tick
     * image.
     */
    CardView cardChat, cardVideo, cardRepost, cardPin;

    /**
     * Tapping categoryTxt or subCategoryTxt opens ChooseActivity, and the chosen name comes back
     * into the same text view.
     */
    MyTextView categoryTxt, subCategoryTxt , priceHint;


    ArrayList<String> mArrayCategory = new ArrayList<>();
    ArrayList<String> mArraysubcategory = new ArrayList<>();

    Spinner spinnerCategory, spinner_subcategory;
    /**
     * An id of 0 means nothing chosen yet: checkText rejects 0, and the subcategory picker will
     * not open while categoryId is 0. A type of 1 marks gold; any other value takes the
     * plain-price path.
     */
    int categoryId = 0, type = 0, subcategoryId = 0;
    String category, subCategory;
    /**
     * billChecked and priceChecked record that the user made a choice at all, separate from the
     * value chosen; checkText requires billChecked, and priceChecked too for gold.
     */
    Boolean isHasBill = false, isHasMsg = false, isHasvideo = false, isHasRepost = false, isPined = false, billChecked = false, priceChecked = false, isFromEditProduct = false;
    /**
     * "1" is the fixed-price mode, which sends finalPrice as price; "2" is the changed-price mode,
     * which sends workmanship as money. It starts at "1".
     */
    String price_statuse = "1";
    /**
     * Empty until a caliber is picked or loaded; checkText rejects an empty caliber for gold ads.
     */
    String caliber = "";

    /**
     * Holds a thumbnail and a type per media item: 1 for a photo and 2 for a video thumbnail. It
     * is handed to ImagesAdapter, and notifyDataSetChanged follows each add.
     */
    ArrayList<ImageModel> bitmapArrayList = new ArrayList<>();

    /**
     * bitmapImage holds the last picked or captured photo; bitmap2 is written only by the download
     * thread in fillDataFromEdit.
     */
    Bitmap bitmapImage = null, bitmap2, msImage;
    Uri bitmapVideo = null, video;
    /**
     * Base64 text of each media item. Entry i belongs to bitmapArrayList entry i, because
     * addProduct and updateProduct pair imagesEncodedList.get(i) with
     * bitmapArrayList.get(i).getType(), so every add and remove must touch both lists at the same
     * index.
     */
    public JSONArray imagesEncodedList = new JSONArray();
    ImagesAdapter imageAdapter;
    RecyclerView imageRecycle;
    /**
     * Position saved with the ad being edited, used only to centre the map in edit mode; the
     * coordinates sent are latitude and longitude.
     */
    double lat, lon;

    /**
     * Receives whether the screen edits an existing ad, and the ad itself. model is only read when
     * isFromEditProduct is true, by fillDataFromEdit and updateProduct, so a new ad can pass null.
     */
    @SuppressLint("ValidFragment")
    public AddAdsFragment(Boolean isFromEditProduct, ProductDetailsModel.ProductBean model) {
        this.isFromEditProduct = isFromEditProduct;
        this.model = model;
    }

    /**
     * Set in onMapReady and null until then; displayLocation(false) moves its camera, so it
     * depends on the map already being ready.
     */
    private GoogleMap mMap;
    /**
     * The coordinates that are submitted, written by the last location fix, by a map tap, and by
     * every camera idle event; both start at 0 until one of these happens.
     */
    double latitude;
    double longitude;

    ProductDetailsModel.ProductBean model;

    /***************************load permission****************************/

    GoogleApiClient mGoogleApiClient;
    /**
     * 7000 marks the runtime permission request handled in onRequestPermissionsResult; 7001 is
     * passed to the Play services error dialog.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 7000;
    private static final int PLAY_SERVICE_RES_REQUEST = 7001;

    /**
     * Replaced by createLocationRequest once permission and Play services are confirmed;
     * startLocationUpdate passes whichever instance is current.
     */
    private LocationRequest mLocationRequest = new LocationRequest();

    /**
     * Intervals are in milliseconds and DISPLACEMENT in metres, so updates come about once a
     * second, but only after the device moves 10 m.
     */
    private static int UPDATE_INTERVAL = 1000;
    private static int FATEST_INTERVAL = 1000;
    private static int DISPLACEMENT = 10;
    /**
     * Static, so the last fix is shared by every instance of this fragment; it is set by
     * getLastLocation in displayLocation and by onLocationChanged.
     */
    public static Location mLastLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_add_ads, container, false);

        // The client must exist before init runs, because enableLoc inside init passes
        // mGoogleApiClient to the settings check.
        buildGoogleApiClint();

        init();
        return mRootView;
    }

    /**
     * Binds every view, routes each clickable view to onClick, sets up the horizontal media list,
     * starts location setup and the settings check, and last fills the form when editing.
     */
    private void init() {

        // getMapAsync reports back later through onMapReady, which reads lat and lon; in edit mode
        // fillDataFromEdit sets those at the end of init.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        priceHint = (MyTextView) mRootView.findViewById(R.id.priceHint);
        allow_message = (MyTextView) mRootView.findViewById(R.id.allow_message);
        allow_message.setGravity(Gravity.CENTER);
        allow_vedio = (MyTextView) mRootView.findViewById(R.id.allow_vedio);
        allow_vedio.setGravity(Gravity.CENTER);
        allow_repost = (MyTextView) mRootView.findViewById(R.id.allow_repost);
        allow_repost.setGravity(Gravity.CENTER);
        allow_pin = (MyTextView) mRootView.findViewById(R.id.allow_pin);
        allow_pin.setGravity(Gravity.CENTER);

        gramGroub = (LinearLayout) mRootView.findViewById(R.id.gramGroup);
        ciberGroup = (LinearLayout) mRootView.findViewById(R.id.ciberGroup);
        priceGroup = (LinearLayout) mRootView.findViewById(R.id.priceGroub);

        //calibers
        c18 = (MyTextView) mRootView.findViewById(R.id.c18);
        c21 = (MyTextView) mRootView.findViewById(R.id.c21);
        c22 = (MyTextView) mRootView.findViewById(R.id.c22);
        c24 = (MyTextView) mRootView.findViewById(R.id.c24);
        //edittext
        noOfGrams = (MyEditText) mRootView.findViewById(R.id.noOfGrams);
        workmanship = (MyEditText) mRootView.findViewById(R.id.workmanship);
        phone = (MyEditText) mRootView.findViewById(R.id.phone);
        finalPrice = (MyEditText) mRootView.findViewById(R.id.finalPrice);

        //buttons
        addAds_btn = (MyButton) mRootView.findViewById(R.id.addAds_btn);

        //RadioButtons
        withBill = (RadioButton) mRootView.findViewById(R.id.withBill);
        withOutBill = (RadioButton) mRootView.findViewById(R.id.withOutBill);
        fixedPrice = (RadioButton) mRootView.findViewById(R.id.fixedPrice);
        changedPrice = (RadioButton) mRootView.findViewById(R.id.changedPrice);

        //add with features cards
        cardChat = (CardView) mRootView.findViewById(R.id.cardChat);
        cardVideo = (CardView) mRootView.findViewById(R.id.cardVideo);
        cardRepost = (CardView) mRootView.findViewById(R.id.cardRepost);
        cardPin = (CardView) mRootView.findViewById(R.id.cardPin);

        //imageViews
        img_pin = (ImageView) mRootView.findViewById(R.id.img_pin);
        img_repost = (ImageView) mRootView.findViewById(R.id.img_repost);
        img_Video = (ImageView) mRootView.findViewById(R.id.img_Video);
        img_chat = (ImageView) mRootView.findViewById(R.id.img_chat);
        add_photo = (CardView) mRootView.findViewById(R.id.add_photo);

        add_photo.setOnClickListener(this);
        cardChat.setOnClickListener(this);
        cardVideo.setOnClickListener(this);
        cardPin.setOnClickListener(this);
        cardRepost.setOnClickListener(this);
        c18.setOnClickListener(this);
        c21.setOnClickListener(this);
        c22.setOnClickListener(this);
        c24.setOnClickListener(this);
        withBill.setOnClickListener(this);
        withOutBill.setOnClickListener(this);
        fixedPrice.setOnClickListener(this);
        changedPrice.setOnClickListener(this);
        addAds_btn.setOnClickListener(this);

        categoryTxt = (MyTextView) mRootView.findViewById(R.id.categoryTxt);
        categoryTxt.setOnClickListener(this);
        subCategoryTxt = (MyTextView) mRootView.findViewById(R.id.subCategoryTxt);
        subCategoryTxt.setOnClickListener(this);

        name = (MyEditText) mRootView.findViewById(R.id.name);
        descrption = (MyEditText) mRootView.findViewById(R.id.description);

        // The description text is aligned right for Arabic and left for every other language.
        if (ResourceUtil.getCurrentLanguage(getActivity()).equals("ar")) {
            descrption.setGravity(Gravity.RIGHT);
        } else {
            descrption.setGravity(Gravity.LEFT);
        }

        imageRecycle = (RecyclerView) mRootView.findViewById(R.id.imageRecycle);
        imageRecycle.setHasFixedSize(true);
        // The media list scrolls sideways; the adapter also gets this fragment as its third
        // argument.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        imageRecycle.setLayoutManager(mLayoutManager);
        imageAdapter = new ImagesAdapter(bitmapArrayList, getActivity(), this);
        imageRecycle.setAdapter(imageAdapter);

        // setUpLocation either requests the permissions or reads the current fix; enableLoc then
        // asks Play services whether location settings fit, and a settings dialog, if one is
        // shown, reports back with request code 100.
        setUpLocation();
        enableLoc();

        // Only edit mode fills the form; a new ad starts with every field empty and every flag
        // false.
        if (isFromEditProduct) {
            fillDataFromEdit();
        }
    }

    /**
     * Loads an existing ad into the form. It starts a background thread that downloads each saved
     * image, then sets every field, radio button, caliber and feature flag from model on the
     * calling thread, so the fields are filled before the images arrive.
     */
    private void fillDataFromEdit() {
        addAds_btn.setText(getResources().getString(R.string.edit));

        // The downloads run off the main thread because Android throws
        // NetworkOnMainThreadException for network access on it; only the adapter refresh is
        // posted back to the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options bmOptions;
                    bmOptions = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of 4 for the default ARGB_8888, so
                    // a 1000 x 1000 image takes about 2 MB instead of 4 MB.
                    bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                    for (int i = 0; i < model.getImages().size(); i++) {
                        URL newurl = new URL(model.getImages().get(i).getImage());
                        InputStream imageStream = newurl.openConnection().getInputStream();
                        bitmap2 = BitmapFactory.decodeStream(imageStream, null, bmOptions);
                        imageStream.close();
                        // The saved img_type string is parsed to an int, so a stored video
                        // thumbnail keeps type 2 and is removed with the others when video is
                        // switched off.
                        bitmapArrayList.add(new ImageModel(bitmap2, Integer.valueOf(model.getImages().get(i).getImg_type())));
                        // The downloaded bitmap is encoded back into imagesEncodedList, so the
                        // PUT's media array carries the existing images along with any new ones,
                        // in the same order as bitmapArrayList.
                        imagesEncodedList.put(encodeImage(bitmap2));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh adapter is built and attached after each image, on the
                                // UI thread, since RecyclerView may only be touched there.
                                imageAdapter = new ImagesAdapter(bitmapArrayList, getActivity(), AddAdsFragment.this);
                                imageRecycle.setAdapter(imageAdapter);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a network error or a non-numeric img_type,
                    // ends the loop; images already added stay in both lists.
                    e.printStackTrace();
                }
            }
        });
        t.start();

        // Copying the saved ids means checkText passes without reopening the pickers; type arrives
        // as a string and is parsed, and Integer.parseInt throws on non-numeric text.
        categoryTxt.setText(model.getCategory());
        categoryId = model.getCategory_id();
        subCategoryTxt.setText(model.getSub_category());
        subcategoryId = model.getSubcategory_id();
        type = Integer.parseInt(model.getType());
        price_statuse = model.getPrice_statuse();

        // Gold with price mode "1" shows every gold section and the saved price. Mode "2" checks
        // changedPrice and hides the price field, the price section and the caliber section again.
        if (this.type == 1) {
            priceGroup.setVisibility(View.VISIBLE);
            ciberGroup.setVisibility(View.VISIBLE);
            gramGroub.setVisibility(View.VISIBLE);
            priceHint.setVisibility(View.VISIBLE);
            finalPrice.setVisibility(View.VISIBLE);
            if (model.getPrice_statuse().equals("1")) {
                fixedPrice.setChecked(true);
                priceChecked = true;
                finalPrice.setText(String.valueOf(model.getPrice()));
            } else {
                changedPrice.setChecked(true);
                priceChecked = true;
                finalPrice.setVisibility(View.GONE);
                priceGroup.setVisibility(View.GONE);
                ciberGroup.setVisibility(View.GONE);
            }
        } else {
            // A non-gold ad hides the gold sections; finalPrice is hidden only when the saved
            // price mode is "2".
            priceGroup.setVisibility(View.GONE);
            ciberGroup.setVisibility(View.GONE);
            gramGroub.setVisibility(View.GONE);
            priceHint.setVisibility(View.GONE);
            if (price_statuse.equals("2")) {
                finalPrice.setVisibility(View.GONE);
            }
        }

        name.setText(model.getName());
        descrption.setText(model.getDesc());
        // Both branches set billChecked, so a loaded ad passes the bill check whichever way it was
        // saved.
        if (model.isHas_bill()) {
            withBill.setChecked(true);
            billChecked = true;
            isHasBill = true;
        } else {
            withOutBill.setChecked(true);
            billChecked = true;
            isHasBill = false;
        }

        if (!String.valueOf(model.getPrice()).equals(null))
            finalPrice.setText(String.valueOf(model.getPrice()));
        // Caliber 0 means none was saved. Only 18, 21, 22 and 24 highlight a button and set
        // caliber; any other value leaves caliber empty, and checkText then asks for one on a gold
        // ad.
        if (model.getCaliber() != 0) {
            if (model.getCaliber() == 18) {
                c18.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                caliber = "18";
            } else if (model.getCaliber() == 21) {
                c21.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                caliber = "21";
            } else if (model.getCaliber() == 22) {
                c22.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                caliber = "22";
            } else if (model.getCaliber() == 24) {
                c24.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                caliber = "24";
            }
        }
        // A gram value of 0 hides the grams field instead of showing "0".
        if (model.getGram() != 0) {
            noOfGrams.setText(String.valueOf(model.getGram()));
        } else
            noOfGrams.setVisibility(View.GONE);
        if (model.getMoney() != 0) {
            workmanship.setText(String.valueOf(model.getMoney()));
        }
        phone.setText(model.getPhone());
        // Flags are only switched on here; a false value keeps the default false and the tick
        // image keeps its layout visibility.
        if (model.isAllow_msg()) {
            img_chat.setVisibility(View.VISIBLE);
            isHasMsg = true;
        }
        if (model.isIs_pinned()) {
            img_pin.setVisibility(View.VISIBLE);
            isPined = true;
        }
        if (model.isIs_repost()) {
            img_repost.setVisibility(View.VISIBLE);
            isHasRepost = true;
        }
        if (model.isHas_video()) {
            img_Video.setVisibility(View.VISIBLE);
            isHasvideo = true;
        }

        // These only centre the map in onMapReady; the coordinates sent still come from latitude
        // and longitude.
        this.lat = model.getLatitude();
        this.lon = model.getLongitude();
    }

    /**
     * Builds the JSON for a new ad from the form and the media lists and POSTs it. For example,
     * two photos and one video give media entries with img_type 1, 1 and 2, each holding its
     * Base64 text under "base".
     */
    private void addProduct() {
        JSONObject postParams = new JSONObject();
        JSONArray media = new JSONArray();

        try {
            // The loop runs over imagesEncodedList and reads bitmapArrayList at the same index,
            // which relies on both lists having the same length and order.
            for (int i = 0; i < imagesEncodedList.length(); i++) {
                JSONObject imageObj = new JSONObject();

                imageObj.put("base", imagesEncodedList.get(i));
                imageObj.put("img_type", bitmapArrayList.get(i).getType());
                media.put(imageObj);
            }
            postParams.put("media", media);

            postParams.put("category_id", categoryId);
            postParams.put("sub_category_id", subcategoryId);
            postParams.put("name", name.getText().toString());
            postParams.put("desc", descrption.getText().toString());
            // Flags go out as JSON booleans, while ids and type go out as numbers.
            postParams.put("bill", isHasBill);
            postParams.put("type", type);

            // price_statuse is sent for every type. Gold adds either price (mode "1") or money
            // (mode "2"), plus grams and caliber as strings; other types send only price.
            postParams.put("price_statuse", price_statuse);
            if (type == 1) {//gold
                if (price_statuse.equals("1")) { //fixed price
                    // Parsed with Double.valueOf, as updateProduct does, so "1500.5" is accepted.
                    postParams.put("price", Double.valueOf(finalPrice.getText().toString()));
                } else {//changed price
                    // money is sent as the raw field text, a string, not a number.
                    postParams.put("money", workmanship.getText().toString());
                }
                postParams.put("gram", noOfGrams.getText().toString());
                postParams.put("caliber", caliber);
            } else {//other
                // checkText has already made sure finalPrice is not empty before this runs;
                // Double.valueOf still throws NumberFormatException on text that is not a number.
                postParams.put("price", Double.valueOf(finalPrice.getText().toString()));
            }
            // latitude and longitude hold the last camera centre, map tap or fix, not the lat and
            // lon loaded for editing.
            postParams.put("latitude", latitude);
            postParams.put("longitude", longitude);
            postParams.put("phone", phone.getText().toString());
            postParams.put("msg", isHasMsg);
            postParams.put("repost", isHasRepost);
            postParams.put("video", isHasvideo);
            postParams.put("pinned", isPined);


        } catch (JSONException e) {
            // A JSON error is only printed; the request below is still sent with whatever fields
            // were put before it.
            e.printStackTrace();
        }

        // The whole object is serialised once into a UTF-8 JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams.toString());

        // The request is tagged Products, the tag onCallBackResult checks before acting on a
        // reply.
        new WebRequestOkHttp3(this, "https://ads-backend.example/api/product", body, ActivityHelper.Tags.Products, ActivityHelper.RequestType.Post);
    }

    /**
     * Builds the same JSON body as addProduct, field for field, but sends it as a PUT to the path
     * ending in the edited product's id.
     */
    private void updateProduct() {
        JSONObject postParams = new JSONObject();
        JSONArray media = new JSONArray();

        try {
            for (int i = 0; i < imagesEncodedList.length(); i++) {
                JSONObject imageObj = new JSONObject();

                imageObj.put("base", imagesEncodedList.get(i));
                imageObj.put("img_type", bitmapArrayList.get(i).getType());
                media.put(imageObj);
            }
            postParams.put("media", media);

            postParams.put("category_id", categoryId);
            postParams.put("sub_category_id", subcategoryId);
            postParams.put("name", name.getText().toString());
            postParams.put("desc", descrption.getText().toString());
            postParams.put("bill", isHasBill);
            postParams.put("type", type);

            postParams.put("price_statuse", price_statuse);
            if (type == 1) {//gold
                if (price_statuse.equals("1")) { //fixed price
                    postParams.put("price", Double.valueOf(finalPrice.getText().toString()));
                } else {//changed price
                    postParams.put("money", workmanship.getText().toString());
                }
                postParams.put("gram", noOfGrams.getText().toString());
                postParams.put("caliber", caliber);
            } else {//other
                postParams.put("price", Double.valueOf(finalPrice.getText().toString()));
            }
            postParams.put("latitude", latitude);
            postParams.put("longitude", longitude);
            postParams.put("phone", phone.getText().toString());
            postParams.put("msg", isHasMsg);
            postParams.put("repost", isHasRepost);
            postParams.put("video", isHasvideo);
            postParams.put("pinned", isPined);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body_update = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams.toString());

        // model.getId() selects the ad to replace; model is set here only because this method is
        // reached in edit mode.
        new WebRequestOkHttp3(this, "https://ads-backend.example/api/products/" + model.getId(), body_update, ActivityHelper.Tags.Products, ActivityHelper.RequestType.Put);
    }

    /**
     * Handles the server reply on the UI thread, since it shows a Toast and starts an activity. A
     * null reply or another tag is ignored; when status is false nothing happens. On success it
     * shows the server message, opens MainActivity, and finishes the host activity.
     */
    @Override
    public void onCallBackResult(final JSONObject model, final ActivityHelper.Tags tag) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (model == null) {
                        return;
                    }

                    if (tag == ActivityHelper.Tags.Products) {
                        // Missing keys fall back to status false and an empty message, so a reply
                        // without status is treated as failure.
                        boolean status = model.has("status") ? model.getBoolean("status") : false;
                        JSONObject data = model.has("data") ? model.getJSONObject("data") : new JSONObject("{}");
                        String message = model.has("message") ? model.getString("message") : "";

                        if (status) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Routes each result by request code: 88 category, 99 subcategory, 100 location settings
     * dialog, 200 and 250 video picks, 222 camera, and 1 gallery photos. The whole body sits in
     * one try, so any exception is printed and items added before it stay in the lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);

            Uri uri = intent.getData();
            ClipData myClip = intent.getClipData();
            ArrayList<Uri> listOfUri = new ArrayList<Uri>();
            // Category result from ChooseActivity, started from onClick with code 88.
            if (requestCode == 88) {
                // A different category clears the subcategory, since it was chosen under the old
                // one; picking the same category again keeps it.
                if (categoryId != intent.getIntExtra("categoryId", 0)) {
                    subCategoryTxt.setText(getResources().getString(R.string.choose_subcategory));
                    subcategoryId = 0;
                }
                categoryTxt.setText(intent.getStringExtra("categoryname"));
                categoryId = intent.getIntExtra("categoryId", 0);

                // type comes with the category and defaults to 0, a non-gold type, when the extra
                // is missing.
                type = intent.getIntExtra("type", 0);
                if (type == 1) {
                    priceGroup.setVisibility(View.VISIBLE);
                    ciberGroup.setVisibility(View.VISIBLE);
                    gramGroub.setVisibility(View.VISIBLE);
                    priceHint.setVisibility(View.VISIBLE);
                    finalPrice.setVisibility(View.VISIBLE);
                } else {
                    priceGroup.setVisibility(View.GONE);
                    ciberGroup.setVisibility(View.GONE);
                    gramGroub.setVisibility(View.GONE);
                    priceHint.setVisibility(View.GONE);
                    // price_statuse "2", the gold changed-price mode, hid finalPrice; every other
                    // type needs it.
                    if (price_statuse.equals("2")) {
                        finalPrice.setVisibility(View.VISIBLE);
                    }
                }
            } else if (requestCode == 99) {
                // Subcategory result for code 99; the id defaults to 0, which checkText treats as
                // not chosen.
                subCategoryTxt.setText(intent.getStringExtra("subcategoryName"));
                subcategoryId = intent.getIntExtra("subcategoryId", 0);
            } else if (requestCode == 100) {
                // Code 100 comes from the resolution dialog that enableLoc starts. RESULT_OK reads
                // a fix; edit mode passes false so the map recentres without replacing the
                // coordinates.
                if (resultCode == Activity.RESULT_OK) {
                    if (isFromEditProduct) {
                        displayLocation(false);
                    } else {
                        displayLocation(true);
                    }
                }
            } else if (requestCode == 200) {// take video from gallary
                if (intent != null) {
                    Uri selectedImageUri = intent.getData();
                    // getPath returns the MediaStore DATA path; a null path makes new File throw,
                    // which ends this branch in the outer catch.
                    String selectedPath = getPath(selectedImageUri);// path of the video

                    File file = new File(selectedPath);
                    // Size in KiB, checked against 1024 * 5 = 5120 KiB. A 6,000,000-byte video
                    // gives 5859 and is refused; a 4,000,000-byte one gives 3906 and is accepted.
                    long size = file.length() / 1024;
                    String file_size = String.valueOf(size);

                    if (Integer.parseInt(file_size) > 1024 * 5) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.video_loading_faild), Toast.LENGTH_SHORT).show();
                    } else {


                        String[] filePathColumn = {MediaStore.Video.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Video.Media.DURATION};

                        // managedQuery leaves the cursor's lifetime to the activity, so it is not
                        // closed here.
                        Cursor cursor = getActivity().managedQuery(selectedImageUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int coloumIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

                        String filePath = cursor.getString(coloumIndex);
                        Log.d("File Name:", filePath);

                        // The thumbnail is built from the file path, not the content URI, and is
                        // only used for the list.
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath,
                                MediaStore.Video.Thumbnails.MINI_KIND);


                        // Type 2 tags this entry as a video, so switching the video card off
                        // removes it.
                        bitmapArrayList.add(new ImageModel(thumb, 2));

                        imageAdapter.notifyDataSetChanged();

                        InputStream iStream = null;
                        try {
                            // The full video bytes are read through the content resolver from the
                            // picked URI, not from the file path above.
                            iStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        // The file is copied in 480-byte chunks; a 5 MiB video takes about 10,923
                        // reads.
                        byte[] buffer = new byte[480];
                        int len;

                        try {
                            while ((len = iStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                            iStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        System.out.println("converted!");
                        // Base64 grows the data by a third, so a 5 MiB video becomes about 7
                        // million characters. DEFAULT also inserts line breaks, and trim only
                        // removes the outer ones; the newline-stripped copy goes to the log only.
                        String vedioString = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
                        Log.d("VideoData**>  ", vedioString);
                        vedioString = vedioString.trim();
                        Log.d("VideoData**>  ", vedioString.replaceAll("\n", ""));
                        // Added after the thumbnail, so the video's text lands at the same index
                        // as its type 2 entry.
                        imagesEncodedList.put(vedioString);

                    }
                }
            } else if (requestCode == 250) {

                // Same flow as code 200, but the path is read with a query whose cursor is closed
                // here, and nothing is added when that path is null.
                Uri selectedImageUri = intent.getData();
                String selectedPath = getPath(selectedImageUri);// path of the video

                File file = new File(selectedPath);
                long size = file.length() / 1024;
                String file_size = String.valueOf(size);

                if (Integer.parseInt(file_size) > 1024 * 5) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.video_loading_faild), Toast.LENGTH_SHORT).show();
                } else {
                    String selectedImagePath = null;
                    // MEDIA GALLERY
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();
                    // With no DATA path there is nothing to build a thumbnail from, so neither
                    // list grows.
                    if (selectedImagePath != null) {
                        try {
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(selectedImagePath,
                                    MediaStore.Video.Thumbnails.MINI_KIND);
                            bitmapArrayList.add(new ImageModel(thumb, 2));
                            imageAdapter.notifyDataSetChanged();
                            InputStream iStream = null;
                            try {
                                iStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                            byte[] buffer = new byte[480];
                            int len;

                            try {
                                while ((len = iStream.read(buffer)) != -1) {
                                    byteBuffer.write(buffer, 0, len);
                                }
                                iStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            System.out.println("converted!");
                            String vedioString = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
                            Log.d("VideoData**>  ", vedioString);
                            vedioString = vedioString.trim();
                            Log.d("VideoData**>  ", vedioString.replaceAll("\n", ""));
                            imagesEncodedList.put(vedioString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            } else if (requestCode == 222) {// CAMERRA



                // "data" is the small preview bitmap the camera returns in the extras. It is
                // stored as a type 1 image after the same 5120 KiB size check on the file at the
                // result URI, when the camera gives one.
                if (intent.getExtras().get("data") != null) {
                    // intent.getData() was read into uri at the top; without one the size counts
                    // as 0 and the check passes.
                    String videoUri = uri == null ? null : getPath(uri); // path of the video
                    long size = videoUri == null ? 0 : new File(videoUri).length() / 1024;
                    String file_size = String.valueOf(size);
                    if (Integer.parseInt(file_size) > 1024 * 5) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.video_loading_faild), Toast.LENGTH_SHORT).show();
                    } else {

                        // The extras bitmap is stored as a type 1 photo and encoded like gallery
                        // images.
                        bitmapImage = (Bitmap) intent.getExtras().get("data");
                        bitmapArrayList.add(new ImageModel(bitmapImage, 1));

                        imagesEncodedList.put(encodeImage(bitmapImage));
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && intent != null) {
                if (myClip == null) {
                    bitmapImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    bitmapArrayList.add(new ImageModel(bitmapImage, 1));
                    imagesEncodedList.put(encodeImage(bitmapImage));
                    imageAdapter.notifyDataSetChanged();
                } else {
                    // All URIs are collected first, then each one is decoded and added to both
                    // lists in pick order.
                    for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                        ClipData.Item item = intent.getClipData().getItemAt(i);
                        Uri itemUri = item.getUri();
                        listOfUri.add(itemUri);
                    }
                    for (int i = 0; i < listOfUri.size(); i++) {
                        // getBitmap decodes the image at full size, so large photos are encoded at
                        // their full resolution.
                        bitmapImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), listOfUri.get(i));
                        bitmapArrayList.add(new ImageModel(bitmapImage, 1));
                        imagesEncodedList.put(encodeImage(bitmapImage));
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Copies the file at filePath into the VIDEO_DIRECTORY folder on external storage under a
     * millisecond timestamp name, using a 1 KiB buffer. A missing source file is only logged, and
     * any error is printed.
     */
    private void saveVideoToInternalStorage(String filePath) {
        try {
            File newfile;

            try {
                File currentFile = new File(filePath);
                File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + VIDEO_DIRECTORY);
                newfile = new File(wallpaperDirectory, Calendar.getInstance()
                        .getTimeInMillis() + ".mp4");

                // The folder is created before the output stream opens, since FileOutputStream
                // does not create parent folders.
                if (!wallpaperDirectory.exists()) {
                    wallpaperDirectory.mkdirs();
                }

                if (currentFile.exists()) {

                    InputStream in = new FileInputStream(currentFile);
                    OutputStream out = new FileOutputStream(newfile);

                    // Copy the bits from instream to outstream
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file, so the loop stops there; the streams are
                    // closed only after a full copy.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    Log.v("vii", "Video file saved successfully.");

                } else {
                    Log.v("vii", "Video saving failed. Source file missing.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the DATA column of the first row the content resolver gives for uri, or null when
     * the resolver returns no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }


    /**
     * Checks the form in a fixed order and stops at the first failure with a toast naming it:
     * media, category, subcategory, name, description, bill, then for gold the price mode,
     * caliber, grams and workmanship or final price, and for other types the final price. For
     * example, a gold ad in mode "2" with an empty workmanship returns false with
     * r_enter_workmanship.
     */
    private boolean checkText() {
        if (withBill.isChecked()) {
        }
        if (imagesEncodedList.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.r_product_image), Toast.LENGTH_SHORT).show();

            return false;
        } else if (categoryId == 0) {
            Toast.makeText(getActivity(), getString(R.string.r_choose_categoty), Toast.LENGTH_SHORT).show();

            return false;
        } else if (subcategoryId == 0) {
            Toast.makeText(getActivity(), getString(R.string.r_choose_subCategoty), Toast.LENGTH_SHORT).show();

            return false;
        } else if (name.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.r_product_name), Toast.LENGTH_SHORT).show();

            return false;
        } else if (descrption.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.r_enter_description), Toast.LENGTH_SHORT).show();

            return false;
        } else if (!billChecked) {
            Toast.makeText(getActivity(), getString(R.string.r_choose_bill), Toast.LENGTH_SHORT).show();

            return false;
        } else if (type == 1) {
            if (!priceChecked) {
                Toast.makeText(getActivity(), getString(R.string.r_choose_price), Toast.LENGTH_SHORT).show();

                return false;
            } else if (this.caliber.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.r_choose_caliber), Toast.LENGTH_SHORT).show();

                return false;
            } else if (noOfGrams.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.r_enter_gram), Toast.LENGTH_SHORT).show();

                return false;
            } else {
                if (price_statuse.equals("2")) {
                    if (workmanship.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.r_enter_workmanship), Toast.LENGTH_SHORT).show();

                        return false;
                    }
                } else {
                    if (finalPrice.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.r_final_price), Toast.LENGTH_SHORT).show();

                        return false;
                    }
                }
            }
        } else if (finalPrice.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.r_final_price), Toast.LENGTH_SHORT).show();

            return false;
        }
        // Phone is checked last, and only once every earlier check has passed.
        if (phone.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.r_mobile), Toast.LENGTH_SHORT).show();

            return false;
        }
        return true;
    }


    /**
     * Every clickable view set up in init is handled by this one switch on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardChat:
                // Each feature card flips its flag and shows or hides the matching tick image.
                isHasMsg = !isHasMsg;

                if (isHasMsg) {
                    img_chat.setVisibility(View.VISIBLE);
                } else {
                    img_chat.setVisibility(View.GONE);
                }
                break;

            case R.id.cardVideo:
                isHasvideo = !isHasvideo;

                if (isHasvideo) {
                    img_Video.setVisibility(View.VISIBLE);
                } else {
                    img_Video.setVisibility(View.GONE);
                    // Type 2 entries are the video thumbnails added from the video pick results;
                    // each goes with its video's data at the same index.
                    for (int i = bitmapArrayList.size() - 1; i >= 0; i--) {
                        if (bitmapArrayList.get(i).getType() == 2) {
                            bitmapArrayList.remove(i);
                            // JSONArray.remove(int) exists from API level 19.
                            imagesEncodedList.remove(i);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case R.id.cardRepost:
                isHasRepost = !isHasRepost;

                if (isHasRepost) {
                    img_repost.setVisibility(View.VISIBLE);
                } else {
                    img_repost.setVisibility(View.GONE);
                }
                break;

            case R.id.cardPin:
                isPined = !isPined;

                if (isPined) {
                    img_pin.setVisibility(View.VISIBLE);
                } else {
                    img_pin.setVisibility(View.GONE);
                }
                break;

            case R.id.add_photo:

                // Whether video is enabled is passed on, so the picker knows if videos may be
                // chosen.
                if (isHasvideo) {
                    showgallaryForMulti(true);
                } else {
                    showgallaryForMulti(false);
                }

                break;

            case R.id.c18:
                // Only one caliber is highlighted at a time; the other three are reset to the
                // plain border.
                c18.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                c21.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c22.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c24.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                caliber = "18";
                break;

            case R.id.c21:
                c18.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c21.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                c22.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c24.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                caliber = "21";
                break;

            case R.id.c22:
                c18.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c21.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c22.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                c24.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                caliber = "22";
                break;

            case R.id.c24:
                c18.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c21.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c22.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round));
                c24.setBackground(getResources().getDrawable(R.drawable.edit_text_boarder_round_moca));
                caliber = "24";
                break;

            case R.id.withBill:
                // Both bill buttons set billChecked, which checkText needs; isHasBill holds the
                // choice.
                isHasBill = true;
                billChecked = true;
                break;

            case R.id.withOutBill:
                isHasBill = false;
                billChecked = true;
                break;

            case R.id.fixedPrice:
                // Fixed price hides and clears workmanship so no old money value stays, shows
                // finalPrice, and sets mode "1".
                workmanship.setVisibility(View.GONE);
                workmanship.setText("");
                finalPrice.setVisibility(View.VISIBLE);

                price_statuse = "1";

                priceChecked = true;
                break;

            case R.id.changedPrice:
                // Changed price shows workmanship, hides and clears finalPrice, and sets mode "2".
                workmanship.setVisibility(View.VISIBLE);
                price_statuse = "2";
                finalPrice.setVisibility(View.GONE);
                finalPrice.setText("");
                priceChecked = true;
                break;

            case R.id.addAds_btn:
                // Validation runs first in both modes; only a passing form is sent, by PUT when
                // editing and by POST otherwise.
                if (isFromEditProduct) {
                    if (checkText()) {
                        updateProduct();
                    }
                } else {
                    if (checkText()) {
                        addProduct();
                    }
                }
                break;

            case R.id.categoryTxt:
                // Opens the chooser in category mode; the answer returns to onActivityResult with
                // code 88.
                startActivityForResult(new Intent(getActivity(), ChooseActivity.class).putExtra("isFromCategory", true), 88);
                break;

            case R.id.subCategoryTxt:
                // The subcategory list depends on the category, so categoryId is sent along, and
                // the picker stays closed until one is chosen.
                if (categoryId != 0) {
                    startActivityForResult(new Intent(getActivity(), ChooseActivity.class).putExtra("isFromSubCategory", true).putExtra("categoryId", categoryId), 99);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.r_choose_categoty), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Centres the map at zoom 16 on the saved position when editing, otherwise on latitude and
     * longitude, which are 0, 0 until a fix arrives. It then installs the listeners that keep
     * latitude and longitude in step with the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (isFromEditProduct) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        }


        // Every time the camera stops, its centre becomes the coordinates to send, so panning the
        // map moves the chosen point; for example, a pan ending at 30.0, 31.2 sets exactly those
        // values.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng mapCenter = mMap.getCameraPosition().target;
                latitude = mapCenter.latitude;
                longitude = mapCenter.longitude;
            }
        });


        // A tap clears map overlays, stores the tapped point and moves the camera there at zoom
        // 17; the idle listener then stores the same point again.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mMap.clear();
                latitude = point.latitude;
                longitude = point.longitude;
                mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
            }
        });
    }

    /**
     * Requests the map again so onMapReady recentres it on the latest latitude and longitude.
     */
    private void getMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /***************************Load Permission***********************/
    private void setUpLocation() {

        // The && means both permissions must be missing before asking; if either coarse or fine is
        // granted, the else path reads a fix.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, MY_PERMISSION_REQUEST_CODE);
        } else {
            // Without Play services nothing is built here; checkPlayServices has already told the
            // user.
            if (checkPlayServices()) {
                buildGoogleApiClint();
                createLocationRequest();
                if (isFromEditProduct) {
                    displayLocation(false);
                } else {
                    displayLocation(true);
                }
            }
        }
    }

    /**
     * Asks for high-accuracy updates about once a second, delivered only after a 10 m move.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * enableAutoManage with client id 0 ties the client to the host activity's lifecycle and sends
     * failures to onConnectionFailed; any exception while building is printed.
     */
    private void buildGoogleApiClint() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .enableAutoManage(getActivity(), 0, this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();
            mGoogleApiClient.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns true only when Play services are available. A fixable problem shows the system
     * dialog with code 7001, and any other shows a toast; both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICE_RES_REQUEST).show();
            else {
                Toast.makeText(getActivity(), "This device is not supported", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    private void stopLocationUpdate() {
        // Auto-management is only stopped when a location permission is missing
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleApiClient.stopAutoManage(getActivity());
    }

    /**
     * With true, it copies the last fix into latitude and longitude and reloads the map. With
     * false, it keeps the coordinates and recentres mMap on them. No fix only logs an error.
     */
    private void displayLocation(boolean isLoacation) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A client that is still connecting has no fix to give; onConnected asks again.
        if (!mGoogleApiClient.isConnected()) {
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            if (isLoacation) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
                getMap();
            } else {
                // This path moves mMap directly, so it depends on onMapReady having already run.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
            }
        } else {
            Log.d("ERROR", "Cannot get your location");
        }
    }

    /**
     * Registers this fragment for fused location updates with mLocationRequest; fixes arrive in
     * onLocationChanged.
     */
    private void startLocationUpdate() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix, at least 10 m from the last, replaces latitude and longitude with the
        // device position and reloads the map there.
        mLastLocation = location;
        displayLocation(true);
    }

    /**
     * Reads the current fix first, then starts updates, so the map centres on the device as soon
     * as the client connects.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation(true);
        startLocationUpdate();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is simply reconnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // Only the first result, coarse location, is checked; when it is granted the
                // client and request are built and the fix is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPlayServices()) {
                        buildGoogleApiClint();
                        createLocationRequest();
                        displayLocation(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        // Connects before super.onStart; the client was built in onCreateView, so it exists by
        // now.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // When neither location permission is held, the client stays connected; otherwise
        // auto-management is left to stopLocationUpdate and the client disconnects.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        stopLocationUpdate();
        mGoogleApiClient.disconnect();
    }

    private void enableLoc() {
        // This request only feeds the settings check: high accuracy, every 30 s and at fastest
        // every 5 s. Updates themselves use mLocationRequest.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30 * 1000)
                .setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow makes the settings dialog show without a "never" choice.
        builder.setAlwaysShow(true);
        final PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(this.mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED is handled. Success and every other status do nothing,
                // and a failed dialog launch is swallowed.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // the result is delivered to this fragment's onActivityResult with request code 100
                            AddAdsFragment.this.startIntentSenderForResult(status.getResolution().getIntentSender(), 100,
                                    null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                        }
                }
            }

        });

    }

    /**
     * Each pause stops auto-management and disconnects the client; onStart connects it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }
}
