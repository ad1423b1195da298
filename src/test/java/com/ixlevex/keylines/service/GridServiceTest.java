/*
 * Tests GridService by saving its preferences first and then reading back what it produced: pixels
 * of gridBitmap, the window type of its view, toasts, and fields such as currentKeyline and
 * favoritesList. Most pictures come from drawn(), which builds a new service each time, so every
 * preference change is seen by a fresh start. Tests that need several commands on one service keep
 * its controller through start() or build it directly.
 */
package com.ixlevex.keylines.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.view.WindowManager;

import com.ixlevex.keylines.R;
import com.ixlevex.keylines.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixlevex.keylines.Host.app;
import static com.ixlevex.keylines.Host.idle;
import static com.ixlevex.keylines.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen here is 320 x 470 px at density 1, so a dp is a pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridServiceTest {
    /**
     * The grid is opaque pure green and keylines are opaque pure red. gridAt matches whole pixels
     * against GRID, while keylineAt only compares red with green.
     */
    static final int GRID = 0xFF00FF00;
    static final int KEYLINE = 0xFFFF0000;

    ServiceController<GridService> controller;

    @Before
    public void colours() {
        prefs().edit().putInt("GRID_COLOR", GRID).putInt("KEYLINE_COLOR", KEYLINE).commit();
    }

    /**
     * Keeps the controller so a test can send later start commands to the same service or destroy
     * it.
     */
    GridService start(String action) {
        controller = Robolectric.buildService(GridService.class, new Intent(action)).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * Saves one Boolean per keyline card, in card order. From the tests below, index 0 is
     * STANDARD, 1 AVATARLIST, 2 CARDS, 4 QUARTERS, 6 TYPOGRAPHIC and 7 INCREMENTS.
     */
    static void favorites(Boolean... states) {
        new TinyDB(app()).putListBoolean("KEYLINE_FAVORITES_LIST_KEY", new ArrayList<>(Arrays.asList(states)));
    }

    /**
     * A start with no action draws the saved KEYLINE_TYPE. The service is not kept after its
     * bitmap is read.
     */
    static Bitmap drawn(String type) {
        prefs().edit().putString("KEYLINE_TYPE", type).commit();
        return Robolectric.buildService(GridService.class).create().startCommand(0, 1).get().gridBitmap;
    }

    /** Whether the pixel, or the one left of it, is more keyline colour than grid colour. */
    static boolean keylineAt(Bitmap bitmap, int x, int y) {
        // Checking the pixel to the left as well accepts a line that lands across two columns. Red
        // above green also holds for a red and green blend, not just pure keyline colour.
        for (int pixel : new int[]{bitmap.getPixel(x, y), bitmap.getPixel(x - 1, y)}) {
            if (Color.red(pixel) > Color.green(pixel)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the pixel, or the one above it, is grid colour alone. */
    static boolean gridAt(Bitmap bitmap, int x, int y) {
        for (int pixel : new int[]{bitmap.getPixel(x, y), bitmap.getPixel(x, y - 1)}) {
            // Forcing full alpha compares only the RGB part, so a semi-transparent pure green
            // pixel counts, while a blend with red does not.
            if ((pixel | 0xFF000000) == GRID) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawsEachKeylineTypeOverTheGridInTheSavedColours() {
        String[] types = {"KEYLINE_STANDARD", "KEYLINE_AVATARLIST", "KEYLINE_CARDS", "KEYLINE_NAVDRAWER",
                "KEYLINE_QUARTERS", "KEYLINE_THIRDS", "KEYLINE_INCREMENTS"};
        // These are the expected x positions of a keyline, matched by index to types; for example,
        // STANDARD is at 16 and NAVDRAWER at 264.
        int[] keylines = {16, 72, 8, 264, 80, 106, 48};
        for (int i = 0; i < types.length; i++) {
            Bitmap bitmap = drawn(types[i]);
            assertTrue(types[i], keylineAt(bitmap, keylines[i], 300));
            // Requiring no keyline 4 px to the right shows that the line sits at the expected x
            // and is not a wide band.
            assertFalse(types[i], keylineAt(bitmap, keylines[i] + 4, 300));
            assertTrue(types[i], gridAt(bitmap, 4, 296));
        }
        // On the typographic grid, (4,300) or the row above it is grid colour, while (4,302) is
        // fully transparent, with nothing drawn there.
        Bitmap typographic = drawn("KEYLINE_TYPOGRAPHIC");
        assertTrue(gridAt(typographic, 4, 300));
        assertEquals(0, typographic.getPixel(4, 302));
        // x starts at 1 because keylineAt also reads the column to its left, so x = 0 would read
        // outside the bitmap.
        for (int x = 1; x < 320; x++) {
            assertFalse(keylineAt(typographic, x, 300));
        }
    }

    @Test
    public void labelsAreDrawnOnlyWhenShownAtTheTopMiddleOrBottom() {
        prefs().edit().putBoolean("SHOW_LABELS", false).commit();
        // (38, 89) is not on a keyline, as this false case shows, so keyline colour there can only
        // come from a label.
        assertFalse(keylineAt(drawn("KEYLINE_STANDARD"), 38, 89));

        prefs().edit().putBoolean("SHOW_LABELS", true).commit();
        String[] positions = {"LABEL_POSITION_TOP", "LABEL_POSITION_MIDDLE", "LABEL_POSITION_BOTTOM"};
        // These are the top rows of the label band for each position; the check reads one row
        // below them.
        int[] tops = {88, 235, 406};
        for (int i = 0; i < 3; i++) {
            prefs().edit().putString("LABEL_POSITION", positions[i]).commit();
            Bitmap bitmap = drawn("KEYLINE_STANDARD");
            for (int j = 0; j < 3; j++) {
                // Each position must show a label only at its own row. For MIDDLE (i = 1), only j
                // = 1, row 236, is keyline-coloured.
                assertEquals(positions[i] + " " + j, i == j, keylineAt(bitmap, 38, tops[j] + 1));
            }
        }
    }

    @Test
    public void incrementSizeAndDrawingAboveTheBarsAreFollowed() {
        prefs().edit().putInt("INCREMENT_SIZE_KEY", 64).commit();
        Bitmap bitmap = drawn("KEYLINE_INCREMENTS");
        assertTrue(keylineAt(bitmap, 64, 300));
        // 48 is where the first increment falls with no size saved, as the first test shows.
        assertFalse(keylineAt(bitmap, 48, 300));
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, layoutType());

        // layoutType starts a new service, so the new preference is picked up.
        prefs().edit().putBoolean("DRAW_ABOVE_BAR", true).commit();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, layoutType());
    }

    /**
     * Starts a service with no action and reads the window type its grid view was added with.
     */
    int layoutType() {
        return ((WindowManager.LayoutParams) start(null).gridImage.getLayoutParams()).type;
    }

    @Test
    public void aSecondStartTurnsTheGridOffAndClearsGridState() {
        // A plain start and the grid action are both expected to turn the grid on first.
        for (String action : new String[]{null, "INTENT_GRID_KEY"}) {
            GridService service = start(action);
            assertTrue(prefs().getBoolean("GRID_STATE", false));
            assertFalse(shadowOf(service).isStoppedBySelf());
            controller.startCommand(0, 2);
            assertTrue(shadowOf(service).isStoppedBySelf());
            controller.destroy();
            // The default of true makes a missing GRID_STATE fail here, just as the default of
            // false does above.
            assertFalse(prefs().getBoolean("GRID_STATE", true));
        }
    }

    @Test
    public void aConfigurationChangeRedrawsTheGrid() {
        GridService service = start(null);
        ImageView before = service.gridImage;
        // After the broadcast, the service must have made a new view, added it to the window
        // manager, and removed the old one.
        app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(10);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
        assertNotSame(before, service.gridImage);
        assertTrue(shown.contains(service.gridImage));
        assertFalse(shown.contains(before));
    }

    @Test
    public void nextCyclesThroughTheFavoritesAndWrapsAround() {
        favorites(true, false, true, false, false, false, false, true);
        List<String> drawn = new ArrayList<>();
        controller = Robolectric.buildService(GridService.class, new Intent("INTENT_NEXT_KEY")).create();
        for (int i = 0; i < 4; i++) {
            // One service receives every command, so each NEXT moves on from the keyline that the
            // previous command drew. Favorites 0, 2 and 7 give STANDARD, CARDS, INCREMENTS, then
            // STANDARD again.
            drawn.add(controller.startCommand(0, i).get().currentKeyline);
        }
        assertEquals(Arrays.asList("KEYLINE_STANDARD", "KEYLINE_CARDS", "KEYLINE_INCREMENTS", "KEYLINE_STANDARD"), drawn);
        // Only the current grid view may remain attached after all the switches.
        assertEquals(Arrays.<View>asList(controller.get().gridImage),
                ((ShadowWindowManagerImpl) Shadow.extract(controller.get().windowManager)).getViews());
    }

    @Test
    public void nextWithNothingFavoritedSaysSoAndDrawsNothing() {
        favorites(false, false, false, false, false, false, false, false);
        GridService service = start("INTENT_NEXT_KEY");
        assertEquals(app().getString(R.string.nothing_favorited), ShadowToast.getTextOfLatestToast());
        assertFalse(service.gridOn);
        assertNull(service.gridImage);
        // A configuration change with the grid off must not create a view.
        app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(10);
        assertNull(service.gridImage);
    }

    @Test
    public void keylineToBeDrawnIsTheSavedTypeOrTheFavoriteAfterTheCurrentOne() {
        GridService service = Robolectric.buildService(GridService.class).create().get();
        // The service was never started here, so the preferences field is set by hand before
        // getKeylineToBeDrawn is called directly.
        service.sharedPreferences = prefs();
        prefs().edit().putString("KEYLINE_TYPE", "KEYLINE_QUARTERS").commit();
        // With 0 the saved KEYLINE_TYPE comes back; with 1, the favorite after currentKeyline is
        // returned.
        assertEquals("KEYLINE_QUARTERS", service.getKeylineToBeDrawn(0));

        service.favoritesList.addAll(Arrays.asList("KEYLINE_STANDARD", "KEYLINE_CARDS", "KEYLINE_THIRDS"));
        String[] current = {"KEYLINE_CARDS", "KEYLINE_THIRDS", "KEYLINE_AVATARLIST", null};
        // After THIRDS, the last favorite, the choice wraps to STANDARD. A current keyline that is
        // not a favorite (AVATARLIST) or is null also gives the first favorite.
        String[] next = {"KEYLINE_THIRDS", "KEYLINE_STANDARD", "KEYLINE_STANDARD", "KEYLINE_STANDARD"};
        for (int i = 0; i < current.length; i++) {
            service.currentKeyline = current[i];
            assertEquals(current[i], next[i], service.getKeylineToBeDrawn(1));
        }
    }

    @Test
    public void favoritesLoadInCardOrder() {
        favorites(false, true, false, false, true, false, true, false);
        GridService service = Robolectric.buildService(GridService.class).create().get();
        service.loadFavorites();
        // Only true entries become names, kept in index order: indices 1, 4 and 6.
        assertEquals(Arrays.asList("KEYLINE_AVATARLIST", "KEYLINE_QUARTERS", "KEYLINE_TYPOGRAPHIC"), service.favoritesList);
    }

    @Test
    public void onlyAColourAboveHalfLightnessIsLightAndGetsDarkText() {
        GridService service = Robolectric.buildService(GridService.class).create().get();
        // As HSL lightness, pure red is exactly 0.5 and grey 0x7F is 127/255 ≈ 0.498, neither
        // above half, while grey 0x80 is 128/255 ≈ 0.502.
        assertFalse(service.isLight(0xFFFF0000));
        assertFalse(service.isLight(0xFF7F7F7F));
        assertTrue(service.isLight(0xFF808080));

        prefs().edit().putInt("KEYLINE_COLOR", 0xFF808080).commit();
        // A light keyline colour is expected to give a started service the dark text colour.
        assertEquals(app().getColor(R.color.dark_text), start(null).textColor);
    }
}
