/*
 * Launches the app on the device that Phone prepares. It lets the main looper run for a simulated
 * second, so that posted work finishes before anything is drawn. It then rasterises the decor view
 * into a PNG and walks the view tree depth-first from that root, printing each visible app view.
 */
package com.teltalio.hdtelescope.binocularscamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The start: opens the app from its launcher entry on the Robolectric phone, saves a screenshot to
 * target/screenshot.png and prints what the screen shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // Gets the activity that the manifest marks as the launcher entry, so no activity class is
        // named here; it is null when the manifest has none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // before the looper is idled.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric's paused main looper runs nothing on its own, so this runs the tasks that
        // fall due within a simulated second, including layout passes and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and a zero width or height would make
        // createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode the canvas really rasterises, so the PNG holds the drawn
        // pixels.
        root.draw(new Canvas(screenshot));
        // The path is relative to the working directory, which under Maven is the module's root.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + activity.getClass().getSimpleName() + "; screenshot: " + file.getAbsolutePath());
        print(root);
    }

    /** Each shown view that has an id, with its text. */
    private static void print(View view) {
        // isShown also needs every ancestor to be visible, and returning here skips the whole
        // hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Ids above 0x7f000000 come from the app's own resources. So 0x7f0a0012 is printed, while
        // framework ids such as 0x01020002 and small generated ids are skipped.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            // Buttons and edit fields are TextViews too, so they print their text, and other views
            // print only their resource name.
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
