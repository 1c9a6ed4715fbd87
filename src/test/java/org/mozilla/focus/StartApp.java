/*
 * Runs the app once under Robolectric on a 360x640 dp xhdpi screen against a local API server on
 * port 8089, then reports what the first screen shows. The server starts before the activity and
 * is stopped in finally, so the port is freed even when setup or drawing throws. setup takes the
 * activity through create, start, resume and visible, and settle then lets queued work and its
 * main-thread answers finish before the screen is read.
 */
package org.mozilla.focus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bluapi.BluApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.mozilla.focus.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The README's start command (scripts/start.sh), not a test: starts the Blu API stand-in, then the
 * app as a phone does (the manifest's Application, then the launcher activity), prints the texts
 * of the screen that comes up and, where native graphics run, writes target/start-screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        BluApiServer server = BluApiServer.start(8089);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            printTexts(root);
            // Drawing to a bitmap happens only when robolectric.graphicsMode is NATIVE; in any
            // other mode only the texts are printed.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                // Sized to the decor view after layout, so the picture covers the whole window.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File("target/start-screen.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Picture: " + png.getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text field prints its hint instead, so empty inputs still show what they
            // are for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        // Depth-first in child order, so texts print roughly in their layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
