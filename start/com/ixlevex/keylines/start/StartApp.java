/*
 * Starts the app as its host would, with Robolectric as the host: the application and MainActivity,
 * with the overlay permission granted as a user grants it in system settings. Prints what the main
 * screen shows and writes a PNG of it to target/main-screen.png.
 *
 * Run: mvn -q test-compile exec:exec
 */
package com.ixlevex.keylines.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlevex.keylines.R;
import com.ixlevex.keylines.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;

/**
 * Runs as a Robolectric test so that main can launch it through JUnitCore. The qualifiers fix a
 * 360 x 640 dp screen at xhdpi, twice the base density, which gives a 720 x 1280 px display.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // The exit code is 0 on success and 1 otherwise. On failure, only the first failure's
        // stack trace is printed.
        Result result = JUnitCore.runClasses(StartApp.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The permission is granted before the activity is built, so it already holds when the
        // activity is created.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued during setup so the views show their final state before they are
        // read.
        ShadowLooper.idleMainLooper();

        System.out.println("Grid colour:    " + colourOf(activity.findViewById(R.id.grid_color_display)));
        System.out.println("Keyline colour: " + colourOf(activity.findViewById(R.id.keyline_color_display)));
        Spinner spinner = activity.findViewById(R.id.keyline_type_selector);
        System.out.println("Keyline type:   " + spinner.getSelectedItem());
        SwitchCompat gridSwitch = activity.findViewById(R.id.master_control_switch);
        System.out.println("Grid switch:    " + (gridSwitch.isChecked() ? "on" : "off"));
        // Only visible cards are printed, each by the text of its first child, which must be a
        // TextView for the cast to succeed.
        for (int id : new int[]{R.id.first_run_card, R.id.whats_new_card, R.id.poll_card}) {
            ViewGroup card = activity.findViewById(id);
            if (card.getVisibility() == View.VISIBLE) {
                System.out.println("Card:           " + ((TextView) card.getChildAt(0)).getText());
            }
        }
        View pager = activity.findViewById(R.id.cards_pager);
        if (pager.getVisibility() == View.VISIBLE) {
            TextView info = pager.findViewById(R.id.card_fragment_info_text);
            System.out.println("Keyline card:   " + info.getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's own size. The native graphics mode makes draw()
        // produce real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:         target/main-screen.png");
    }

    private static String colourOf(View swatch) {
        // Masking with 0xFFFFFF drops the alpha so six hex digits print; for example, 0xFF4CAF50
        // gives #4CAF50. The swatch's background must be a ColorDrawable.
        return String.format("#%06X", 0xFFFFFF & ((ColorDrawable) swatch.getBackground()).getColor());
    }
}
