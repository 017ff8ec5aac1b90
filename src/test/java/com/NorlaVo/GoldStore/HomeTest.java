/*
 * Starts MainActivity under Robolectric and polls until its frame_container shows the category
 * names Gold and Watches along with the subcategories Rings, Necklaces and Men's watches.
 */
package com.NorlaVo.GoldStore;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Home shows the seeded categories with their subcategories. */
public class HomeTest extends BackendTest {

    @Test
    public void homeListsCategoriesWithSubcategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = main.findViewById(R.id.frame_container);
        // waitFor repeats the check until all five labels are on screen together; the && stops at
        // the first label that is missing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(home, "Gold") && shows(home, "Rings") && shows(home, "Necklaces")
                        && shows(home, "Watches") && shows(home, "Men's watches");
            }
        });
    }
}
