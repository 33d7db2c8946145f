/*
 * Walks the app from its launcher intent through each activity it starts, one at a time, printing
 * each class name and saving a PNG of its window. For every screen the main loop is stepped one
 * simulated second at a time, with a short real pause for background threads. The walk follows the
 * first new start it sees, and ends when ten steps pass with no new start.
 */
package com.ixlavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the device would: the manifest's launcher activity with location on, then each
 * activity it opens, printing its name and saving a screenshot under target/screens/. It plays the
 * host and nothing more; run it with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Host.device(12.97, 77.59);
        Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Reached " + type.getName());
            intent = null;
            // Ten tries of one second each. The clock advance runs timed work such as a splash
            // delay. The sleep lets network threads post their results, which idle() then
            // delivers.
            for (int second = 0; second < 10 && intent == null; second++) {
                Host.advance(1);
                Thread.sleep(200);
                Host.idle();
                if (second == 0) {
                    // Taken after the first second only; screen 3 of class LoginActivity would be
                    // saved as target/screens/03-LoginActivity.png.
                    screenshot(activity, String.format("target/screens/%02d-%s.png", screen, type.getSimpleName()));
                }
                intent = shadowOf(Host.app()).getNextStartedActivity();
            }
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
