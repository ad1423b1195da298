/*
 * Draws a full-screen, see-through overlay of a grid and layout keylines above other apps, and
 * toggles it on and off. onCreate registers for configuration changes and calls performDraw, which
 * reads colours and the chosen keyline type from the "keylinePrefs" preferences, paints lines onto
 * a display-sized bitmap and adds it as a system-alert window. Later start commands flip
 * gridState: the first marks the grid on and the next stops the service. onDestroy then removes
 * the window and stores grid_on as false. A configuration change removes the window and repeats
 * performDraw at the new display size.
 */
package com.ixlevex.keylines;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GridService extends Service {

    private static final String TAG = "GridService";

    /**
     * Display size in pixels, refreshed by each performDraw; every draw method uses these as the
     * canvas bounds.
     */
    int mWidth;
    int mHeight;
    WindowManager windowManager;
    ImageView mGrid;

    int mGridColor, mKeylineColor;
    Bitmap mBitmap;
    Canvas mCanvas;
    Paint mGridPaint, mKeylinePaint;
    /**
     * Keyline offsets in dp, read from integer resources and converted with dpToPx only when
     * drawn.
     */
    int firstLastKeylines, midKeyline;
    SharedPreferences.Editor editor;
    SharedPreferences mSharedPreferences;
    int defaultGridColor;
    int defaultKeylineColor;
    /**
     * Lives on this instance only, so it resets when the service is created again. The first start
     * command after creation sets it, and the second stops the service.
     */
    boolean gridState = false;

    private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mSharedPreferences = getApplicationContext().getSharedPreferences("keylinePrefs", MODE_PRIVATE);
        editor = mSharedPreferences.edit();

        // onCreate has already drawn the overlay, so a start on a running service means the user
        // toggled it off. stopSelf leads to onDestroy, which removes the window.
        if (gridState) {
            stopSelf();
            editor.putBoolean("grid_on", false).commit();

        } else {
            gridState = true;
            editor.putBoolean("grid_on", true).commit();
        }

        // Each toggle, on or off, sends one analytics event through the tracker the application
        // object provides.
        Tracker t = ((KeylinePushing) getApplication()).getTracker(KeylinePushing.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Grid Toggle")
                .setAction("Grid Toggle")
                .setLabel("Grid Toggle")
                .build());

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BCAST_CONFIGCHANGED);
        registerReceiver(mBroadcastReceiver, filter);

        performDraw();

    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: the receiver is unregistered and the overlay window removed. grid_on is
        // stored as false so other screens see the grid as off.
        unregisterReceiver(mBroadcastReceiver);
        editor.putBoolean("grid_on", false).commit();
        super.onDestroy();
        if (mGrid!=null) windowManager.removeView(mGrid);
    }

    /**
     * Both orientations take the same path. The old window must be removed first, because
     * performDraw creates and adds a new ImageView; otherwise two overlays would be stacked.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent myIntent) {
            if (myIntent.getAction().equals(BCAST_CONFIGCHANGED)) {
                Log.d(TAG, "received->android.intent.action.CONFIGURATION_CHANGED");

                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                    windowManager.removeView(mGrid);
                    mBitmap.eraseColor(Color.TRANSPARENT);
                    performDraw();
                    Log.d(TAG, "LANDSCAPE");
                }
                else
                {
                    windowManager.removeView(mGrid);
                    mBitmap.eraseColor(Color.TRANSPARENT);
                    performDraw();
                    Log.d(TAG, "PORTRAIT");
                }

            }
        }
    };

    /**
     * Rebuilds the overlay from scratch on every call, reading or creating anew the preferences,
     * display size, paints and bitmap. Colour, type and increment changes therefore appear only
     * when this runs again, at creation or after a configuration change.
     */
    public void performDraw(){
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("keylinePrefs", MODE_PRIVATE);
        mSharedPreferences.edit();

        defaultGridColor = Color.parseColor("#22A7F0");
        defaultKeylineColor = Color.parseColor("#E91E63");

        mGridColor =mSharedPreferences.getInt("gridColor", defaultGridColor);
        mKeylineColor = mSharedPreferences.getInt("keylineColor", defaultKeylineColor);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Offsets come from integer resources, so their values can differ by device configuration.
        // drawNavigationDrawerKeylines draws only for 16 or 24.
        firstLastKeylines = getResources().getInteger(R.integer.first_last_keylines);
        midKeyline = getResources().getInteger(R.integer.midKeyline);

        //Find width and height of window
        Display mDisplay = windowManager.getDefaultDisplay();
        Point mSize = new Point();
        mDisplay.getSize(mSize);
        mWidth = mSize.x;
        mHeight = mSize.y;

        mGrid = new ImageView(this);

        //Prepare Paint Object for drawing grid
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.FILL);
        mGridPaint.setColor(mGridColor);

        //Prepare Paint Object for drawing keylines
        mKeylinePaint = new Paint();
        mKeylinePaint.setStyle(Paint.Style.FILL);
        mKeylinePaint.setColor(mKeylineColor);

        //Prepare the bitmap to be used as a canvas which we can draw on
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
        mCanvas = new Canvas();
        mCanvas.setBitmap(mBitmap);
        mBitmap.eraseColor(Color.TRANSPARENT);

        // The stored type is compared with display names. With nothing stored, Standard Keylines
        // is drawn. Typographic Grid is the only type drawn without the 8dp grid.
        if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Standard Keylines")) {
            drawStandardGrid();
            drawStandardKeylines();
        } else if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Side Nav")) {
            drawStandardGrid();
            drawNavigationDrawerKeylines();
        } else if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Avatar List")) {
            drawStandardGrid();
            drawAvatarListKeylines();
        } else if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Cards Layout")) {
            drawStandardGrid();
            drawCardsLayoutKeylines();
        } else if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Quarters")) {
            drawStandardGrid();
            drawQuartersKeylines();
        } else if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Thirds")) {
            drawStandardGrid();
            drawThirdsKeylines();
        } else if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Typographic Grid")) {
            drawTypographicGrid();
        } else if (mSharedPreferences.getString("keyline_type", "Standard Keylines").equals("Increments")) {
            drawStandardGrid();
            drawIncrementalKeylines(mSharedPreferences.getInt("increment_size", 48));
        }

        // Reached for any stored type. If the type matches none of the names above, the bitmap
        // stays empty and a transparent window is still added.
        mGrid.setImageBitmap(mBitmap);
        mGrid.setMinimumWidth(mWidth);
        mGrid.setMinimumHeight(mHeight);

        //FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE -> touches pass through to what is below the overlay
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(mWidth, mHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        // TYPE_SYSTEM_ALERT places the view above other apps' windows. The configuration receiver
        // removes the previous view before calling here.
        windowManager.addView(mGrid, mParams);
    }

    /**
     * Converts with the system display density and truncates: at density 2.625, 8dp gives 21px and
     * 16dp gives 42px.
     */
    public static int dpToPx(int dp){
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Draws vertical and horizontal lines every 8dp from 0, with an inclusive loop bound. At width
     * 1080 and a 21px step it draws 52 verticals, the last at 1071; the extra line at mWidth-1
     * closes the right edge the steps miss.
     */
    public void drawStandardGrid(){
        int eightDp = dpToPx(8);

        for(int i=0;i<=(mWidth/eightDp);i++){
            mCanvas.drawLine(i*eightDp,0, i*eightDp, mHeight, mGridPaint);
        }

        for(int m=0;m<=(mHeight/eightDp);m++){
            mCanvas.drawLine(0, m*eightDp, mWidth, m*eightDp, mGridPaint);
        }

        mCanvas.drawLine(mWidth-1, 0, mWidth-1, mHeight, mGridPaint);
    }

    /**
     * Draws horizontal lines only, every 4dp, plus the same right-edge line as the standard grid.
     */
    public void drawTypographicGrid(){
        int fourDp = dpToPx(4);

        for(int m=0;m<=(mHeight/fourDp);m++){
            mCanvas.drawLine(0, m*fourDp, mWidth, m*fourDp, mGridPaint);
        }

        mCanvas.drawLine(mWidth-1, 0, mWidth-1, mHeight, mGridPaint);
    }

    /**
     * Three vertical lines: firstLastKeylines from the left edge, midKeyline from the left edge,
     * and firstLastKeylines in from the right edge.
     */
    public void drawStandardKeylines() {

        mCanvas.drawLine(dpToPx(firstLastKeylines), 0, dpToPx(firstLastKeylines), mHeight, mKeylinePaint);
        mCanvas.drawLine(dpToPx(midKeyline), 0, dpToPx(midKeyline), mHeight, mKeylinePaint);
        mCanvas.drawLine(mWidth - dpToPx(firstLastKeylines), 0, mWidth - dpToPx(firstLastKeylines), mHeight, mKeylinePaint);

    }

    public void drawAvatarListKeylines(){

        int mAvatarKeylineOne = dpToPx(getResources().getInteger(R.integer.avatar_keyline_one));
        int mAvatarKeylineTwo = dpToPx(getResources().getInteger(R.integer.avatar_keyline_two));

        mCanvas.drawLine(mAvatarKeylineOne, 0, mAvatarKeylineOne, mHeight, mKeylinePaint);
        mCanvas.drawLine(mAvatarKeylineTwo, 0, mAvatarKeylineTwo, mHeight, mKeylinePaint);
    }

    public void drawCardsLayoutKeylines(){
        mCanvas.drawLine(dpToPx(8), 0, dpToPx(8), mHeight, mKeylinePaint);
        mCanvas.drawLine(mWidth - dpToPx(8), 0, mWidth - dpToPx(8), mHeight, mKeylinePaint);
    }

    /**
     * Draws only when firstLastKeylines is 16 or 24; any other value leaves this method empty.
     */
    public void drawNavigationDrawerKeylines(){
        if(firstLastKeylines == 16) {
            mCanvas.drawLine(dpToPx(firstLastKeylines), 0, dpToPx(firstLastKeylines), mHeight, mKeylinePaint);
            mCanvas.drawLine(dpToPx(midKeyline), 0, dpToPx(midKeyline), mHeight, mKeylinePaint);

            // Drawer width is the screen width minus 56dp, capped at 320dp. At 1080px and density
            // 2.625, 1080 - 147 = 933 is capped to 840.
            int mDrawerWidth = mWidth - dpToPx(56);

            if(mDrawerWidth>dpToPx(320)) mDrawerWidth = dpToPx(320);

            mCanvas.drawLine(mDrawerWidth, 0, mDrawerWidth, mHeight, mKeylinePaint);
            mCanvas.drawLine(mDrawerWidth - dpToPx(16), 0, mDrawerWidth - dpToPx(16), mHeight, mKeylinePaint);

            int mDrawerImageHeight = mDrawerWidth;
            // Integer 16:9 header height, with the divide before the multiply: 840/16 truncates to
            // 52, so the height is 468px.
            mDrawerImageHeight = (mDrawerImageHeight/16)*9;
            // With 24dp = 63px, the first line sits at 405 and the second 8dp lower at 426.
            mCanvas.drawLine(0, mDrawerImageHeight - dpToPx(24), mDrawerWidth, mDrawerImageHeight - dpToPx(24), mKeylinePaint);
            mCanvas.drawLine(0, (mDrawerImageHeight - dpToPx(24))+dpToPx(8), mDrawerWidth, (mDrawerImageHeight - dpToPx(24))+dpToPx(8), mKeylinePaint);

            // Starts at the second header line, redrawing it, then steps 48dp (126px at density
            // 2.625) down to the bottom edge.
            for(int i=(mDrawerImageHeight - dpToPx(24))+dpToPx(8);i<=mHeight;i=i+dpToPx(48)){
                mCanvas.drawLine(0, i, mDrawerWidth, i, mKeylinePaint);
            }

        } else if(firstLastKeylines == 24) {
            int mDrawerImageHeight;
            int mDrawerWidth;

            mCanvas.drawLine(dpToPx(firstLastKeylines), 0, dpToPx(firstLastKeylines), mHeight, mKeylinePaint);
            mCanvas.drawLine(dpToPx(midKeyline), 0, dpToPx(midKeyline), mHeight, mKeylinePaint);

            // Fixed drawer of 400dp with a 225dp header, which is 400 at 16:9. These are dp values
            // converted at each use, unlike the pixel values in the branch above.
            mDrawerWidth = 400;
            mDrawerImageHeight = 225;

            mCanvas.drawLine(dpToPx(mDrawerWidth), 0, dpToPx(mDrawerWidth), mHeight, mKeylinePaint);
            mCanvas.drawLine(dpToPx(mDrawerWidth) - dpToPx(16), 0, dpToPx(mDrawerWidth) - dpToPx(16), mHeight, mKeylinePaint);
            mCanvas.drawLine(0, dpToPx(mDrawerImageHeight) - dpToPx(24), dpToPx(mDrawerWidth), dpToPx(mDrawerImageHeight) - dpToPx(24), mKeylinePaint);
            mCanvas.drawLine(0, (dpToPx(mDrawerImageHeight) - dpToPx(24))+dpToPx(8), dpToPx(mDrawerWidth), (dpToPx(mDrawerImageHeight) - dpToPx(24))+dpToPx(8), mKeylinePaint);

            for(int i=(dpToPx(mDrawerImageHeight) - dpToPx(24))+dpToPx(8);i<=mHeight;i=i+ dpToPx(48)){
                mCanvas.drawLine(0, i, dpToPx(mDrawerWidth), i, mKeylinePaint);
            }
        }
    }

    public void drawQuartersKeylines(){
        // Casts truncate, so at width 1081 the lines fall at 270, 540 and 810.
        mCanvas.drawLine((int)(mWidth*0.25), 0, (int)(mWidth*0.25), mHeight, mKeylinePaint);
        mCanvas.drawLine((int)(mWidth*0.5), 0, (int)(mWidth*0.5), mHeight, mKeylinePaint);
        mCanvas.drawLine((int)(mWidth*0.75), 0, (int)(mWidth*0.75), mHeight, mKeylinePaint);
    }

    public void drawThirdsKeylines(){
        // Truncated thirds: width 1080 gives 360 and 720.
        mCanvas.drawLine((int)(mWidth/3.0), 0, (int)(mWidth/3.0), mHeight, mKeylinePaint);
        mCanvas.drawLine((int)(mWidth*2/3.0), 0, (int)(mWidth*2/3.0), mHeight, mKeylinePaint);
    }

    /**
     * Draws a square grid in keyline colour with the given step in dp. performDraw passes the
     * stored increment_size, or 48 when nothing is stored; at 48dp and density 2.625 the step is
     * 126px.
     */
    public void drawIncrementalKeylines(int incrementValue){
        int keylineValue = dpToPx(incrementValue);

        for(int i=0;i<=(mWidth/keylineValue);i++){
            mCanvas.drawLine(i*keylineValue,0, i*keylineValue, mHeight, mKeylinePaint);
        }

        for(int m=0;m<=(mHeight/keylineValue);m++){
            mCanvas.drawLine(0, m*keylineValue, mWidth, m*keylineValue, mKeylinePaint);
        }
    }
}
