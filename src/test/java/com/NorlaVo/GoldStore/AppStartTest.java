/*
 * Walks the app's opening screens in order under Robolectric, against the shared in-process
 * backend: the advert screen, the entry screen, then the main store screen. Each screen is built
 * from the intent that the previous one started, which is read from that activity's shadow. The
 * main screen must open on the home tab, with the home title and the home fragment shown.
 */
package com.NorlaVo.GoldStore;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorlaVo.GoldStore.Activity.AdsActivity;
import com.NorlaVo.GoldStore.Activity.EntroActivity;
import com.NorlaVo.GoldStore.Fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The advert, then the entry screen, then the store. */
public class AppStartTest extends BackendTest {

    @Test
    public void advertThenEntryThenStore() {
        final AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        final ImageView advert = ads.findViewById(R.id.image);
        // The advert image is loaded asynchronously. The close button is clicked only after the
        // image has been drawn, so the test does not race the image load.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return advert.getDrawable() != null;
            }
        });
        ads.findViewById(R.id.close_btn).performClick();
        Intent entry = nextStarted(ads);
        assertEquals(EntroActivity.class.getName(), entry.getComponent().getClassName());
        // Closing the advert must also finish the advert screen, so pressing back cannot return to
        // it.
        assertTrue(ads.isFinishing());

        EntroActivity entro = Robolectric.buildActivity(EntroActivity.class, entry).setup().get();
        entro.findViewById(R.id.enter_btn).performClick();
        Intent store = nextStarted(entro);
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, store).setup().get();
        assertEquals(R.id.homeButton, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(main.getString(R.string.home), ((TextView) main.findViewById(R.id.mToolbar)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
    }
}
