/*
 * Tests favourites, the favourites list, the contact bar and sharing against the shared backend.
 * Ads are posted and favourites are set through the API as one user, then the stored login is
 * switched by signing up another user or logging out before the screens are built. Favourite state
 * is checked both on the server, through favourites(), and in the app, by the drawable resource
 * behind a heart. This file's row() scrolls a RecyclerView position by position, so it can find
 * rows that are off screen. The contact test holds the backend's lock to catch the details screen
 * before its ad has arrived.
 */
package com.NorlaVo.GoldStore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Activity.SubCatecoryProductsActivity;
import com.NorlaVo.GoldStore.Fragment.FavouriteFragment;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, the favourites list, contacting the seller and sharing an ad. */
public class FavouriteShareJobsTest extends BackendTest {

    /**
     * Logged out, a card's heart prompts a login; logged in, the hearts on a (filtered)
     * product card, on details and on a similar ad toggle the favourite on the server and redraw.
     */
    @Test
    public void heartsToggleTheFavourite() throws Exception {
        // postAd puts both ads in subcategory 4, so each appears on the Men's watches screen and
        // among the other's similar ads.
        signUp("Seller");
        final String ringName = "Heart ring " + newPhone(), chainName = "Heart chain " + newPhone();
        final int ring = postAd(ringName);
        final int chain = postAd(chainName); // newer: listed before the ring
        // The user is logged out so that the first heart click is made as a visitor.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).logout();

        SubCatecoryProductsActivity products = Robolectric.buildActivity(SubCatecoryProductsActivity.class,
                new Intent().putExtra("categoryId", 4).putExtra("sectionName", "Men's watches")).setup().get();
        RecyclerView grid = products.findViewById(R.id.SubCategoriesProductRecycle);
        // This waits until the first page has loaded before the filter is opened.
        row(grid, chainName);
        shadowOf(products).clickMenuItem(R.id.search_button);
        ((EditText) products.findViewById(R.id.search_txt)).setText(ringName);
        final View card = row(grid, ringName);
        final ImageView heart = card.findViewById(R.id.imageFav);
        heart.performClick();
        // Without a login, the heart does not touch the server; it shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Signing up stores the buyer as the logged-in user, so the same heart view now sends the
        // favourite to the server.
        signUp("Buyer");
        heart.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return favourites().contains(ring) && isHeart(heart, R.drawable.ic_favorite_on);
            }
        });
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.card).performClick();
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, nextStarted(products)).setup().get();
        final ImageView detailsHeart = details.findViewById(R.id.imageFav);
        final View screen = details.getWindow().getDecorView();
        // The details screen must load the ad and draw its heart as on, since the ring is now a
        // favourite.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(screen, ringName) && isHeart(detailsHeart, R.drawable.ic_favorite_on);
            }
        });
        // One click removes the ring from favourites, and the other, on the similar chain ad, adds
        // the chain.
        detailsHeart.performClick();
        final RecyclerView similar = details.findViewById(R.id.adsRecycler);
        row(similar, chainName).findViewById(R.id.imageFav).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !favourites().contains(ring) && isHeart(detailsHeart, R.drawable.ic_favorite_off)
                        && favourites().contains(chain)
                        && isHeart((ImageView) row(similar, chainName).findViewById(R.id.imageFav), R.drawable.ic_favorite_on);
            }
        });
    }

    /** The drawer's Favourite lists the user's favourites; a heart removes its card. */
    @Test
    public void favouritesListsThemAndRemovesOne() throws Exception {
        signUp("Seller");
        String chain = "Fav chain " + newPhone(), watch = "Fav watch " + newPhone();
        int chainId = postAd(chain);
        final int watchId = postAd(watch);
        signUp("Buyer");
        // These favourites are set directly through the API as the buyer, so the list screen has
        // something to load.
        call("/api/user/favorites", "{\"product\":" + chainId + "}");
        call("/api/user/favorites", "{\"product\":" + watchId + "}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.favourite).performClick();
        // Pending fragment transactions are run now, so the favourite fragment is attached before
        // it is looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        FavouriteFragment fragment = (FavouriteFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        final RecyclerView list = fragment.getView().findViewById(R.id.favRecycler);
        row(list, chain);
        row(list, watch).findViewById(R.id.imageFav).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Removing the watch must drop its card from the adapter and also remove it from
                // the server's list.
                return list.getAdapter().getItemCount() == 1 && !favourites().contains(watchId);
            }
        });
        assertTrue(shows(list, chain));
        assertFalse(shows(list, watch));
    }

    /** Call, SMS and WhatsApp start their intents with the seller's number. */
    @Test
    public void contactBarUsesTheSellersNumber() throws Exception {
        signUp("Seller");
        int ad = postAd("Contact ring");
        signUp("Buyer");
        // Holding the backend's state lock makes every request wait, so this screen cannot receive
        // its ad while the lock is held.
        synchronized (store()) {
            ProductDetailsActivity early = Robolectric.buildActivity(ProductDetailsActivity.class,
                    new Intent().putExtra("productId", ad)).setup().get();
            // With no ad loaded there is no number yet, so the click must start no activity.
            early.findViewById(R.id.call).performClick(); // before the ad has come: nothing to call
            assertNull(nextStarted(early));
        }
        ProductDetailsActivity details = openDetails(ad);
        assertEquals(View.VISIBLE, details.findViewById(R.id.control).getVisibility());

        details.findViewById(R.id.call).performClick();
        Intent dial = nextStarted(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // 96512345 is the phone number that postAd sends with every ad.
        assertEquals("tel:96512345", dial.getDataString());
        details.findViewById(R.id.sms).performClick();
        assertEquals("sms:96512345", nextStarted(details).getDataString());
        details.findViewById(R.id.whatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=96512345", nextStarted(details).getDataString());
    }

    /** The visitor's and the owner's share buttons send the ad's text. */
    @Test
    public void visitorAndOwnerShareTheAdsText() throws Exception {
        signUp("Seller");
        int ad = postAd("Share ring");
        ProductDetailsActivity owner = openDetails(ad);
        // Logged in as the seller, the details screen shows the owner's bar and its share button.
        assertEquals(View.VISIBLE, owner.findViewById(R.id.controlUser).getVisibility());
        owner.findViewById(R.id.shareUser).performClick();
        Intent ownerShare = nextStarted(owner);
        assertEquals(Intent.ACTION_SEND, ownerShare.getAction());

        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        ProductDetailsActivity visitor = openDetails(ad);
        visitor.findViewById(R.id.share).performClick();
        Intent share = nextStarted(visitor);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The visitor's share text must carry the name, the price of 100, and a geo link built
        // from postAd's 29.3, 47.9.
        assertTrue(text, text.contains("Share ring") && text.contains("100") && text.contains("geo:29.3,47.9"));
        assertTrue(ownerShare.getStringExtra(Intent.EXTRA_TEXT).contains("Share ring"));
    }

    private ProductDetailsActivity openDetails(int id) {
        final ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", id)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Every postAd description ends in "for sale", so this text appears only once the
                // ad has loaded.
                return shows(details.findViewById(R.id.descriptionTxt), "for sale");
            }
        });
        return details;
    }

    /** The shown row of the list for the ad named, scrolling to it. */
    private static View row(final RecyclerView list, final String name) {
        // The one-element array lets the anonymous callback return the row it found.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    // RecyclerView binds only the rows it lays out. The scroll only requests a
                    // layout, so measuring and laying out by hand at the current size binds the
                    // holder for position i at once.
                    list.scrollToPosition(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                    if (holder != null && shows(holder.itemView, name)) {
                        found[0] = holder.itemView;
                        return true;
                    }
                }
                return false;
            }
        });
        // waitFor fails the test if no row matches in time, so a null is never returned.
        return found[0];
    }

    private static boolean isHeart(ImageView heart, int drawable) {
        // The check compares the resource id the shown drawable was made from, using Robolectric's
        // drawable shadow.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** The ids of the stored user's favourites, read by the API. */
    private static List<Integer> favourites() throws Exception {
        // The request carries the stored token, so the result is the favourites of whichever user
        // is logged in at the time of the call.
        JSONArray list = get("/api/user/favorites").getJSONObject("data").getJSONArray("products");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getInt("id"));
        }
        return ids;
    }
}
