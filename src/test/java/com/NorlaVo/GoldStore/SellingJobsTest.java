/*
 * Exercises the add-ad form in AddAdsFragment and the ad's actions on ProductDetailsActivity
 * against the backend, then checks the stored ad through the products and profile APIs. choose and
 * pick act out the chooser and the photo dialog by hand, handing their answers back to
 * MainActivity through Robolectric's receiveResult. The content resolver serves registered streams
 * and a cursor where the gallery and media store would answer. Every test signs up first except
 * the one that checks the logged-out prompt, and details waits for controlUser to show before any
 * edit, cancel, repost or pin tap.
 */
package com.NorlaVo.GoldStore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.NorlaVo.GoldStore.Activity.ChooseActivity;
import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Fragment.AddAdsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting an ad from the form, editing, deleting, pinning and reposting it. */
public class SellingJobsTest extends BackendTest {

    /**
     * PNG's decoded bytes are served for every picked photo and clip, and they are sent in base64
     * as the image of the ad posted for editing.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGO4stQcAAQBAbHmDdQ3AAAAAElFTkSuQmCC", Base64.DEFAULT);

    /**
     * Fills every part of the form for a gold necklace, with a gallery photo, a camera bitmap and
     * a video, then checks each value the server stored.
     */
    @Test
    public void postsAGoldAdFromTheForm() throws Exception {
        signUp("seller");
        // Grants location and sets the fix that the stored latitude 29.25 and longitude 47.5 must
        // match.
        locatePhone();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.addAds).performClick();
        View form = form(main).getView();
        // The category comes first, since the subcategory field refuses until one is chosen, as
        // the next test checks.
        choose(main, form.findViewById(R.id.categoryTxt), "Gold");
        choose(main, form.findViewById(R.id.subCategoryTxt), "Necklaces");

        Uri photo = Uri.parse("content://gallery.example/7");
        // Reading this content Uri through the resolver yields PNG's bytes.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        pick(main, form, 0, new Intent().setData(photo));
        // The camera answers without EXTRA_OUTPUT: the small bitmap alone, no Uri.
        pick(main, form, 1, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // The video: the media store answers its file's path.
        File file = File.createTempFile("clip", ".mp4");
        // The file holds PNG's bytes. Its path is what the cursor's DATA column returns for
        // queries on this resolver.
        Files.write(file.toPath(), PNG);
        RoboCursor paths = new RoboCursor();
        paths.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        paths.setResults(new Object[][]{{file.getPath()}});
        shadowOf(main.getContentResolver()).setCursor(paths);
        // Video is turned on before the video item is picked.
        form.findViewById(R.id.cardVideo).performClick();
        Uri clip = Uri.parse("content://gallery.example/9");
        shadowOf(main.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(PNG));
        pick(main, form, 2, new Intent().setData(clip));
        RecyclerView images = form.findViewById(R.id.imageRecycle);
        // The photo, the camera image and the video make three items.
        assertEquals(3, images.getAdapter().getItemCount());
        form.findViewById(R.id.cardVideo).performClick(); // video off takes the video out
        assertEquals(2, images.getAdapter().getItemCount());
        form.findViewById(R.id.cardVideo).performClick();
        // A new stream is registered for the repeat pick, since the earlier one can already have
        // been read to its end.
        shadowOf(main.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(PNG));
        pick(main, form, 2, new Intent().setData(clip));
        assertEquals(3, images.getAdapter().getItemCount());

        // newPhone makes the name unique, so the search below finds only this ad.
        String name = "Necklace " + newPhone();
        form.findViewById(R.id.c21).performClick();
        ((EditText) form.findViewById(R.id.noOfGrams)).setText("12.5");
        form.findViewById(R.id.fixedPrice).performClick();
        ((EditText) form.findViewById(R.id.finalPrice)).setText("1500.5");
        form.findViewById(R.id.withBill).performClick();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.description)).setText("21 carat, hardly worn");
        ((EditText) form.findViewById(R.id.phone)).setText("96555123");
        form.findViewById(R.id.cardChat).performClick();
        form.findViewById(R.id.cardPin).performClick();
        form.findViewById(R.id.addAds_btn).performClick();
        waitFor(() -> "Your ad was added".equals(ShadowToast.getTextOfLatestToast()));

        // Spaces become + in the query string. sub_category_id 2 is expected to be the Necklaces
        // subcategory chosen above.
        JSONObject listed = get("/api/products?sub_category_id=2&name=" + name.replace(' ', '+')).getJSONObject("data")
                .getJSONObject("product").getJSONArray("data").getJSONObject(0);
        assertEquals(name, listed.getString("name"));
        JSONObject ad = get("/api/products/" + listed.getInt("id")).getJSONObject("data").getJSONObject("product");
        assertEquals(1500.5, ad.getDouble("price"), 0);
        assertEquals(21, ad.getInt("caliber"));
        assertEquals(12.5, ad.getDouble("gram"), 0);
        // These equal the fix set by locatePhone.
        assertEquals(29.25, ad.getDouble("latitude"), 0);
        assertEquals(47.5, ad.getDouble("longitude"), 0);
        assertTrue(ad.getBoolean("has_bill") && ad.getBoolean("allow_msg") && ad.getBoolean("is_pinned"));
        assertTrue(ad.getBoolean("has_video"));
        // All three media items were stored in images.
        assertEquals(3, ad.getJSONArray("images").length());
        // The user's newest ad comes first in the profile, and it must be this one.
        assertEquals(name, profile().getJSONArray("product").getJSONObject(0).getString("name"));
    }

    /**
     * Each save tap must be refused by the first check still failing, which pins the order: image,
     * category, subcategory, name, description, bill, price type, caliber, grams, workmanship,
     * mobile, and for a watch the final price.
     */
    @Test
    public void formRefusesMissingFieldsInOrder() throws Exception {
        signUp("hasty");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.addAds).performClick();
        View form = form(main).getView();
        View save = form.findViewById(R.id.addAds_btn);
        refuses(save, R.string.r_product_image);
        // The subcategory field itself refuses until a category is chosen.
        refuses(form.findViewById(R.id.subCategoryTxt), R.string.r_choose_categoty);
        Uri photo = Uri.parse("content://gallery.example/1");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        pick(main, form, 0, new Intent().setData(photo));
        refuses(save, R.string.r_choose_categoty);
        choose(main, form.findViewById(R.id.categoryTxt), "Gold");
        refuses(save, R.string.r_choose_subCategoty);
        choose(main, form.findViewById(R.id.subCategoryTxt), "Rings");
        refuses(save, R.string.r_product_name);
        ((EditText) form.findViewById(R.id.name)).setText("Ring");
        refuses(save, R.string.r_enter_description);
        ((EditText) form.findViewById(R.id.description)).setText("A ring");
        refuses(save, R.string.r_choose_bill);
        form.findViewById(R.id.withOutBill).performClick();
        refuses(save, R.string.r_choose_price);
        // With a changed price the form asks next for caliber, grams and workmanship.
        form.findViewById(R.id.changedPrice).performClick();
        refuses(save, R.string.r_choose_caliber);
        form.findViewById(R.id.c18).performClick();
        refuses(save, R.string.r_enter_gram);
        ((EditText) form.findViewById(R.id.noOfGrams)).setText("3");
        refuses(save, R.string.r_enter_workmanship);
        ((EditText) form.findViewById(R.id.workmanship)).setText("20");
        refuses(save, R.string.r_mobile);
        // Changed price hid the final price, which a watch needs.
        choose(main, form.findViewById(R.id.categoryTxt), "Watches");
        choose(main, form.findViewById(R.id.subCategoryTxt), "Men's watches");
        assertEquals(View.VISIBLE, form.findViewById(R.id.finalPrice).getVisibility());
        refuses(save, R.string.r_final_price);
        // Leaving the form without the location permission stops it cleanly.
        controller.pause().stop().destroy();
    }

    /**
     * With no sign-up the app is logged out. The add button only opens a dialog, and no
     * AddAdsFragment takes the frame.
     */
    @Test
    public void addButtonOnlyPromptsWhenLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.addAds_btn).performClick();
        waitFor(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form(main) instanceof AddAdsFragment);
    }

    /**
     * Posts an ad through the API, then changes only the name and final price in the form. The
     * server must keep every other value.
     */
    @Test
    public void editsAnAdFromItsDetails() throws Exception {
        signUp("editor");
        // One media item of img_type "1" carrying PNG's bytes in base64 without line breaks.
        JSONObject photo = new JSONObject().put("img_type", "1").put("base", Base64.encodeToString(PNG, Base64.NO_WRAP));
        JSONObject ad = new JSONObject().put("media", new JSONArray().put(photo)).put("category_id", 2).put("sub_category_id", 4)
                .put("name", "Old watch").put("desc", "Keeps time").put("bill", false).put("price", 100).put("latitude", 29.3)
                .put("longitude", 47.9).put("phone", "96512345").put("msg", true).put("pinned", true).put("repost", true);
        int id = call("/api/product", ad.toString()).getJSONObject("data").getJSONObject("product").getInt("id");
        // The location permission stays refused: the form's map still opens on the ad's own place.
        ProductDetailsActivity details = details(id);
        // Edit starts MainActivity with an intent that must open AddAdsFragment filled from the
        // ad.
        details.findViewById(R.id.edit).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(details)).setup().get();
        AddAdsFragment edit = (AddAdsFragment) form(main);
        EditText name = edit.getView().findViewById(R.id.name);
        assertEquals("Old watch", name.getText().toString());
        // Saving waits until the ad's one image is in imagesEncodedList, since the stored ad must
        // still have one image afterwards.
        waitFor(() -> edit.imagesEncodedList.length() == 1);
        name.setText("Restored watch");
        ((EditText) edit.getView().findViewById(R.id.finalPrice)).setText("120");
        edit.getView().findViewById(R.id.addAds_btn).performClick();
        waitFor(() -> "Your ad was saved".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject saved = get("/api/products/" + id).getJSONObject("data").getJSONObject("product");
        assertEquals("Restored watch", saved.getString("name"));
        assertEquals(120, saved.getInt("price"));
        assertFalse(saved.getBoolean("has_bill"));
        assertTrue(saved.getBoolean("allow_msg") && saved.getBoolean("is_pinned") && saved.getBoolean("is_repost"));
        assertEquals(29.3, saved.getDouble("latitude"), 0);
        assertEquals(47.9, saved.getDouble("longitude"), 0);
        assertEquals(1, saved.getJSONArray("images").length());
    }

    /**
     * Cancel deletes the ad, shows a toast and returns to MainActivity. The server then reports
     * that the ad does not exist, and the profile lists no ads.
     */
    @Test
    public void deletesAnAdFromItsDetails() throws Exception {
        signUp("remover");
        int id = postAd("Old bracelet");
        ProductDetailsActivity details = details(id);
        details.findViewById(R.id.cancel).performClick();
        waitFor(() -> "Your ad was deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), nextStarted(details).getComponent().getClassName());
        assertEquals("This ad does not exist", get("/api/products/" + id).getString("message"));
        assertEquals(0, profile().getJSONArray("product").length());
    }

    /**
     * Two ads are posted, and reposting the first must move it to the top of the profile. After
     * one repost and one pin both balances read "0", so a second repost is refused with the
     * buy-a-package toast.
     */
    @Test
    public void repostsAndPinsUntilTheBalanceRunsOut() throws Exception {
        signUp("promoter");
        int first = postAd("First watch");
        postAd("Second watch");
        ProductDetailsActivity details = details(first);
        details.findViewById(R.id.repost).performClick();
        waitFor(() -> "Your ad was reposted".equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.pin).performClick();
        waitFor(() -> "Your ad is pinned".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject profile = profile();
        assertEquals(first, profile.getJSONArray("product").getJSONObject(0).getInt("id"));
        assertTrue(profile.getJSONArray("product").getJSONObject(0).getBoolean("is_pinned"));
        assertEquals("0", profile.getJSONObject("user").getString("product_number"));
        assertEquals("0", profile.getJSONObject("user").getString("pinned_number"));
        details.findViewById(R.id.repost).performClick();
        waitFor(() -> "You have no ads left, buy a package".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the app read the phone's location and gives the phone a fix, as the form asks on a phone. */
    private static void locatePhone() {
        // Both fine and coarse location are granted, so either permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.25);
        fix.setLongitude(47.5);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        // The fix becomes the GPS provider's last known location, which can be read at once
        // without waiting for updates.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static ProductDetailsActivity details(int id) {
        // An explicit intent to ProductDetailsActivity that carries the ad's id as productId.
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", id)).setup().get();
        View owner = details.findViewById(R.id.controlUser);
        // Polls until controlUser is visible, so the tests tap its buttons only after that.
        waitFor(() -> owner.getVisibility() == View.VISIBLE);
        return details;
    }

    private static void refuses(View button, int message) {
        button.performClick();
        // The expected text is read from the button's context, so the check follows the current
        // locale.
        assertEquals(button.getContext().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static Fragment form(MainActivity main) {
        // The fragment read here is whatever frame_container holds once waitFor returns.
        waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens a chooser from the form, taps the row with the text and hands its answer back. */
    private static void choose(MainActivity main, View field, String row) {
        field.performClick();
        // The field starts an activity for a result, and that intent builds a ChooseActivity.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class, started).setup().get();
        RecyclerView rows = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> shows(rows, row));
        // Every laid-out row that shows the text is tapped through its item_section.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), row)) {
                rows.getChildAt(i).findViewById(R.id.item_section).performClick();
            }
        }
        // The chooser's result intent goes back to MainActivity as RESULT_OK under the request
        // that started it.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** Taps add photo, picks the dialog's item and hands the picker's answer back. */
    private static void pick(MainActivity main, View form, int item, Intent result) {
        // add_photo shows an AlertDialog list. The tests use item 0 for a gallery photo, 1 for the
        // camera and 2 for a video.
        form.findViewById(R.id.add_photo).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The answer is handed back as RESULT_OK whichever picker the item started.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> true);
    }
}
