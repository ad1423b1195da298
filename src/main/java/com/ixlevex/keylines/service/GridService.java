/*
 * Draws a design-guide overlay of grid lines, keylines and optional labels into a screen-sized
 * bitmap, and shows it over other apps as a system window that takes no touch or focus.
 * onStartCommand decides on each start whether to draw the saved keyline, move to the next
 * favorited keyline, or erase the overlay and stop the service. performDraw reads colors, label
 * position and display size from the default shared preferences, builds fresh paints, bitmap and
 * canvas, then picks a grid method and a keyline method by keyline type; those may call
 * drawLabels. The draw methods share state through fields that performDraw sets (canvas, paints,
 * device size, label band), so they only work after it has run. A configuration-change receiver
 * redraws the current keyline at the new display size, and GRID_STATE in preferences is set true
 * on each start and false in onDestroy.
 */
package com.ixlevex.keylines.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlevex.keylines.R;
import com.ixlevex.keylines.util.TinyDB;

import java.util.ArrayList;

/**
 * A started service that owns a single overlay ImageView and its backing bitmap at a time; each
 * draw replaces both.
 */
public class GridService extends Service {

    /**
     * gridOn becomes true in performDraw and is set false only when no favorite exists; it decides
     * whether a start toggles the overlay off or draws it, and whether the receiver redraws.
     * showLabels is read from SHOW_LABELS (default true) on each draw.
     */
    boolean showLabels, gridOn = false;

    /**
     * Device size in pixels comes from the default display on every performDraw, so each line is
     * drawn across the current width or height.
     */
    int deviceWidth, deviceHeight, gridColor, keylineColor, textColor;
    /**
     * Fallback colors from app resources, used when GRID_COLOR or KEYLINE_COLOR has not been
     * stored.
     */
    int defaultGridColor, defaultKeylineColor; //default colors
    /**
     * Keyline positions held in dp as read from integer resources; they are turned into pixels
     * with dpToPx only when drawn, and labels print these raw dp numbers.
     */
    int firstLastKeylines, midKeyline, drawerWidth, avatarKeylineOne, avatarKeylineMid, avatarKeylineTwo;
    /**
     * Vertical pixel band where labels are drawn, set from LABEL_POSITION in performDraw; if the
     * stored string matches none of the three known values, the band keeps its previous values
     * (zero on a new instance).
     */
    int rectTop, rectBottom;
    /**
     * Height in pixels of the 16:9 drawer header, computed in the phone branch of
     * drawNavigationDrawerKeylines.
     */
    int drawerImageHeight;
    /**
     * Spacing in dp saved by drawIncrementalKeylines so drawLabels can place and print the
     * increment label.
     */
    int global_increment_value;

    /**
     * Bitmap the canvas draws into and the ImageView shows; a new one is made on each performDraw,
     * and the toggle and receiver paths erase it to transparent.
     */
    Bitmap gridBitmap;

    /**
     * The view added to the window manager; it is null until the first performDraw, which several
     * paths check before removing it.
     */
    ImageView gridImage;
    /**
     * Paints rebuilt on each performDraw, so a color change in preferences shows on the next draw.
     */
    Paint gridPaint, keylinePaint, textPaint;

    /**
     * Obtained again on each onStartCommand; onDestroy writes through the editor, so it relies on
     * at least one start having happened.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * Set in performDraw and then used by the removal paths in the receiver, onStartCommand and
     * onDestroy.
     */
    WindowManager windowManager;

    /**
     * Canvas bound to gridBitmap; every draw method paints through it.
     */
    Canvas keylineCanvas;

    /**
     * Keyline type last passed to performDraw; null until the first draw. The receiver redraws it,
     * and getKeylineToBeDrawn(1) uses it to find the next favorite.
     */
    String currentKeyline = null;

    // this list will hold the keylines that the user favorites. These will be looped through.
    ArrayList<String> favoritesList = new ArrayList<>();


    /**
     * The receiver is registered once per service instance here and unregistered in onDestroy,
     * keeping the two calls paired.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // register the receiver that listens for any screen configuration change (e.g. rotation)
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // ACTION_CONFIGURATION_CHANGED covers rotation, which changes the display width and height
        // the bitmap was sized for.
        registerReceiver(broadcastReceiver, broadcastFilter);
    }

    /**
     * Public field so the same receiver object is passed to both registerReceiver and
     * unregisterReceiver.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a drawn grid is redrawn: before the first draw there is no view or bitmap.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED) && gridOn) {
                try {
                    // Any exception from removeView, for example when the view is not attached, is
                    // printed and ignored so the redraw still happens.
                    windowManager.removeView(gridImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gridBitmap.eraseColor(Color.TRANSPARENT);
                // performDraw reads the display size again, so after a rotation the new bitmap and
                // window match the swapped width and height.
                performDraw(currentKeyline);
            }
        }
    };



    /**
     * Reloads preferences, marks GRID_STATE true, then follows one of three paths: INTENT_NEXT_KEY
     * moves to the next favorite, any other action toggles the overlay, and a null intent or one
     * without an action also toggles it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Preferences are fetched on every start, so sharedPreferences is set before performDraw
        // or onDestroy reads it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferencesEditor = sharedPreferences.edit();

        // GRID_STATE is written true before branching, even on a start that ends by turning the
        // overlay off; onDestroy writes it back to false.
        initializeData();

        // the service was started with an action
        if (intent != null && intent.getAction() != null) {

            // if the method was called from the "INTENT_NEXT_KEY" action
            if (intent.getAction().equals("INTENT_NEXT_KEY")) {

                // clear the currently drawn grid before drawing the next one
                if (gridOn) {
                    // remove the grid from the screen
                    gridImage.setImageBitmap(null);
                    // Clears the old drawing so nothing from it remains in the bitmap while the
                    // next keyline is drawn.
                    gridBitmap.eraseColor(Color.TRANSPARENT);
                }


                // clear the previous array so there are no duplicates in case the changes are made after the use has enabled the grid once
                favoritesList.clear();
                loadFavorites();
                // With no favorite there is nothing to cycle to, so only a toast is shown and no
                // draw happens.
                if (favoritesList.size() == 0) {
                    Toast.makeText(this, R.string.nothing_favorited, Toast.LENGTH_SHORT).show();
                    gridOn = false;
                } else {
                    // Example: favorites [STANDARD, CARDS, THIRDS] with CARDS on screen give
                    // THIRDS; with THIRDS on screen the next index 3 reaches the size 3, so it
                    // wraps to STANDARD.
                    String keylineToBeDrawn = getKeylineToBeDrawn(1);
                    performDraw(keylineToBeDrawn);
                }
            }
            // any other action toggles the grid
            else {
                // Turning the overlay off: the bitmap is detached and erased, then stopSelf leads
                // to onDestroy, which removes the view if it is still shown.
                if (gridOn) {
                    if (gridImage != null) {
                        // remove the grid from the screen
                        gridImage.setImageBitmap(null);
                        gridBitmap.eraseColor(Color.TRANSPARENT);
                        stopSelf();
                    }
                } else {
                    // Caller 0 draws the keyline type saved under KEYLINE_TYPE, falling back to
                    // KEYLINE_STANDARD.
                    String keylineToBeDrawn = getKeylineToBeDrawn(0);
                    performDraw(keylineToBeDrawn);
                }
            }
        }
        // started without an action: toggle the grid
        else {
            if (gridOn) {
                if (gridImage != null) {
                    try {
                        // Here the view is taken off the window directly before erasing and
                        // stopping; failures are printed and ignored so stopSelf is still reached.
                        windowManager.removeView(gridImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gridBitmap.eraseColor(Color.TRANSPARENT);
                    stopSelf();
                }
            }
            // the grid has not been turned on yet
            else {
                String keylineToBeDrawn = getKeylineToBeDrawn(0);
                performDraw(keylineToBeDrawn);
            }
        }

        // ask Android to recreate the service if it gets killed
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate and records that the grid is off; commit writes
        // synchronously before the service goes away.
        unregisterReceiver(broadcastReceiver);
        sharedPreferencesEditor.putBoolean("GRID_STATE", false).commit();
        super.onDestroy();
        // isShown guards removeView so the call runs only while the overlay view is visible in the
        // window.
        if (gridImage != null && gridImage.isShown()) {
            windowManager.removeView(gridImage);
        }
    }

    /**
     * Records that the overlay service is active; commit writes synchronously, so a reader right
     * after sees the new value.
     */
    public void initializeData() {
        sharedPreferencesEditor.putBoolean("GRID_STATE", true).commit();
    }

    /**
     * Decides if a color is light from its HSL lightness (index 2, range 0 to 1). White has
     * lightness 1 and returns true; black has 0 and returns false; pure red has exactly 0.5 and
     * returns false, since only values above 0.5 count as light.
     */
    public boolean isLight(int color) {

        float[] array = new float[3];

        ColorUtils.colorToHSL(color, array);

        if (array[2] > 0.5)
            return true;

        return false;
    }

    /**
     * Builds the whole overlay from scratch: colors, paints, display size and label band first,
     * then a new view, bitmap and canvas, then the chosen drawing, and finally adds the view as a
     * window. The draw methods depend on the fields set before the switch, so that order must
     * stay.
     */
    public void performDraw(String keylineType) {

        // Set first so that later starts and the receiver treat the grid as showing from here on.
        gridOn = true;

        defaultGridColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
        defaultKeylineColor = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);

        // Colors are stored as packed ARGB ints; missing keys fall back to the app's primary and
        // accent colors.
        gridColor = sharedPreferences.getInt("GRID_COLOR", defaultGridColor);
        keylineColor = sharedPreferences.getInt("KEYLINE_COLOR", defaultKeylineColor);

        // Read on each draw; drawStandardKeylines, drawNavigationDrawerKeylines and drawLabels use
        // these dp values.
        firstLastKeylines = getResources().getInteger(R.integer.first_last_keylines);
        midKeyline = getResources().getInteger(R.integer.midKeyline);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(gridColor);

        keylinePaint = new Paint();
        keylinePaint.setStyle(Paint.Style.FILL);
        keylinePaint.setColor(keylineColor);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);

        // choose the text color so it stays readable on the keyline color
        if (isLight(keylineColor))
            textColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_text);
        else
            textColor = ContextCompat.getColor(getApplicationContext(), R.color.light_text);

        textPaint.setColor(textColor);
        // Text size is 12dp in pixels; drawLabels lowers this paint to 10dp for the drawer labels,
        // which lasts only until the next draw builds a new paint.
        textPaint.setTextSize(dpToPx(12));

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display deviceDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();

        // getSize fills point with the display width and height in pixels for the current
        // orientation.
        deviceDisplay.getSize(point);

        deviceWidth = point.x;
        deviceHeight = point.y;

        String labelPosition = sharedPreferences.getString("LABEL_POSITION", "LABEL_POSITION_TOP");

        // Each band is 16dp tall: TOP lies 88 to 104dp from the top, MIDDLE starts at half the
        // height, BOTTOM lies 64 to 48dp above the bottom edge. Example at density 2: TOP gives
        // rectTop 176 and rectBottom 208 pixels.
        if (labelPosition.equals("LABEL_POSITION_TOP")) {
            rectTop = dpToPx(88);
            rectBottom = dpToPx(104);
        } else if (labelPosition.equals("LABEL_POSITION_MIDDLE")) {
            rectTop = deviceHeight / 2;
            rectBottom = (deviceHeight / 2) + dpToPx(16);
        } else if (labelPosition.equals("LABEL_POSITION_BOTTOM")) {
            rectTop = deviceHeight - dpToPx(64);
            rectBottom = deviceHeight - dpToPx(48);
        }

        showLabels = sharedPreferences.getBoolean("SHOW_LABELS", true);

        // if this has been used before to draw the grid, its view is taken off the screen
        if (gridImage != null && gridImage.isShown())
            windowManager.removeView(gridImage);

        // A new view each draw, sized to the full display so the bitmap is not scaled down by a
        // smaller view.
        gridImage = new ImageView(this);
        gridImage.setMinimumHeight(deviceHeight);
        gridImage.setMinimumWidth(deviceWidth);

        // ARGB_4444 stores 2 bytes per pixel, so a 1080 by 1920 display needs 4,147,200 bytes for
        // the bitmap.
        gridBitmap = Bitmap.createBitmap(deviceWidth, deviceHeight, Bitmap.Config.ARGB_4444);

        keylineCanvas = new Canvas();

        // The canvas and the view share gridBitmap, so the drawing done after setImageBitmap is
        // what the view shows.
        keylineCanvas.setBitmap(gridBitmap);
        gridImage.setImageBitmap(gridBitmap);

        // Stored before drawing so the receiver and the next-favorite lookup know which keyline is
        // on screen.
        currentKeyline = keylineType;

        gridBitmap.eraseColor(Color.TRANSPARENT);
        // All types except KEYLINE_TYPOGRAPHIC start with the 8dp grid and then add their own
        // keylines; the typographic type draws only 4dp rows. An unknown type draws nothing, yet
        // the transparent view is still added below.
        switch (keylineType) {

            case "KEYLINE_STANDARD":
                drawStandardGrid();
                drawStandardKeylines();

                break;
            case "KEYLINE_AVATARLIST":
                drawStandardGrid();
                drawAvatarListKeylines();
                break;
            case "KEYLINE_CARDS":
                drawStandardGrid();
                drawCardsLayoutKeylines();
                break;
            case "KEYLINE_NAVDRAWER":
                drawStandardGrid();
                drawNavigationDrawerKeylines();
                break;
            case "KEYLINE_QUARTERS":
                drawStandardGrid();
                drawQuartersKeylines();
                break;
            case "KEYLINE_THIRDS":
                drawStandardGrid();
                drawThirdsKeylines();
                break;
            case "KEYLINE_TYPOGRAPHIC":
                drawTypographicGrid();
                break;
            case "KEYLINE_INCREMENTS":
                drawStandardGrid();
                // Spacing in dp comes from INCREMENT_SIZE_KEY, with 48 when it is not stored.
                drawIncrementalKeylines(sharedPreferences.getInt("INCREMENT_SIZE_KEY", 48));
                break;
            default:
                break;
        }

        WindowManager.LayoutParams layoutParams;
        // DRAW_ABOVE_BAR picks the window type and adds FLAG_LAYOUT_IN_SCREEN; both choices use
        // NOT_TOUCHABLE and NOT_FOCUSABLE so touches and keys reach the apps below, and
        // TRANSLUCENT keeps transparent pixels see-through.
        boolean drawAboveBars = sharedPreferences.getBoolean("DRAW_ABOVE_BAR", false);

        System.out.println("draw above bars:" + drawAboveBars);

        if (drawAboveBars) {
            layoutParams = new WindowManager.LayoutParams(deviceWidth, deviceHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(deviceWidth, deviceHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        // Added last, after all drawing, so the window appears with the finished bitmap.
        windowManager.addView(gridImage, layoutParams);
    }

    /*
    *This method will load the favorites list and add each selected keyline to the favorites list array so it can be used
    */
    public void loadFavorites() {
        // Maps each true entry of the stored boolean list to a keyline type by position, 0 to 7 in
        // the order of the switch, so favoritesList keeps that order and cycling follows it.
        // Positions above 7 are ignored, and nothing is cleared here, so callers must empty the
        // list first.
        TinyDB tinyDb = new TinyDB(getApplicationContext());
        ArrayList<Boolean> favoriteStatesList = tinyDb.getListBoolean("KEYLINE_FAVORITES_LIST_KEY");
        for (int i = 0; i < favoriteStatesList.size(); i++) {
            if (favoriteStatesList.get(i)) {
                switch (i) {
                    case 0:
                        favoritesList.add("KEYLINE_STANDARD");
                        System.out.println("Added standard to list");
                        break;
                    case 1:
                        favoritesList.add("KEYLINE_AVATARLIST");
                        System.out.println("Added avatar to list");
                        break;
                    case 2:
                        favoritesList.add("KEYLINE_CARDS");
                        System.out.println("Added cards to list");
                        break;
                    case 3:
                        favoritesList.add("KEYLINE_NAVDRAWER");
                        System.out.println("Added nav to list");
                        break;
                    case 4:
                        favoritesList.add("KEYLINE_QUARTERS");
                        System.out.println("Added quarters to list");
                        break;
                    case 5:
                        favoritesList.add("KEYLINE_THIRDS");
                        System.out.println("Added thids to list");
                        break;
                    case 6:
                        favoritesList.add("KEYLINE_TYPOGRAPHIC");
                        System.out.println("Added type to list");
                        break;
                    case 7:
                        favoritesList.add("KEYLINE_INCREMENTS");
                        System.out.println("Added inc to list");
                        break;
                }
            }
        }
        System.out.println(favoritesList.size());
    }

    /*
    * Returns the keyline type to draw. With caller 0 the keyline type saved in the preferences is returned.
    * Otherwise the favorite that follows the current keyline is returned, wrapping around to the first one,
    * or the first favorite if the current keyline is not in the favorites list.
    *
    *@param caller: it is set to 1 when moving to the next favorite keyline and 0 otherwise */
    public String getKeylineToBeDrawn(int caller) {
        // For caller 1 the list must not be empty, since the fallback reads index 0;
        // onStartCommand checks the size before calling.
        String keylineToDraw;
        if (caller == 0)
            keylineToDraw = sharedPreferences.getString("KEYLINE_TYPE", "KEYLINE_STANDARD");
        else {
            System.out.println("drawing from 1");
            // The loop keeps the last matching index; favoritesList gets no repeats when cleared
            // before loading, so at most one index matches.
            int currentKeylinePosition = -1;        // this is so that we know whether the current keyline is on the list or not
            boolean isCurrentKeylineInList = false;
            for (int i = 0; i < favoritesList.size(); i++) {
                if (favoritesList.get(i).equals(currentKeyline)) {
                    isCurrentKeylineInList = true;
                    System.out.println("its in list");
                    currentKeylinePosition = i;
                }
            }
            // A keyline that is not a favorite, such as the saved type drawn by a toggle, makes
            // the cycle start again at the first favorite.
            if (currentKeyline == null || isCurrentKeylineInList == false) {
                System.out.println("returning first");
                keylineToDraw = favoritesList.get(0);
            } else {
                System.out.println("returning next");
                // Past the last favorite the cycle wraps to index 0.
                if (currentKeylinePosition + 1 >= favoritesList.size())
                    keylineToDraw = favoritesList.get(0);
                else
                    keylineToDraw = favoritesList.get(currentKeylinePosition + 1);

            }
        }

        return keylineToDraw;
    }

    // converts dp to pixels using the system display density
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates toward zero: at density 2.625, 8dp gives
        // 21 pixels and 12dp gives 31.5, stored as 31.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * This method will be used to create the grid using the standard 8dp grid
     */
    public void drawStandardGrid() {
        // Draws vertical and horizontal lines at every multiple of 8dp from 0. Example: width 1080
        // with 21-pixel spacing gives 1080 / 21 = 51, so 52 lines from 0 to 1071.
        int gridDensity = dpToPx(8);

        for (int i = 0; i <= deviceWidth / gridDensity; i++)
            keylineCanvas.drawLine(i * gridDensity, 0, i * gridDensity, deviceHeight, gridPaint);

        for (int j = 0; j <= deviceHeight / gridDensity; j++)
            keylineCanvas.drawLine(0, j * gridDensity, deviceWidth, j * gridDensity, gridPaint);

        // The last grid line may fall short of the edge (1071 in the example), so an extra line
        // marks the rightmost pixel column.
        keylineCanvas.drawLine(deviceWidth - 1, 0, deviceWidth - 1, deviceHeight, gridPaint);
    }

    /**
     * This method will be used to draw the typographic 4dp grid
     */
    public void drawTypographicGrid() {
        // Only horizontal lines every 4dp; the typographic grid has no vertical grid lines.
        int divider = dpToPx(4);

        for (int j = 0; j <= deviceHeight / divider; j++)
            keylineCanvas.drawLine(0, j * divider, deviceWidth, j * divider, gridPaint);

        // Same right-edge line as the standard grid, the only vertical line in this grid.
        keylineCanvas.drawLine(deviceWidth - 1, 0, deviceWidth - 1, deviceHeight, gridPaint);
    }

    /**
     * This method will be used to draw the standard keylines: the first, the middle and the last one
     */
    public void drawStandardKeylines() {

        // Left keyline and middle keyline are measured from the left edge.
        keylineCanvas.drawLine(dpToPx(firstLastKeylines), 0, dpToPx(firstLastKeylines), deviceHeight, keylinePaint);

        keylineCanvas.drawLine(dpToPx(midKeyline), 0, dpToPx(midKeyline), deviceHeight, keylinePaint);

        // The right keyline mirrors the first one, measured in from the right edge.
        keylineCanvas.drawLine(deviceWidth - dpToPx(firstLastKeylines), 0, deviceWidth - dpToPx(firstLastKeylines), deviceHeight, keylinePaint);

        if (showLabels)
            drawLabels("KEYLINE_STANDARD");
    }

    /**
     * This method will be used to draw the keylines fit for a list items with an avatar
     */
    public void drawAvatarListKeylines() {
        // Stored in fields because drawLabels reads the same three values to place and print the
        // avatar labels.
        avatarKeylineOne = getResources().getInteger(R.integer.avatar_keyline_one);
        avatarKeylineMid = getResources().getInteger(R.integer.avatar_keyline_mid);
        avatarKeylineTwo = getResources().getInteger(R.integer.avatar_keyline_two);

        keylineCanvas.drawLine(dpToPx(avatarKeylineOne), 0, dpToPx(avatarKeylineOne), deviceHeight, keylinePaint);
        keylineCanvas.drawLine(dpToPx(avatarKeylineMid), 0, dpToPx(avatarKeylineMid), deviceHeight, keylinePaint);
        keylineCanvas.drawLine(dpToPx(avatarKeylineTwo), 0, dpToPx(avatarKeylineTwo), deviceHeight, keylinePaint);

        if (showLabels)
            drawLabels("KEYLINE_AVATARLIST");
    }

    /**
     * This method will draw the recommended cards layout keylines where the cards will be positioned 8dp from the
     * edge of the screen
     */
    public void drawCardsLayoutKeylines() {
        // Card edges sit 8dp in from each side of the screen.
        keylineCanvas.drawLine(dpToPx(8), 0, dpToPx(8), deviceHeight, keylinePaint);
        keylineCanvas.drawLine(deviceWidth - dpToPx(8), 0, deviceWidth - dpToPx(8), deviceHeight, keylinePaint);

        if (showLabels)
            drawLabels("KEYLINE_CARDS");
    }

    /**
     * This method will draw the recommended nav drawer keylines. It makes the assumption that all
     * devices that can run the app will have the same toolbar height
     */
    public void drawNavigationDrawerKeylines() {

        // draw the standard keylines first
        if (firstLastKeylines == 16) {
            // The branch is chosen by the value of firstLastKeylines: 16 gives a drawer computed
            // from the screen width, 24 gives a fixed 400dp drawer. Any other value draws no
            // drawer lines, though labels may still be drawn.
            keylineCanvas.drawLine(dpToPx(firstLastKeylines), 0, dpToPx(firstLastKeylines), deviceHeight, keylinePaint);
            keylineCanvas.drawLine(dpToPx(midKeyline), 0, dpToPx(midKeyline), deviceHeight, keylinePaint);

            // calculate the position of the drawer: the device width minus the toolbar height, capped at 320dp
            int toolbarHeight = dpToPx(56);

            // Example at density 3: width 1080 minus the 168-pixel toolbar gives 912, under the
            // 960-pixel cap. At density 3.5 and width 1440 it gives 1244, capped to 1120.
            drawerWidth = deviceWidth - toolbarHeight;

            if (drawerWidth > dpToPx(320))
                drawerWidth = dpToPx(320);

            keylineCanvas.drawLine(drawerWidth, 0, drawerWidth, deviceHeight, keylinePaint);

            keylineCanvas.drawLine(drawerWidth - dpToPx(16), 0, drawerWidth - dpToPx(16), deviceHeight, keylinePaint);

            // calculate the height of the 16:9 header image
            drawerImageHeight = drawerWidth;

            // Dividing first then multiplying works on whole numbers: 912 / 16 = 57, times 9 gives
            // 513; a width of 913 gives the same 513 because the remainder is dropped.
            drawerImageHeight /= 16;
            drawerImageHeight *= 9;

            // draw the horizontal line after the image
            keylineCanvas.drawLine(0, drawerImageHeight - dpToPx(24), drawerWidth, drawerImageHeight - dpToPx(24), keylinePaint);

            keylineCanvas.drawLine(0, (drawerImageHeight - dpToPx(24) + dpToPx(8)), drawerWidth, (drawerImageHeight - dpToPx(24) + dpToPx(8)), keylinePaint);

            for (int i = (drawerImageHeight - dpToPx(24) + dpToPx(8)); i <= deviceHeight; i += dpToPx(48))
                keylineCanvas.drawLine(0, i, drawerWidth, i, keylinePaint);
        } else if (firstLastKeylines == 24) {
            // on tablets the drawer is 400dp wide
            drawerWidth = dpToPx(400);
            // This local hides the field and is in dp, converted through dpToPx below, while the
            // field holds pixels in the other branch.
            int drawerImageHeight = 225;

            keylineCanvas.drawLine(dpToPx(firstLastKeylines), 0, dpToPx(firstLastKeylines), deviceHeight, keylinePaint);
            keylineCanvas.drawLine(dpToPx(midKeyline), 0, dpToPx(midKeyline), deviceHeight, keylinePaint);


            keylineCanvas.drawLine(drawerWidth, 0, drawerWidth, deviceHeight, keylinePaint);

            keylineCanvas.drawLine(drawerWidth - dpToPx(16), 0, drawerWidth - dpToPx(16), deviceHeight, keylinePaint);

            // Same line pattern as the phone branch, but from the fixed 225dp header: 24dp above
            // it, 8dp below that, then every 48dp.
            keylineCanvas.drawLine(0, dpToPx(drawerImageHeight) - dpToPx(24), drawerWidth, dpToPx(drawerImageHeight) - dpToPx(24), keylinePaint);

            keylineCanvas.drawLine(0, ((dpToPx(drawerImageHeight) - dpToPx(24)) + dpToPx(8)), drawerWidth, ((dpToPx(drawerImageHeight) - dpToPx(24)) + dpToPx(8)), keylinePaint);

            for (int i = (dpToPx(drawerImageHeight) - dpToPx(24) + dpToPx(8)); i <= deviceHeight; i += dpToPx(48))
                keylineCanvas.drawLine(0, i, drawerWidth, i, keylinePaint);
        }

        if (showLabels)
            drawLabels("KEYLINE_NAVDRAWER");
    }

    /**
     * This method will draw vertical keylines at 25%, 50% and 75%
     */
    public void drawQuartersKeylines() {

        // Casting truncates the fractional pixel: width 1080 gives lines at 270, 540 and 810.
        keylineCanvas.drawLine((int) (deviceWidth * 0.25), 0, (int) (deviceWidth * 0.25), deviceHeight, keylinePaint);
        keylineCanvas.drawLine((int) (deviceWidth * 0.5), 0, (int) (deviceWidth * 0.5), deviceHeight, keylinePaint);
        keylineCanvas.drawLine((int) (deviceWidth * 0.75), 0, (int) (deviceWidth * 0.75), deviceHeight, keylinePaint);

        if (showLabels)
            drawLabels("KEYLINE_QUARTERS");
    }

    /**
     * This method will draw vertical keylines at 33% and 66%
     */
    public void drawThirdsKeylines() {

        // Width 1080 gives lines at 360 and 720; deviceWidth * 2 is computed in int before
        // dividing by 3.0.
        keylineCanvas.drawLine((int) (deviceWidth / 3.0), 0, (int) (deviceWidth / 3.0), deviceHeight, keylinePaint);
        keylineCanvas.drawLine((int) (deviceWidth * 2 / 3.0), 0, (int) (deviceWidth * 2 / 3.0), deviceHeight, keylinePaint);

        if (showLabels)
            drawLabels("KEYLINE_THIRDS");
    }

    /**
     * This method will draw vertical and horizontal keylines every incrementValue dp
     */
    public void drawIncrementalKeylines(int incrementValue) {

        // Example: 48dp at density 3 is 144 pixels; 1080 / 144 = 7, so eight vertical lines from 0
        // to 1008.
        int keylineValue = dpToPx(incrementValue);

        // Saved in dp, not pixels, because the label prints this number and converts it again for
        // placement.
        global_increment_value = incrementValue;

        for (int i = 0; i <= deviceWidth / keylineValue; i++)
            keylineCanvas.drawLine(i * keylineValue, 0, i * keylineValue, deviceHeight, keylinePaint);

        for (int j = 0; j <= deviceHeight / keylineValue; j++)
            keylineCanvas.drawLine(0, j * keylineValue, deviceWidth, j * keylineValue, keylinePaint);

        if (showLabels)
            drawLabels("KEYLINE_INCREMENTS");
    }

    /**
     * This method will draw labels on the screen showing the positioning of the keylines
     * Since it uses information of the screen specific to each layout, this method shouldn't be
     * used to draw them off-screen
     */
    public void drawLabels(String keyline) {
        // Each label is a rectangle filled with the keyline color inside the label band, with text
        // centered in it. x is left + width/2 - textWidth/2; the baseline is top + height/2 +
        // textHeight/2. Example: left 48, width 72, text 30 pixels wide gives x = 48 + 36 - 15 =
        // 69.
        switch (keyline) {
            case "KEYLINE_STANDARD":

                // create the keyline at the 1st keyline
                Rect keylineOneLabel = new Rect(dpToPx(firstLastKeylines), rectTop, dpToPx(firstLastKeylines) + dpToPx(24), rectBottom);
                keylineCanvas.drawRect(keylineOneLabel, keylinePaint);

                // Label text is the dp value from resources, not the pixel position.
                String keylineOneLabelValue = String.valueOf(firstLastKeylines);
                Rect keylineOneLabelBounding = new Rect();
                textPaint.getTextBounds(keylineOneLabelValue, 0, keylineOneLabelValue.length(), keylineOneLabelBounding);

                keylineCanvas.drawText(keylineOneLabelValue, keylineOneLabel.left + keylineOneLabel.width() / 2 - keylineOneLabelBounding.width() / 2, keylineOneLabel.top + keylineOneLabel.height() / 2 + keylineOneLabelBounding.height() / 2, textPaint);

                // create the keyline at the 2nd keyline
                Rect keylineTwoLabel = new Rect(dpToPx(midKeyline), rectTop, dpToPx(midKeyline) + dpToPx(24), rectBottom);
                keylineCanvas.drawRect(keylineTwoLabel, keylinePaint);

                String keylineTwoLabelValue = String.valueOf(midKeyline);
                Rect keylineTwoLabelBounding = new Rect();
                textPaint.getTextBounds(keylineTwoLabelValue, 0, keylineTwoLabelValue.length(), keylineTwoLabelBounding);

                keylineCanvas.drawText(keylineTwoLabelValue, keylineTwoLabel.left + keylineTwoLabel.width() / 2 - keylineTwoLabelBounding.width() / 2, keylineTwoLabel.top + keylineTwoLabel.height() / 2 + keylineTwoLabelBounding.height() / 2, textPaint);

                // create the keyline at the 3rd keyline
                Rect keylineThreeLabel = new Rect(deviceWidth - dpToPx(firstLastKeylines), rectTop, deviceWidth - (dpToPx(firstLastKeylines) + dpToPx(24)), rectBottom);
                keylineCanvas.drawRect(keylineThreeLabel, keylinePaint);

                String keylineThreeLabelValue = String.valueOf(firstLastKeylines);
                Rect keylineThreeLabelBounding = new Rect();
                textPaint.getTextBounds(keylineThreeLabelValue, 0, keylineThreeLabelValue.length(), keylineThreeLabelBounding);

                keylineCanvas.drawText(keylineThreeLabelValue, keylineThreeLabel.left + keylineThreeLabel.width() / 2 - keylineThreeLabelBounding.width() / 2, keylineThreeLabel.top + keylineThreeLabel.height() / 2 + keylineThreeLabelBounding.height() / 2, textPaint);
                break;
            case "KEYLINE_AVATARLIST":
                // create the keyline at the 1st keyline
                keylineOneLabel = new Rect(dpToPx(avatarKeylineOne), rectTop - dpToPx(16), dpToPx(avatarKeylineOne) + dpToPx(24), rectBottom - dpToPx(16));
                keylineCanvas.drawRect(keylineOneLabel, keylinePaint);

                keylineOneLabelValue = String.valueOf(avatarKeylineOne);
                keylineOneLabelBounding = new Rect();
                textPaint.getTextBounds(keylineOneLabelValue, 0, keylineOneLabelValue.length(), keylineOneLabelBounding);

                keylineCanvas.drawText(keylineOneLabelValue, keylineOneLabel.left + keylineOneLabel.width() / 2 - keylineOneLabelBounding.width() / 2, keylineOneLabel.top + keylineOneLabel.height() / 2 + keylineOneLabelBounding.height() / 2, textPaint);

                // create the keyline at the 2nd keyline
                keylineTwoLabel = new Rect(dpToPx(avatarKeylineMid), rectTop - dpToPx(16), dpToPx(avatarKeylineMid) + dpToPx(24), rectBottom - dpToPx(16));
                keylineCanvas.drawRect(keylineTwoLabel, keylinePaint);

                keylineTwoLabelValue = String.valueOf(avatarKeylineMid);
                keylineTwoLabelBounding = new Rect();
                textPaint.getTextBounds(keylineTwoLabelValue, 0, keylineTwoLabelValue.length(), keylineTwoLabelBounding);

                keylineCanvas.drawText(keylineTwoLabelValue, keylineTwoLabel.left + keylineTwoLabel.width() / 2 - keylineTwoLabelBounding.width() / 2, keylineTwoLabel.top + keylineTwoLabel.height() / 2 + keylineTwoLabelBounding.height() / 2, textPaint);


                // create the keyline at the 3rd keyline
                keylineThreeLabel = new Rect(dpToPx(avatarKeylineTwo), rectTop + dpToPx(8), dpToPx(avatarKeylineTwo) + dpToPx(24), rectBottom + dpToPx(8));
                keylineCanvas.drawRect(keylineThreeLabel, keylinePaint);


                keylineThreeLabelValue = String.valueOf(avatarKeylineTwo);
                keylineThreeLabelBounding = new Rect();
                textPaint.getTextBounds(keylineThreeLabelValue, 0, keylineThreeLabelValue.length(), keylineThreeLabelBounding);

                keylineCanvas.drawText(keylineThreeLabelValue, keylineThreeLabel.left + keylineThreeLabel.width() / 2 - keylineThreeLabelBounding.width() / 2, keylineThreeLabel.top + keylineThreeLabel.height() / 2 + keylineThreeLabelBounding.height() / 2, textPaint);
                break;
            case "KEYLINE_CARDS":

                // create the keyline at the 1st keyline
                keylineOneLabel = new Rect(dpToPx(8), rectTop, dpToPx(32), rectBottom);
                keylineCanvas.drawRect(keylineOneLabel, keylinePaint);

                // The card margin is fixed, so its label text is a literal.
                keylineOneLabelValue = "8";
                keylineOneLabelBounding = new Rect();
                textPaint.getTextBounds(keylineOneLabelValue, 0, keylineOneLabelValue.length(), keylineOneLabelBounding);

                keylineCanvas.drawText(keylineOneLabelValue, keylineOneLabel.left + keylineOneLabel.width() / 2 - keylineOneLabelBounding.width() / 2, keylineOneLabel.top + keylineOneLabel.height() / 2 + keylineOneLabelBounding.height() / 2, textPaint);

                // create the keyline at the 2nd keyline
                keylineTwoLabel = new Rect(deviceWidth - dpToPx(8), rectTop, deviceWidth - dpToPx(32), rectBottom);
                keylineCanvas.drawRect(keylineTwoLabel, keylinePaint);

                keylineTwoLabelValue = "8";
                keylineTwoLabelBounding = new Rect();
                textPaint.getTextBounds(keylineTwoLabelValue, 0, keylineTwoLabelValue.length(), keylineTwoLabelBounding);

                keylineCanvas.drawText(keylineTwoLabelValue, keylineTwoLabel.left + keylineTwoLabel.width() / 2 - keylineTwoLabelBounding.width() / 2, keylineTwoLabel.top + keylineTwoLabel.height() / 2 + keylineTwoLabelBounding.height() / 2, textPaint);

                break;
            case "KEYLINE_NAVDRAWER":
                // a big label at the top explaining how the drawer width is calculated
                keylineOneLabel = new Rect(0, 0, deviceWidth, dpToPx(24));
                keylineCanvas.drawRect(keylineOneLabel, keylinePaint);

                keylineOneLabelValue = "Drawer = Screen Width - Toolbar Height, Capped at 320dp";
                keylineOneLabelBounding = new Rect();
                // Text size drops to 10dp so the long sentence fits; it stays 10dp for the next
                // label too, and performDraw resets it by building a new paint.
                textPaint.setTextSize(dpToPx(10));
                textPaint.getTextBounds(keylineOneLabelValue, 0, keylineOneLabelValue.length(), keylineOneLabelBounding);

                keylineCanvas.drawText(keylineOneLabelValue, keylineOneLabel.left + keylineOneLabel.width() / 2 - keylineOneLabelBounding.width() / 2, keylineOneLabel.top + keylineOneLabel.height() / 2 + keylineOneLabelBounding.height() / 2, textPaint);

                // another label that indicates that the header image has a 16:9 ratio

                keylineTwoLabel = new Rect(0, dpToPx(48), drawerWidth, dpToPx(72));
                keylineCanvas.drawRect(keylineTwoLabel, keylinePaint);

                keylineTwoLabelValue = "16:9 header image";
                keylineTwoLabelBounding = new Rect();
                textPaint.getTextBounds(keylineTwoLabelValue, 0, keylineTwoLabelValue.length(), keylineTwoLabelBounding);

                keylineCanvas.drawText(keylineTwoLabelValue, keylineTwoLabel.left + keylineTwoLabel.width() / 2 - keylineTwoLabelBounding.width() / 2, keylineTwoLabel.top + keylineTwoLabel.height() / 2 + keylineTwoLabelBounding.height() / 2, textPaint);

                break;
            case "KEYLINE_QUARTERS":

                // Same truncated quarter positions as drawQuartersKeylines, so each 32dp label
                // starts on its keyline.
                double firstQuarter = deviceWidth * 0.25;
                double secondQuarter = deviceWidth * 0.50;
                double thirdQuarter = deviceWidth * 0.75;

                keylineOneLabel = new Rect((int) firstQuarter, rectTop, (int) firstQuarter + dpToPx(32), rectBottom);
                keylineCanvas.drawRect(keylineOneLabel, keylinePaint);

                keylineOneLabelValue = "25%";
                keylineOneLabelBounding = new Rect();
                textPaint.getTextBounds(keylineOneLabelValue, 0, keylineOneLabelValue.length(), keylineOneLabelBounding);

                keylineCanvas.drawText(keylineOneLabelValue, keylineOneLabel.left + keylineOneLabel.width() / 2 - keylineOneLabelBounding.width() / 2, keylineOneLabel.top + keylineOneLabel.height() / 2 + keylineOneLabelBounding.height() / 2, textPaint);

                keylineTwoLabel = new Rect((int) secondQuarter, rectTop, (int) secondQuarter + dpToPx(32), rectBottom);
                keylineCanvas.drawRect(keylineTwoLabel, keylinePaint);

                keylineTwoLabelValue = "50%";
                keylineTwoLabelBounding = new Rect();
                textPaint.getTextBounds(keylineTwoLabelValue, 0, keylineTwoLabelValue.length(), keylineTwoLabelBounding);

                keylineCanvas.drawText(keylineTwoLabelValue, keylineTwoLabel.left + keylineTwoLabel.width() / 2 - keylineTwoLabelBounding.width() / 2, keylineTwoLabel.top + keylineTwoLabel.height() / 2 + keylineTwoLabelBounding.height() / 2, textPaint);

                keylineThreeLabel = new Rect((int) thirdQuarter, rectTop, (int) thirdQuarter + dpToPx(32), rectBottom);
                keylineCanvas.drawRect(keylineThreeLabel, keylinePaint);

                keylineThreeLabelValue = "75%";
                keylineThreeLabelBounding = new Rect();
                textPaint.getTextBounds(keylineThreeLabelValue, 0, keylineThreeLabelValue.length(), keylineThreeLabelBounding);

                keylineCanvas.drawText(keylineThreeLabelValue, keylineThreeLabel.left + keylineThreeLabel.width() / 2 - keylineThreeLabelBounding.width() / 2, keylineThreeLabel.top + keylineThreeLabel.height() / 2 + keylineThreeLabelBounding.height() / 2, textPaint);
                break;
            case "KEYLINE_THIRDS":

                // Same thirds positions as drawThirdsKeylines, so each label starts on its
                // keyline.
                double firstThird = deviceWidth / 3.0;
                double secondThird = deviceWidth * 2 / 3.0;

                keylineOneLabel = new Rect((int) firstThird, rectTop, (int) (firstThird) + dpToPx(32), rectBottom);
                keylineCanvas.drawRect(keylineOneLabel, keylinePaint);

                keylineOneLabelValue = "33%";
                keylineOneLabelBounding = new Rect();
                textPaint.getTextBounds(keylineOneLabelValue, 0, keylineOneLabelValue.length(), keylineOneLabelBounding);

                keylineCanvas.drawText(keylineOneLabelValue, keylineOneLabel.left + keylineOneLabel.width() / 2 - keylineOneLabelBounding.width() / 2, keylineOneLabel.top + keylineOneLabel.height() / 2 + keylineOneLabelBounding.height() / 2, textPaint);

                keylineTwoLabel = new Rect((int) secondThird, rectTop, (int) (secondThird) + dpToPx(32), rectBottom);
                keylineCanvas.drawRect(keylineTwoLabel, keylinePaint);

                keylineTwoLabelValue = "66%";
                keylineTwoLabelBounding = new Rect();
                textPaint.getTextBounds(keylineTwoLabelValue, 0, keylineTwoLabelValue.length(), keylineTwoLabelBounding);

                keylineCanvas.drawText(keylineTwoLabelValue, keylineTwoLabel.left + keylineTwoLabel.width() / 2 - keylineTwoLabelBounding.width() / 2, keylineTwoLabel.top + keylineTwoLabel.height() / 2 + keylineTwoLabelBounding.height() / 2, textPaint);
                break;
            case "KEYLINE_INCREMENTS":
                // The label sits on the first increment line after 0, one spacing in from the left
                // edge.
                keylineOneLabel = new Rect(dpToPx(global_increment_value), rectTop, dpToPx(global_increment_value) + dpToPx(24), rectBottom);
                keylineCanvas.drawRect(keylineOneLabel, keylinePaint);

                keylineOneLabelValue = String.valueOf(global_increment_value);
                keylineOneLabelBounding = new Rect();
                textPaint.getTextBounds(keylineOneLabelValue, 0, keylineOneLabelValue.length(), keylineOneLabelBounding);

                keylineCanvas.drawText(keylineOneLabelValue, keylineOneLabel.left + keylineOneLabel.width() / 2 - keylineOneLabelBounding.width() / 2, keylineOneLabel.top + keylineOneLabel.height() / 2 + keylineOneLabelBounding.height() / 2, textPaint);
                break;
        }

    }

}
