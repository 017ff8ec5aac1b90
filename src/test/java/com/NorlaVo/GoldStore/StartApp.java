/*
 * Boots the app inside Robolectric the way a launcher would and reports what its first screen
 * shows. start() sets a system property to the in-process backend's base URL, registers the
 * manifest's content providers, then builds the launch activity and advances the main looper until
 * the image view has a drawable or ten seconds pass. It then prints the visible texts through
 * printTexts and draws the decor view into a PNG under target.
 */
package com.NorlaVo.GoldStore;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what a phone does to open the app, against the backend replacement, then prints
 * the screen's texts and writes it to a PNG. The backend replacement runs in-process and the app
 * is pointed at it with the goldstore.server property. Not part of the test command; run it with
 * mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Set before any provider or activity is created, so code that runs during their setup
        // already sees the address.
        System.setProperty("goldstore.server", BackendServer.start().baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        // Each manifest provider's class is loaded by name and bound to its authority before the
        // activity starts.
        for (ProviderInfo provider : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        final ImageView advert = activity.findViewById(R.id.image);
        // The 10000 ms deadline is wall-clock time; the loop ends sooner once a drawable arrives.
        long end = System.currentTimeMillis() + 10000;
        while (advert.getDrawable() == null && System.currentTimeMillis() < end) {
            // Picasso delivers in delayed batches, so the looper's clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives other threads time to work between looper steps.
            Thread.sleep(20);
        }
        // Runs whatever the last step posted, so the views are settled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getName()
                + (advert.getDrawable() != null ? " (advert image shown)" : " (no advert image)"));
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // Takes the decor view's size from the layout done by setup(); a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Walks the tree depth-first in pre-order, skipping a non-VISIBLE view together with all its
     * children and leaving out empty texts.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
