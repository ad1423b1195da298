/*
 * Runs the main screen that controls the keyline overlay service GridService. Settings come from
 * the "keylinePrefs" preferences and are shown in the views, and user actions are written back
 * through one shared editor. The master switch starts or stops the service, checked against the
 * live list of running services. A pager of eight cards and a spinner of keyline types are linked
 * by index, so moving either one moves the other. Color picker dialogs store the grid and keyline
 * colors. A notification is posted on pause while the service runs and cancelled when the activity
 * returns; onCreate must bind every view field before the configure methods run, because they use
 * those fields.
 */
package com.ixlevex.keylines;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.ixlevex.keylines.activity.AboutActivity;
import com.ixlevex.keylines.util.CardPagerAdapter;
import com.ixlevex.keylines.util.ForegroundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks (settings OK and first-run confirm), for master switch
 * toggles and for radio group changes, so one onClick tells its sources apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    //INITIALIZING ANYTHING NEEDED
    boolean mGotIt;
    /**
     * Whether the cards pager and settings container are shown, read from "show_cards" with true
     * as the default.
     */
    boolean mShowCards;
    /**
     * Mirrors whether GridService is running; toggling it goes through onCheckedChanged, which
     * starts or stops the service.
     */
    SwitchCompat mMasterControl;
    TextView mGotItConfirm;
    TextView mSettingsAreaOk;
    RadioGroup mShowCardsRadio;
    ViewPager mCardsPager;
    Toolbar mToolbar;
    ImageView mOverflowCross;
    LinearLayout mSettingsArea;
    LinearLayout mColorBlocksContainer;
    /**
     * All preferences live in the "keylinePrefs" file, which is opened once in onCreate.
     */
    SharedPreferences mSharedPreferences;
    /**
     * A single editor is shared by every handler, so each commit or apply writes whatever puts are
     * pending on it at that moment.
     */
    SharedPreferences.Editor editor;
    RelativeLayout mFirstRunCard;
    RelativeLayout mSettingsAreaContainer;
    RelativeLayout mSwitchContainer;
    Spinner mKeylineTypeSelector;
    /**
     * onCreate casts this view's background to GradientDrawable, so the layout must give it a
     * gradient or shape background.
     */
    ForegroundImageView mKeylineColorDisplay;
    ForegroundImageView mGridColorDisplay;
    private static final String TAG = "GridService";
    private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
    /**
     * The same id is used to post the notification in onPause and to cancel it in onCreate and
     * onResume, so at most one notification exists and a new post replaces the old one.
     */
    int NOTIFICATION_ID = 1;
    NotificationManager mNotificationManager;
    Notification mNotification;
    /**
     * Current colors; each is written to preferences under "gridColor" or "keylineColor" when its
     * picker dialog is dismissed.
     */
    int mGridColor, mKeylineColor;
    /**
     * Fallbacks used wherever a color key is missing from preferences.
     */
    int defaultGridColor;
    int defaultKeylineColor;


    /**
     * Binds the views, loads the preferences into them, builds the notification, then runs the
     * four configure methods. The configure methods come last because they rely on the view fields
     * and the editor set up above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.main_toolbar); //Find toolbar view
        mGridColorDisplay = findViewById(R.id.grid_color_display);
        mKeylineColorDisplay = findViewById(R.id.keyline_color_display);
        mFirstRunCard = findViewById(R.id.first_run_card);
        mGotItConfirm = findViewById(R.id.first_run_confirm);
        mSwitchContainer = findViewById(R.id.switch_container);
        mMasterControl = findViewById(R.id.master_control_switch); //Find switch in layout
        // The first-run confirm view has no id branch of its own in onClick; it lands in that
        // method's final else.
        mGotItConfirm.setOnClickListener(this);
        mKeylineTypeSelector = findViewById(R.id.keyline_type_selector);
        setSupportActionBar(mToolbar); //Set as ActionBar
        mCardsPager = findViewById(R.id.cards_pager);
        mOverflowCross = findViewById(R.id.overflow_cross);
        mSettingsAreaContainer = findViewById(R.id.settings_area_container);
        mShowCardsRadio = findViewById(R.id.show_cards_radio); //Find RadioGroup in layout
        mSettingsAreaOk = findViewById(R.id.settings_area_ok);
        mColorBlocksContainer = findViewById(R.id.pushed_down_container);
        mSettingsArea = findViewById(R.id.settings_area);
        mSettingsAreaOk.setOnClickListener(this);
        mShowCardsRadio.setOnCheckedChangeListener(this);
        defaultGridColor = Color.parseColor("#22A7F0");
        defaultKeylineColor = Color.parseColor("#E91E63");

        //Getting user's SharedPreferences
        mSharedPreferences = getApplicationContext().getSharedPreferences("keylinePrefs", MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        mGridColor = mSharedPreferences.getInt("gridColor", defaultGridColor);
        mKeylineColor = mSharedPreferences.getInt("keylineColor", defaultKeylineColor);
        // Recolors the existing gradient background rather than replacing it, which keeps its
        // shape; a background of any other drawable type throws ClassCastException here.
        GradientDrawable mGridColorDisplayBackground = (GradientDrawable) mGridColorDisplay.getBackground();
        mGridColorDisplayBackground.setColor(mGridColor);
        GradientDrawable mKeylineColorDisplayBackground = (GradientDrawable) mKeylineColorDisplay.getBackground();
        mKeylineColorDisplayBackground.setColor(mKeylineColor);
        // The first-run card stays visible on every launch until the confirm tap stores
        // "user_got_it" as true.
        mGotIt = mSharedPreferences.getBoolean("user_got_it", false);
        if (!mGotIt) {
            mFirstRunCard.setVisibility(View.VISIBLE);
        } else {
            mFirstRunCard.setVisibility(View.GONE);
        }

        //Set switch to show state of GridService
        if (checkServiceRunning(GridService.class) || mSharedPreferences.getBoolean("grid_on", false)) {
            mMasterControl.setChecked(true);
        } else {
            mMasterControl.setChecked(false);
        }
        mShowCards = mSharedPreferences.getBoolean("show_cards", true);
        // The listener is attached only after the initial setChecked, so setting the starting
        // state here never starts or stops the service.
        mMasterControl.setOnCheckedChangeListener(this);

        //Builds the notification
        Intent mKeylineIntent = new Intent(this, GridService.class);
        // The notification's action button starts GridService through this PendingIntent, with
        // request code 0 and no flags.
        PendingIntent mKeylinePendingIntent = PendingIntent.getService(getApplicationContext(), 0, mKeylineIntent, 0);
        Intent mClassIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification body reopens this activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mClassIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_grid);
        mBuilder.setContentTitle("Keyline Pushing");
        mBuilder.setContentText(getResources().getString(R.string.notification_content));
        mBuilder.addAction(R.drawable.ic_grid, getResources().getString(R.string.notification_action), mKeylinePendingIntent);
        mBuilder.setColor(Color.parseColor("#22a7f0"));
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = mBuilder.build();
        // Clears any notification left over from an earlier pause, since the activity is now in
        // front.
        mNotificationManager.cancel(NOTIFICATION_ID);

        //IF ANDROID 5, SET ELEVATION OF SOME VIEWS AND THE TASK DESCRIPTION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(4);
            mSwitchContainer.setElevation(2);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = this.getTheme();
            // Resolves colorPrimaryDark from the current theme; when it resolves to a color,
            // typedValue.data holds the ARGB int that is passed as the recents color.
            theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int color = typedValue.data;
            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_grid);
            ActivityManager.TaskDescription td;
            td = new ActivityManager.TaskDescription(null, bm, color);
            setTaskDescription(td);
        }
        mGridColor = Color.parseColor("#22a7f0");
        mKeylineColor = Color.parseColor("#E91E63");

        // Dialogs, spinner, pager and overflow button are wired in this order after all fields are
        // set.
        configureDialogs();
        configureSpinner();
        configurePager();
        configureOverflowAnim();

        // Applies the stored "show_cards" choice to both the views and the radio group, so the
        // group matches what is on screen.
        if (!mShowCards) {
            mSettingsAreaContainer.setVisibility(View.GONE);
            mCardsPager.setVisibility(View.GONE);
            mShowCardsRadio.check(R.id.radio_no);
        } else {
            mShowCardsRadio.check(R.id.radio_yes);
        }

        //START GOOGLE ANALYTICS
        try {
            // Any exception from the analytics tracker is caught and logged, so a tracking failure
            // never stops the activity from starting.
            Tracker t = ((KeylinePushing) getApplication()).getTracker(
                    KeylinePushing.TrackerName.APP_TRACKER);
            t.setScreenName("Main Activity");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            Log.i("Keyline Pushing", e.getMessage());
        }
    }

    /*--------------------------------
                ALL METHODS
    ---------------------------------*/

    public List<Fragment> getCardFragments() {
        // Builds eight CardFragment instances, each given "STRING_NUMBER" equal to its page index
        // plus one (page 0 gets 1, page 7 gets 8). Spinner positions are passed straight to the
        // pager as page indexes, so the card order must follow the order of the keyline types
        // array.
        List<Fragment> mCardFragments = new ArrayList<>();
        Bundle mFirstBundle = new Bundle();
        mFirstBundle.putInt("STRING_NUMBER", 1);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mFirstBundle));
        Bundle mSecondBundle = new Bundle();
        mSecondBundle.putInt("STRING_NUMBER", 2);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mSecondBundle));
        Bundle mThirdBundle = new Bundle();
        mThirdBundle.putInt("STRING_NUMBER", 3);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mThirdBundle));
        Bundle mFourthBundle = new Bundle();
        mFourthBundle.putInt("STRING_NUMBER", 4);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mFourthBundle));
        Bundle mFifthBundle = new Bundle();
        mFifthBundle.putInt("STRING_NUMBER", 5);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mFifthBundle));
        Bundle mSixthBundle = new Bundle();
        mSixthBundle.putInt("STRING_NUMBER", 6);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mSixthBundle));
        Bundle mSeventhBundle = new Bundle();
        mSeventhBundle.putInt("STRING_NUMBER", 7);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mSeventhBundle));
        Bundle mEighthBundle = new Bundle();
        mEighthBundle.putInt("STRING_NUMBER", 8);
        mCardFragments.add(Fragment.instantiate(getApplicationContext(), CardFragment.class.getName(), mEighthBundle));
        return mCardFragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop so analytics can measure how long the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        // Returning to the screen removes the notification that onPause may have posted.
        mNotificationManager.cancel(NOTIFICATION_ID);
        // Re-syncs the switch with the real service state. The listener is attached by now, so a
        // change here calls onCheckedChanged. That handler compares against the running state and
        // does nothing in this case: service stopped and switch set to false gives mServiceRunning
        // false, so neither branch runs.
        if (checkServiceRunning(GridService.class)) {
            mMasterControl.setChecked(true);
        } else {
            mMasterControl.setChecked(false);
        }
        // Rereads "show_cards" so the views hidden by the settings OK animation, or shown again
        // after the choice changed, match the stored value each time the activity resumes.
        if (!mSharedPreferences.getBoolean("show_cards", true)) {
            mSettingsAreaContainer.setVisibility(View.GONE);
            mCardsPager.setVisibility(View.GONE);
            mShowCardsRadio.check(R.id.radio_no);
        } else {
            mSettingsAreaContainer.setVisibility(View.VISIBLE);
            mCardsPager.setVisibility(View.VISIBLE);
            mShowCardsRadio.check(R.id.radio_yes);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Posts the notification only while the service is running, keeping the grid controls
        // reachable after leaving the app.
        if (checkServiceRunning(GridService.class)) {
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean switchChecked) {
        // The running state is sampled now, but the action runs 150 ms later on the main thread.
        // Switching on while stopped starts the service, and switching off while running stops it.
        // Any other combination, such as the resync in onResume, does nothing.
        final boolean mServiceRunning = checkServiceRunning(GridService.class);
        Handler mServiceHandler = new Handler();
        mServiceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (switchChecked && !mServiceRunning) {
                    startService(new Intent(MainActivity.this, GridService.class));
                } else if (!switchChecked && mServiceRunning) {
                    stopService(new Intent(MainActivity.this, GridService.class));
                }
            }
        }, 150);
    }


    @Override
    public void onClick(View view) {
        // A tap on the container row toggles the switch, which then goes through onCheckedChanged
        // like a direct tap.
        if (view.getId() == R.id.switch_container) {        //Called by switchContainer, not the switch itself
            mMasterControl.toggle();
        } else if (view.getId() == R.id.settings_area_ok) {
            boolean mShowCardsTemp;
            // Any checked id other than radio_no, including -1 when nothing is checked, counts as
            // showing the cards.
            if (mShowCardsRadio.getCheckedRadioButtonId() == R.id.radio_no) {
                mShowCardsTemp = false;
            } else {
                mShowCardsTemp = true;
            }
            AnimationDrawable mOverflowCrossAnimDrawable = (AnimationDrawable) mOverflowCross.getDrawable();
            mOverflowCrossAnimDrawable.start();
            // Closes the settings area by sliding the color blocks up from 256 dp to 0 over 300 ms
            // while the settings area fades out over 200 ms, the reverse of the opening branch in
            // configureOverflowAnim.
            ObjectAnimator mTranslator = ObjectAnimator.ofFloat(mColorBlocksContainer, "translationY", dpToPx(256), 0);
            mTranslator.setDuration(300);
            mTranslator.setInterpolator(new AccelerateDecelerateInterpolator());
            mTranslator.start();
            ObjectAnimator mAlphanator = ObjectAnimator.ofFloat(mSettingsArea, "alpha", 1, 0);
            mAlphanator.setDuration(200);
            mAlphanator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAlphanator.start();
            Handler mHandler = new Handler();
            // After the 300 ms slide, hides the settings area and loads a fresh "ofcross"
            // drawable, so the next tap on the cross plays the opening animation from its first
            // frame.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSettingsArea.setVisibility(View.GONE);
                    mOverflowCross.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ofcross));
                }
            }, 300);
            // Hiding: the choice is committed at once, slide_fade starts on both views at 300 ms
            // once the settings slide has finished, and the views become GONE at 700 ms, leaving
            // 400 ms for that animation to play.
            if (!mShowCardsTemp) {
                editor.putBoolean("show_cards", false).commit();
                Handler mFadeHandler = new Handler();
                mFadeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSettingsAreaContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_fade));
                        mCardsPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_fade));
                    }
                }, 300);
                Handler mHideHandler = new Handler();
                mHideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSettingsAreaContainer.setVisibility(View.GONE);
                        mCardsPager.setVisibility(View.GONE);
                    }
                }, 700);
            } else {
                // Visibility is not changed here; onResume shows the views whenever "show_cards"
                // is true.
                editor.putBoolean("show_cards", true).commit();
            }
        } else {
            // Reached by any click whose id is neither switch_container nor settings_area_ok,
            // which is the first-run confirm view. The card animates out and becomes GONE after
            // 400 ms.
            mFirstRunCard.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_fade));
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFirstRunCard.setVisibility(View.GONE);
                }
            }, 400);
            // Stored with commit so later launches skip the first-run card in onCreate.
            editor.putBoolean("user_got_it", true).commit();
        }
    }

    /**
     * Required by the interface; the radio choice is read only when settings OK is tapped.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);     //Creates ActionBar menu
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       //Menu item click listener
        // Returns false for items other than About and Settings, leaving them to other menu
        // handlers.
        boolean handled = false;
        if (item.getItemId() == R.id.action_about) {
            handled = true;
            Intent mAboutIntent = new Intent(this, AboutActivity.class);
            startActivity(mAboutIntent);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
            // finish() ends this activity after starting the next one, so going back does not
            // return to this instance.
            finish();
        } else if (item.getItemId() == R.id.action_settings) {
            handled = true;
            Intent mSettingsIntent = new Intent(this, Settings.class);
            startActivity(mSettingsIntent);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
            finish();
        }
        return handled;
    }

    /**
     * Scans every running service and matches on the fully qualified class name, stopping at the
     * first match. From API 26 getRunningServices returns only the caller's own services, which
     * still covers GridService.
     */
    private boolean checkServiceRunning(Class<?> serviceClass) {        //Check if Grid is on
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void configureDialogs() {
        // Both dialogs are built the same way from the picker_dialog layout, each picker linked to
        // its own saturation/value bar and opacity bar. They are created once and reused on every
        // show.
        final Dialog gridPickerDialog = new Dialog(this);
        gridPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gridPickerDialog.setContentView(R.layout.picker_dialog);
        final ColorPicker gridPicker = gridPickerDialog.findViewById(R.id.color_picker);
        SVBar gridSVBar = gridPickerDialog.findViewById(R.id.svbar);
        OpacityBar gridOpacity = gridPickerDialog.findViewById(R.id.opacitybar);
        gridPicker.addSVBar(gridSVBar);
        gridPicker.addOpacityBar(gridOpacity);
        mGridColorDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's old half shows the stored keyline color, and its new half starts at
                // the stored grid color.
                gridPicker.setOldCenterColor(mSharedPreferences.getInt("keylineColor", defaultKeylineColor));
                gridPicker.setNewCenterColor(mSharedPreferences.getInt("gridColor", defaultGridColor));
                // The service is stopped while the dialog is open. On dismiss it is started again
                // only if the master switch is checked.
                stopService(new Intent(MainActivity.this, GridService.class));
                gridPickerDialog.show();
                Tracker t = ((KeylinePushing) getApplication()).getTracker(
                        KeylinePushing.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder().setCategory("Grid Color").setAction("Grid Color").setLabel("Grid Color").build());
            }
        });
        gridPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, including back or an outside tap, takes the picker's current
                // color, so closing the dialog always saves what it shows.
                mGridColor = gridPicker.getColor();
                ((GradientDrawable) mGridColorDisplay.getBackground()).setColor(mGridColor);
                if (mMasterControl.isChecked()) {
                    startService(new Intent(MainActivity.this, GridService.class));
                }
                // commit writes synchronously, so the new color is on disk before this handler
                // returns.
                editor.putInt("gridColor", mGridColor).commit();
            }
        });

        final Dialog keylinePickerDialog = new Dialog(this);
        keylinePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        keylinePickerDialog.setContentView(R.layout.picker_dialog);
        final ColorPicker keylinePicker = keylinePickerDialog.findViewById(R.id.color_picker);
        SVBar keylineSVBar = keylinePickerDialog.findViewById(R.id.svbar);
        OpacityBar keylineOpacity = keylinePickerDialog.findViewById(R.id.opacitybar);
        keylinePicker.addSVBar(keylineSVBar);
        keylinePicker.addOpacityBar(keylineOpacity);
        mKeylineColorDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the grid dialog: the old half shows the stored grid color, and the new
                // half starts at the stored keyline color.
                keylinePicker.setOldCenterColor(mSharedPreferences.getInt("gridColor", defaultGridColor));
                keylinePicker.setNewCenterColor(mSharedPreferences.getInt("keylineColor", defaultKeylineColor));
                stopService(new Intent(MainActivity.this, GridService.class));
                keylinePickerDialog.show();
                Tracker t = ((KeylinePushing) getApplication()).getTracker(
                        KeylinePushing.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder().setCategory("Keyline Color").setAction("Keyline Color").setLabel("Keyline Color").build());
            }
        });
        keylinePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Same flow as the grid dialog: read the color, recolor the swatch, restart the
                // service if the switch is on, then commit.
                mKeylineColor = keylinePicker.getColor();
                ((GradientDrawable) mKeylineColorDisplay.getBackground()).setColor(mKeylineColor);
                if (mMasterControl.isChecked()) {
                    startService(new Intent(MainActivity.this, GridService.class));
                }
                editor.putInt("keylineColor", mKeylineColor).commit();
            }
        });
    }

    public void configureSpinner() {
        // Positions in this array serve as spinner positions, pager pages and the stored
        // "spinner_selection" index all at once.
        final String[] mSpinnerItems = getResources().getStringArray(R.array.keyline_types);
        mKeylineTypeSelector.setAdapter(new MaterialSpinnerAdapter(getApplicationContext(), R.layout.spinner_collapsed, mSpinnerItems));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 8 dp is converted to pixels with the screen's densityDpi; the dropdown offset setter
            // exists only from API 21.
            mKeylineTypeSelector.setDropDownVerticalOffset((int) convertDpToPixel(8, getApplicationContext()));
        }
        // Every configuration first stores "Standard Keylines" as the type; it is replaced by the
        // chosen item's string when onItemSelected runs.
        editor.putString("keyline_type", "Standard Keylines");
        editor.commit();
        mKeylineTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // A selection scrolls the pager to the same index, stores both the item string and
                // its index with apply (written in the background), and restarts a running service
                // so it picks up the new type. When the pager then reports the page back, the
                // spinner already holds that position, so no new selection event follows and the
                // loop ends.
                mCardsPager.setCurrentItem(pos, true);
                editor.putString("keyline_type", mSpinnerItems[pos]);
                editor.putInt("spinner_selection", pos);
                editor.apply();
                if (checkServiceRunning(GridService.class)) {
                    stopService(new Intent(MainActivity.this, GridService.class));
                    startService(new Intent(MainActivity.this, GridService.class));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the saved index, or 0 when none is stored; this selection event goes through
        // the listener above.
        mKeylineTypeSelector.setSelection(mSharedPreferences.getInt("spinner_selection", 0));
    }

    public void configurePager() {
        Log.i("kp", "doing pager");
        // The adapter receives all eight card fragments from getCardFragments and uses the
        // activity's support fragment manager.
        CardPagerAdapter mCardsPagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), getCardFragments());
        mCardsPager.setAdapter(mCardsPagerAdapter);
        mCardsPager.invalidate();
        // A limit of 8 keeps every card page alive, so swiping never recreates a CardFragment.
        mCardsPager.setOffscreenPageLimit(8);
        mCardsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching spinner item, which stores the type through
                // onItemSelected and may restart the service.
                mKeylineTypeSelector.setSelection(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void configureOverflowAnim() {
        mOverflowCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cross drawable must be an AnimationDrawable; start plays whichever cross
                // animation is loaded now.
                AnimationDrawable mOverflowCrossAnimDrawable = (AnimationDrawable) mOverflowCross.getDrawable();
                mOverflowCrossAnimDrawable.start();
                // Toggles on visibility. INVISIBLE matches neither branch, so the tap then only
                // plays the cross animation.
                if (mSettingsArea.getVisibility() == View.GONE) {
                    // Opening: the color blocks slide down 256 dp while the settings area fades
                    // in, both over 300 ms. The area is made visible at once so the fade can be
                    // seen.
                    ObjectAnimator mTranslator = ObjectAnimator.ofFloat(mColorBlocksContainer, "translationY", 0, dpToPx(256));
                    mTranslator.setDuration(300);
                    mTranslator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mTranslator.start();
                    ObjectAnimator mAlphanator = ObjectAnimator.ofFloat(mSettingsArea, "alpha", 0, 1);
                    mAlphanator.setDuration(300);
                    mAlphanator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mAlphanator.start();
                    mSettingsArea.setVisibility(View.VISIBLE);
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the open animation, loads the "crossof" drawable so the next
                            // tap plays the closing animation.
                            mOverflowCross.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.crossof));
                        }
                    }, 300);
                } else if (mSettingsArea.getVisibility() == View.VISIBLE) {
                    // Closing repeats the settings OK sequence: slide up for 300 ms, fade out for
                    // 200 ms, then hide the area and reset the drawable at 300 ms.
                    ObjectAnimator mTranslator = ObjectAnimator.ofFloat(mColorBlocksContainer, "translationY", dpToPx(256), 0);
                    mTranslator.setDuration(300);
                    mTranslator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mTranslator.start();
                    ObjectAnimator mAlphanator = ObjectAnimator.ofFloat(mSettingsArea, "alpha", 1, 0);
                    mAlphanator.setDuration(200);
                    mAlphanator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mAlphanator.start();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSettingsArea.setVisibility(View.GONE);
                            mOverflowCross.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ofcross));
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Uses the system display density rather than an activity context, so it can be static; for
     * example, density 2.0 turns 256 dp into 512 px, with any fraction cut off by the int cast.
     */
    public static int dpToPx(int dp) { //Figures out px value from dp needed from animations
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160), using float division; for example, 480 dpi
     * gives 3.0, so 8 dp becomes 24.0 px.
     */
    public static float convertDpToPixel(float dp, Context context) { //Figures out pixel value from dp
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
