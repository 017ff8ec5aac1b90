/*
 * Browsing tests run against the shared backend. Each test first posts its own ads through the
 * API, tagged with a fresh number from newPhone, then drives screens that Robolectric builds from
 * the intents the previous screen started. They cover the home category links, a subcategory's
 * paged product list and pull-to-refresh, the in-list name filter, search from the messages tab,
 * the product details screen for a visitor and for the owner, and the slider's full-screen pages.
 * Loads are asynchronous, so every check of loaded content goes through waitFor.
 */
package com.NorlaVo.GoldStore;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.GoldStore.Activity.FullScreenViewActivity;
import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Activity.SearchActivity;
import com.NorlaVo.GoldStore.Activity.SubCatecoryProductsActivity;
import com.NorlaVo.GoldStore.Activity.SubCategoryActivity;
import com.NorlaVo.GoldStore.Fragment.MessageFragment;
import com.NorlaVo.GoldStore.Model.UserModel;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import cn.jzvd.JZVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Subcategories, a subcategory's products, filter, search, details, full screen. */
public class BrowseJobsTest extends BackendTest {

    /**
     * This is the base64 photo payload that post() attaches to every ad.
     */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGO4stQcAAQBAbHmDdQ3AAAAAElFTkSuQmCC";

    /** Posts an ad of the stored user by the API: a photo (and a video), caliber 21 and 5.5 g (kept for gold), price 300. */
    private static int post(String name, int category, int sub, boolean video) throws Exception {
        // The photo is sent with img_type "1". When video is set, a second entry is sent with
        // img_type "2", and the ad also gets "video": true, so the details slider has two pages.
        JSONArray media = new JSONArray().put(new JSONObject().put("img_type", "1").put("base", PNG));
        if (video) {
            media.put(new JSONObject().put("img_type", "2").put("base", "AAAAGGZ0eXBtcDQy"));
        }
        // Caliber, grams and coordinates are always sent. The details tests expect caliber and
        // grams to show only for category 1, and the map to centre on 29.31, 47.95.
        JSONObject ad = new JSONObject().put("media", media).put("category_id", category).put("sub_category_id", sub)
                .put("name", name).put("desc", name + " for sale").put("bill", true).put("price_statuse", "1")
                .put("price", 300).put("caliber", 21).put("gram", 5.5).put("latitude", 29.31).put("longitude", 47.95)
                .put("phone", "96512345").put("msg", true).put("video", video);
        return call("/api/product", ad.toString()).getJSONObject("data").getJSONObject("product").getInt("id");
    }

    /** The shown child of the list holding the text. */
    private static View row(ViewGroup list, String text) {
        // Only the children currently attached to the list are scanned, so the wanted row must
        // already be laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // The method throws instead of returning null, so a missing row fails the test at the
        // lookup rather than later with a NullPointerException.
        throw new AssertionError("no row shows " + text);
    }

    /** The java.util.Timer threads alive. */
    private static long timers() {
        // java.util.Timer names its threads "Timer-N". Counting them before and after the details
        // screen shows whether the screen's slider timer was started and then stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Checking the target class first turns a wrong navigation into a clear assertion failure
        // instead of a failed build or cast.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void homeAllLinkListsTheCategorysSubcategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = main.findViewById(R.id.categoryRecycler);
        // The home categories arrive from the server, so the test waits until the "Watches" row is
        // drawn before clicking its link.
        waitFor(() -> shows(home, "Watches"));
        row(home, "Watches").findViewById(R.id.allCategory).performClick();

        SubCategoryActivity subs = open(SubCategoryActivity.class, nextStarted(main));
        final View screen = subs.findViewById(android.R.id.content);
        waitFor(() -> shows(screen, "Men's watches") && shows(screen, "Women's watches"));
        assertTrue(shows(subs.findViewById(R.id.toolbar), "Watches"));
        // "Rings" belongs to another category, so its absence shows the screen lists only the
        // chosen category's subcategories.
        assertFalse(shows(screen, "Rings"));
        // performIdentifierAction returns true only if the item was handled. The started
        // SearchActivity intent is then checked by open().
        assertTrue(((Toolbar) subs.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_button, 0));
        open(SearchActivity.class, nextStarted(subs)); // the search from here
    }

    @Test
    public void subcategoryListsItsProductsInPagesAndRefreshes() throws Exception {
        // The backend is static and shared by all tests, so a fresh number tags this test's ad
        // names to keep them apart from ads posted by other tests.
        String tag = newPhone();
        for (int i = 1; i <= 7; i++) {
            // This is true for i = 1, 4 and 7, so the accounts post ads 1–3, 4–6 and 7
            // respectively.
            if (i % 3 == 1) {
                signUp("pager" + tag + i); // three ads a new account
            }
            post("Set " + i + " " + tag, 3, 7, false);
        }
        // For this screen the "categoryId" extra is the category. The "Silver sets" tile leads to
        // subcategory 7, where the seven ads were posted.
        SubCategoryActivity subs = open(SubCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubCategoryActivity.class).putExtra("categoryId", 3).putExtra("sectionName", "Silver"));
        final RecyclerView tiles = subs.findViewById(R.id.SubCategoriesRecycle);
        waitFor(() -> shows(tiles, "Silver sets"));
        row(tiles, "Silver sets").findViewById(R.id.mainLinear).performClick();

        SubCatecoryProductsActivity products = open(SubCatecoryProductsActivity.class, nextStarted(subs));
        final RecyclerView list = products.findViewById(R.id.SubCategoriesProductRecycle);
        // The newest ad, Set 7, appears on the first page. The page holds six items, so the oldest
        // ad, Set 1, is not yet loaded.
        waitFor(() -> shows(list, "Set 7 " + tag));
        assertEquals(6, list.getAdapter().getItemCount()); // the first page
        waitFor(() -> {
            // The scroll runs inside the condition, so each poll scrolls to the end again until
            // the next page's load adds Set 1.
            list.scrollBy(0, 5000); // to the end: the next page comes
            return shows(list, "Set 1 " + tag);
        });
        assertTrue(list.getAdapter().getItemCount() >= 7);

        post("Set 8 " + tag, 3, 7, false);
        SwipeRefreshLayout pull = products.findViewById(R.id.pullToRefresh);
        // The spinner is set on by hand and the listener is run directly. The reload counts as
        // finished once the screen turns the spinner off.
        pull.setRefreshing(true);
        refresh(pull);
        waitFor(() -> !pull.isRefreshing());
        list.scrollToPosition(0);
        waitFor(() -> shows(list, "Set 8 " + tag));
        // Refreshing reloads from page one: six items again, with the newly posted Set 8 among
        // them.
        assertEquals(6, list.getAdapter().getItemCount()); // page one again
    }

    @Test
    public void searchItemFiltersTheLoadedProductsByName() throws Exception {
        String tag = newPhone();
        signUp("filter" + tag);
        post("Ruby watch " + tag, 2, 5, false);
        post("Pearl watch " + tag, 2, 5, false);
        // For the products screen the "categoryId" extra carries the subcategory id. Here it is 5,
        // matching the sub 5 that both ads were posted to.
        SubCatecoryProductsActivity products = Robolectric.buildActivity(SubCatecoryProductsActivity.class,
                new Intent().putExtra("categoryId", 5).putExtra("sectionName", "Women's watches")).setup().get();
        final RecyclerView list = products.findViewById(R.id.SubCategoriesProductRecycle);
        waitFor(() -> shows(list, "Ruby watch " + tag) && shows(list, "Pearl watch " + tag));

        Toolbar toolbar = products.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.search_button, 0));
        assertEquals(View.VISIBLE, products.findViewById(R.id.search_card).getVisibility());
        ((EditText) products.findViewById(R.id.search_txt)).setText("ruby WATCH " + tag);
        waitFor(() -> shows(list, "Ruby watch " + tag) && !shows(list, "Pearl watch " + tag));
        assertEquals(1, list.getAdapter().getItemCount());
        // A second press of the same menu item closes the search, and the full list comes back.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.search_button, 0)); // closes it
        waitFor(() -> shows(list, "Pearl watch " + tag));
    }

    @Test
    public void messagesSearchItemFindsAnAdByName() throws Exception {
        String tag = newPhone();
        int id = 0;
        // The seventh ad's id is kept for the final click. Seven results show that search is not
        // cut to the products screen's six-item page.
        for (int i = 1; i <= 7; i++) { // more than the products screen's page of six
            if (i % 3 == 1) {
                signUp("searcher" + tag + i); // three ads a new account
            }
            id = post("Sapphire ring " + tag + " " + i, 1, 1, false);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.message);
        // The tab switch commits its fragment asynchronously. The toolbar's search item appears
        // only after the message fragment is in place, hence both waits.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof MessageFragment);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.search_button) != null);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.search_button, 0));
        SearchActivity search = open(SearchActivity.class, nextStarted(main));
        ((EditText) search.findViewById(R.id.search_txt)).setText("sapphire RING " + tag);
        search.findViewById(R.id.search_btn).performClick();
        final RecyclerView results = search.findViewById(R.id.recyclerView);
        waitFor(() -> shows(results, "Sapphire ring " + tag));
        assertEquals(7, results.getAdapter().getItemCount());

        row(results, "Sapphire ring " + tag + " 7").findViewById(R.id.card).performClick();
        // The clicked row for ad 7 must start details with that ad's id as "productId".
        assertEquals(id, nextStarted(search).getIntExtra("productId", 0));
    }

    @Test
    public void detailsShowTheAdToAVisitorAndTheOwnersBarToTheOwner() throws Exception {
        String tag = newPhone();
        UserModel seller = signUp("Seller" + tag);
        // The seller's token is saved now because the visitor's sign-up below overwrites the
        // stored user and token. Both are restored later to view the ad as its owner.
        String sellerToken = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        // The bangle goes to the same subcategory, so it should appear among the chain's similar
        // ads. The wait below checks for both.
        post("Bangle " + tag, 1, 3, false);
        int id = post("Gold chain " + tag, 1, 3, true);
        signUp("visitor" + tag);

        // This is the baseline count of Timer threads before the details screen opens.
        long timers = timers();
        ActivityController<ProductDetailsActivity> visit = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", id)).setup();
        ProductDetailsActivity details = visit.get();
        final View screen = details.findViewById(android.R.id.content);
        waitFor(() -> shows(screen, "Gold chain " + tag) && shows(screen, "Bangle " + tag));
        assertEquals("Gold chain " + tag, text(details, R.id.toolbar_title));
        // Category 1 is shown as Gold, so the caliber (21) and the grams (5.5) sent by post() are
        // shown too. A true bill shows the "available" string.
        assertTrue(text(details, R.id.mainSection).endsWith(" Gold"));
        assertTrue(text(details, R.id.caliber).endsWith(" 21"));
        assertTrue(text(details, R.id.grams).contains(" 5.5 "));
        assertTrue(text(details, R.id.price).startsWith("300"));
        assertTrue(text(details, R.id.bill).endsWith(details.getString(R.string.available)));
        assertEquals("Gold chain " + tag + " for sale", text(details, R.id.descriptionTxt));
        // This is the first opening of the ad, so the view count is 1. The owner's later opening
        // makes it 2.
        assertEquals("1", text(details, R.id.views));
        assertEquals("Seller" + tag, text(details, R.id.name));
        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount()); // the photo and the video
        assertEquals(View.VISIBLE, details.findViewById(R.id.indicator).getVisibility());
        // A one-element array lets the map callback hand the camera target back out of the lambda,
        // and the wait polls until the callback has run.
        final LatLng[] centre = new LatLng[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> centre[0] = map.getCameraPosition().target);
        waitFor(() -> centre[0] != null);
        assertEquals(29.31, centre[0].latitude, 1e-9);
        assertEquals(47.95, centre[0].longitude, 1e-9);
        // The visitor sees the contact bar and not the owner's bar. The owner's screen below
        // expects the reverse.
        assertEquals(View.VISIBLE, details.findViewById(R.id.control).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.controlUser).getVisibility());
        // While the screen is open there is exactly one extra timer. After the activity is
        // destroyed, the count must return to the baseline.
        assertEquals(timers + 1, timers()); // the slider's auto-swipe, which ends with the screen
        visit.pause().stop().destroy();
        waitFor(() -> timers() == timers);

        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(seller);
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userToken(sellerToken);
        ProductDetailsActivity own = open(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", id));
        final View ownScreen = own.findViewById(android.R.id.content);
        waitFor(() -> shows(ownScreen, "Gold chain " + tag));
        assertEquals(View.GONE, own.findViewById(R.id.control).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.controlUser).getVisibility());
        assertEquals("2", text(own, R.id.views)); // each opening counts
    }

    @Test
    public void sliderPagesOpenThePhotoAndTheVideoFullScreen() throws Exception {
        String tag = newPhone();
        signUp("viewer" + tag);
        int id = post("Diamond watch " + tag, 2, 4, true);
        ProductDetailsActivity details = open(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", id));
        final ViewPager pager = details.findViewById(R.id.pager);
        // Both slider pages must be attached before they can be clicked by index.
        waitFor(() -> pager.getChildCount() == 2);
        // A category 2 ad is not gold, so the caliber row is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.caliber).getVisibility()); // not gold

        int videos = 0;
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            page.findViewById(R.id.image_slider).performClick();
            FullScreenViewActivity full = open(FullScreenViewActivity.class, nextStarted(details));
            // The page order is not assumed. Each page's play icon decides whether the full-screen
            // view should show the video player or the photo.
            if (page.findViewById(R.id.playImage).getVisibility() == View.VISIBLE) {
                videos++;
                JZVideoPlayerStandard player = full.findViewById(R.id.videoplayer);
                assertEquals(View.VISIBLE, player.getVisibility());
                assertTrue(player.getCurrentUrl().toString().endsWith(".mp4"));
            } else {
                final ImageView photo = full.findViewById(R.id.image);
                assertEquals(View.VISIBLE, photo.getVisibility());
                waitFor(() -> photo.getDrawable() != null);
            }
        }
        // Of the two pages, exactly one must be the video.
        assertEquals(1, videos);
    }
}
