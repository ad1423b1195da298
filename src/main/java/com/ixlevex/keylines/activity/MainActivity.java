/*
 * Main screen that turns an overlay service on and off, lets the user pick a grid color, a keyline
 * color and a keyline type, and shows info and poll cards that can be dismissed. onCreate runs its
 * configure steps in a fixed order: preferences first, because every later step reads them, and
 * listeners last, so the first switch state does not start or stop the service. The master switch,
 * or the FAB that replaces it, feeds onCheckedChanged, which starts or stops GridService after a
 * short delay. The spinner and the card pager follow each other's position. Settings shared with
 * the service travel through the default SharedPreferences. A notification takes the screen's
 * place while it is paused with the service running.
 */
package com.ixlevex.keylines.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlevex.keylines.R;
import com.ixlevex.keylines.fragment.CardFragment;
import com.ixlevex.keylines.service.GridService;
import com.ixlevex.keylines.util.CardPagerAdapter;
import com.ixlevex.keylines.util.ForegroundImageView;
import com.ixlevex.keylines.util.MaterialSpinnerAdapter;
import com.ixlevex.keylines.util.TinyDB;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the check-change callback itself, so setListeners can register this activity directly
 * on masterControl.
 */
public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        CardFragment.OnPagerDismissedListener
{
    @BindView(R.id.main_toolbar)                    Toolbar toolbar;
    @BindView(R.id.main_container)                  CoordinatorLayout mainContainer;
    @BindView(R.id.grid_color_display)              ForegroundImageView gridColorDisplay;
    @BindView(R.id.keyline_color_display)           ForegroundImageView keylineColorDisplay;
    @BindView(R.id.first_run_card)                  LinearLayout firstRunCard;
    @BindView(R.id.cards_pager)                     ViewPager cardsPager;
    @BindView(R.id.keyline_type_selector)           Spinner keylineTypeSelector;
    @BindView(R.id.master_control_switch)           SwitchCompat masterControl;
    @BindView(R.id.whats_new_card)                  LinearLayout whatsNewCard;
    @BindView(R.id.poll_card)                       LinearLayout pollCard;
    @BindView(R.id.fabTrigger)                      FloatingActionButton fabTrigger;

    /**
     * Built once in configureNotification. onPause posts it under NOTIFICATION_ID and onResume
     * cancels it by the same id.
     */
    Notification notification;
    NotificationManager notificationManager;

    SharedPreferences sharedPreferences;
    /**
     * One editor shared by every method. A value put without commit or apply stays staged until
     * the next commit or apply from any method, and that call writes all staged values together.
     */
    SharedPreferences.Editor sharedPreferencesEditor;

    boolean dismissedAppSummary;
    boolean readWhatsNew;
    boolean hasVoted;
    /**
     * Local copies of the remote poll counters. The database listeners in configureMiscData
     * refresh them and the poll buttons increment them.
     */
    int positiveCounter;
    int negativeCounter;
    /**
     * The remote poll counters and their listeners, added in configureMiscData and removed in
     * onDestroy.
     */
    DatabaseReference positiveValue;
    DatabaseReference negativeValue;
    ValueEventListener positiveListener;
    ValueEventListener negativeListener;
    /**
     * Incremented on every onCreate, including when the activity is recreated after rotation. It
     * is therefore at least 1 by the time onCheckedChanged divides by it.
     */
    int appOpenCount;
    /**
     * Number of sessions in which the switch was turned on before any other control was touched;
     * it is the numerator of ratio.
     */
    int gridFirstCount;

    int gridColor;
    int defaultGridColor;
    int keylineColor;
    int defaultKeylineColor;
    boolean shouldShowCards;
    int NOTIFICATION_ID = 1;

    /**
     * Stays true until the first switch change, a color swatch tap, a spinner touch or a D-pad
     * centre press. A switch-on while it is still true counts toward gridFirstCount.
     */
    boolean isGridToggledFirst = true;
    /**
     * Holds gridFirstCount divided by appOpenCount, recomputed on each switch-on while the
     * experiment is not yet active.
     */
    double ratio = 0;

    /**
     * Request code passed to startActivityForResult for the invite flow and matched again in
     * onActivityResult.
     */
    int REQUEST_INVITE = 23;

    FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must run first, because the steps after it read sharedPreferences and write through
        // sharedPreferencesEditor.
        configureSharedPrefsData();
        configureMiscData();
        configureDialogs();
        configureSpinner();
        configurePager();
        configureNotification();
        configurePlatformSpecificCode();
        performChecks();
        // Registered last, so the setChecked calls in performChecks do not reach onCheckedChanged
        // and start or stop the service during launch.
        setListeners();


        // Assigned after the configure steps. It is only read from click handlers, onResume and
        // onActivityResult, which all run after onCreate returns.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onResume()
    {
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Main Activity");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Main Activity");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Screen View");

        // Logs each resume as a SELECT_CONTENT event that names this screen.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // From API 23 the overlay permission is granted in Settings. Without it the user is sent
        // to PermissionRequestActivity and this activity finishes. configurePlatformSpecificCode
        // runs the same check during onCreate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Check if user has granted permission
            boolean permissionGranted = Settings.canDrawOverlays(this);

            // If permission not granted, then take them to the permission request screen
            if(!permissionGranted)
            {
                Intent permissionRequestIntent = new Intent(this, PermissionRequestActivity.class);
                startActivity(permissionRequestIntent);
                finish();
            }
        }

        // Removes the notification that onPause posted, because the screen itself is visible
        // again.
        notificationManager.cancel(NOTIFICATION_ID);

        // Aligns the switch with the real service state. When this differs from the switch,
        // setChecked fires onCheckedChanged, which also clears isGridToggledFirst.
        if(checkServiceRunning(GridService.class))
        {
            masterControl.setChecked(true);
        }
        else
        {
            masterControl.setChecked(false);
        }

        // Once the experiment has been accepted in triggerLaunchSequence, the FAB replaces the
        // switch as the visible toggle. bringToFront keeps the FAB drawn above its siblings in
        // both cases.
        boolean optedIn = sharedPreferences.getBoolean("EXPERIMENT_ACTIVATED", false);

        if(optedIn)
        {
            masterControl.setVisibility(View.INVISIBLE);
            fabTrigger.setVisibility(View.VISIBLE);
            fabTrigger.bringToFront();
        }
        else
        {
            masterControl.setVisibility(View.VISIBLE);
            fabTrigger.setVisibility(View.INVISIBLE);
            fabTrigger.bringToFront();
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // The notification is only posted while the service runs. It offers the service actions
        // and a way back once this screen is left.
        if(checkServiceRunning(GridService.class))
        {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // A recreated screen adds its own listeners, so this screen's are removed with it.
        positiveValue.removeEventListener(positiveListener);
        negativeValue.removeEventListener(negativeListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INVITE)
        {
            if (resultCode == RESULT_OK)
            {
                // Reached only when the invite screen returned RESULT_OK. The ids of the sent
                // invitations come from the result intent.
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);

                Bundle bundle = new Bundle();

                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "App Invite");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App Invite");

                // Records a completed invite as a SHARE event.
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);

            }
        }
    }

    /**
     * Handles every change of masterControl, whether it comes from the switch, the switch row, the
     * FAB or a setChecked call.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean switchChecked)
    {
        // Captured now rather than inside the delayed runnable, so the start or stop decision uses
        // the service state at the moment of the toggle.
        final boolean serviceRunningBoolean = checkServiceRunning(GridService.class);

        // Only switch-on events count toward the experiment, and only until the user has accepted
        // it.
        if(switchChecked && !sharedPreferences.getBoolean("EXPERIMENT_ACTIVATED", false))
        {
            gridFirstCount = sharedPreferences.getInt("GRID_FIRST_COUNT", 0);

            // Counts the session once, because isGridToggledFirst is cleared at the end of this
            // method.
            if(isGridToggledFirst)
            {
                gridFirstCount++;
                sharedPreferencesEditor.putInt("GRID_FIRST_COUNT", gridFirstCount);
                sharedPreferencesEditor.commit();
                Log.v("Keyline Pushing", "grid first: " + gridFirstCount);
            }

            // Example: 15 switch-first sessions over 20 opens gives 0.75, which meets the
            // threshold below. appOpenCount is at least 1 here, so the division never divides by
            // zero.
            ratio = (double) gridFirstCount / appOpenCount;
            Log.v("Keyline Pushing", "ratio: " + ratio);

            // Checked only on opens 20, 40, 60 and so on. The dialog is offered only while
            // EXPERIMENTAL_OPT_IN has not been set to false by the opt-out button.
            if(appOpenCount % 20 == 0)
            {
                Log.v("Keyline Pushing", "Condition Met! Activating Experiment 001");

                if(ratio >= 0.75 && sharedPreferences.getBoolean("EXPERIMENTAL_OPT_IN", true))
                    triggerLaunchSequence();
            }

        }

        final Handler handler = new Handler();
        // Applies the service change 150 ms after the toggle. The two captured booleans make it do
        // nothing when the service is already in the requested state.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (switchChecked && !serviceRunningBoolean)
                {
                    //Start only if service isn't already running
                    startService(new Intent(MainActivity.this, GridService.class));
                }
                else if(!switchChecked && serviceRunningBoolean)
                {
                    //Stop service; if it's running
                    stopService(new Intent(MainActivity.this, GridService.class));
                }
            }
        }, 150);

        // Any switch change ends the window in which a later switch-on would count as
        // switch-first.
        isGridToggledFirst = false;
    }

    @OnClick(R.id.switch_container)
    public void onSwitchContainerClicked()
    {
        // Tapping anywhere on the switch row toggles the switch, so the tap goes through
        // onCheckedChanged.
        masterControl.toggle();
    }

    @OnClick(R.id.first_run_confirm)
    public void onFirstRunConfirmClicked()
    {
        // Starts the slide_fade animation now and removes the card from the layout 400 ms later,
        // so the animation is visible before the card disappears.
        firstRunCard.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_fade));

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                firstRunCard.setVisibility(View.GONE);
            }
        }, 400);

        //Setting shared preference so the card doesn't show up on rotate
        sharedPreferencesEditor.putBoolean("APP_SUMMARY_CONFIRMED", true).commit();
    }

    @OnClick(R.id.whats_new_confirm)
    public void onWhatsNewConfirmClicked()
    {
        // Same two-step dismissal as the first-run card, stored under WHATS_NEW_CONFIRMED.
        whatsNewCard.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_fade));

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                whatsNewCard.setVisibility(View.GONE);
            }
        }, 400);

        //Setting shared preference so the card doesn't show up on rotate
        sharedPreferencesEditor.putBoolean("WHATS_NEW_CONFIRMED", true).commit();
    }

    @OnClick(R.id.poll_positive_btn)
    public void pollPositiveClick()
    {

        // Increments the local copy of the remote count and writes the new total, not a delta, to
        // extension_feedback_positive. The listener in configureMiscData keeps the local copy
        // current.
        positiveCounter = sharedPreferences.getInt("POSITIVE_POLL_VALUE", 0);
        positiveCounter++;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference pollValuesRef = database.getReference();
        DatabaseReference positiveValue = pollValuesRef.child("extension_feedback_positive");

        positiveValue.setValue(positiveCounter);

        // Only staged here. The HAS_VOTED commit at the end of this method writes it as well.
        sharedPreferencesEditor.putInt("POSITIVE_POLL_VALUE", positiveCounter);

        // Hides the poll card after the animation, so either answer removes the poll for good.
        pollCard.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_fade));

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                pollCard.setVisibility(View.GONE);
            }
        }, 400);

        //Setting shared preference so the card doesn't show up on rotate
        sharedPreferencesEditor.putBoolean("HAS_VOTED", true).commit();
    }

    @OnClick(R.id.poll_negative_btn)
    public void pollNegativeClick()
    {

        // Mirror of pollPositiveClick for the negative counter and the extension_feedback_negative
        // node.
        negativeCounter = sharedPreferences.getInt("NEGATIVE_POLL_VALUE", 0);
        negativeCounter++;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference pollValuesRef = database.getReference();
        DatabaseReference negativeValue = pollValuesRef.child("extension_feedback_negative");

        negativeValue.setValue(negativeCounter);

        // Staged here and written by the HAS_VOTED commit below.
        sharedPreferencesEditor.putInt("NEGATIVE_POLL_VALUE", negativeCounter);

        pollCard.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_fade));

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                pollCard.setVisibility(View.GONE);
            }
        }, 400);

        //Setting shared preference so the card doesn't show up on rotate
        sharedPreferencesEditor.putBoolean("HAS_VOTED", true).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning the superclass result lets the inflated menu be shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean returnVar = true;

        // About, Submit and Settings each start their screen and then finish this activity, so
        // Back does not return here.
        if(item.getItemId() == R.id.menu_action_about)
        {
            startActivity(new Intent(this, AboutActivity.class));
            finish();
        }
        else if(item.getItemId() == R.id.menu_action_submit)
        {
            startActivity(new Intent(this, SubmitActivity.class));
            finish();
        }
        else if(item.getItemId() == R.id.menu_action_settings)
        {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }
        else if(item.getItemId() == R.id.menu_action_share)
        {
            // Builds the invite intent with a title, a message, an HTML email body and a subject.
            // The result comes back to onActivityResult under REQUEST_INVITE.
            Intent invitationIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setMessage(getString(R.string.invitation_message))
                    .setEmailHtmlContent("<html>\n" +
                            "<head>\n" +
                            "\t<style type=\"text/css\">\n" +
                            "\n" +
                            "\t\t.content-card\n" +
                            "\t\t{\n" +
                            "\t\t\twidth:60%;\n" +
                            "\t\t\tbackground: white;\n" +
                            "\t\t\tcolor: #212121;\n" +
                            "\t\t\tpadding: 48px;\n" +
                            "\t\t\tmargin: 96px auto;\n" +
                            "\t\t\tbox-sizing: border-box;\n" +
                            "\t\t\tbox-shadow: 0 2px 2px 0 rgba(0, 0, 0, 0.14), 0 1px 5px 0 rgba(0, 0, 0, 0.12), 0 3px 1px -2px rgba(0, 0, 0, 0.2);\n" +
                            "\t\t\ttext-align: center;\n" +
                            "\t\t}\n" +
                            "\n" +
                            "\t\t@media (min-width: 800px) and (max-width: 1100px) \n" +
                            "\t\t{\n" +
                            "\t\t\t.content-card\n" +
                            "\t\t\t{\n" +
                            "\t\t\t\twidth: 70%;\n" +
                            "\t\t\t\tbackground: white;\n" +
                            "\t\t\t\tcolor: #212121;\n" +
                            "\t\t\t\tpadding: 48px;\n" +
                            "\t\t\t\tmargin: 96px auto;\n" +
                            "\t\t\t\tbox-sizing: border-box;\n" +
                            "\t\t\t}\n" +
                            "\t\t}\n" +
                            "\n" +
                            "\n" +
                            "\t\t@media (max-width: 768px) \n" +
                            "\t\t{\n" +
                            "\t\t\t.content-card\n" +
                            "\t\t\t{\n" +
                            "\t\t\t\twidth: 80%;\n" +
                            "\t\t\t\tbackground: white;\n" +
                            "\t\t\t\tcolor: #212121;\n" +
                            "\t\t\t\tpadding: 48px;\n" +
                            "\t\t\t\tmargin: 48px auto;\n" +
                            "\t\t\t\tbox-sizing: border-box;\n" +
                            "\t\t\t}\n" +
                            "\t\t}\n" +
                            "\n" +
                            "\t\t@media (max-width: 425px) \n" +
                            "\t\t{\n" +
                            "\t\t\t.content-card\n" +
                            "\t\t\t{\n" +
                            "\t\t\t\twidth: 95%;\n" +
                            "\t\t\t\tbackground: white;\n" +
                            "\t\t\t\tcolor: #212121;\n" +
                            "\t\t\t\tpadding: 16px;\n" +
                            "\t\t\t\tmargin: 24px auto 48px auto;\n" +
                            "\t\t\t\tbox-sizing: border-box;\n" +
                            "\t\t\t}\n" +
                            "\t\t}\n" +
                            "\t</style>\n" +
                            "</head>\n" +
                            "\n" +
                            "<body style=\"color: white; margin: 0px; font-family: 'Roboto', sans-serif\">\n" +
                            "\t<div class=\"content-card\">\n" +
                            "\t\t<img src=\"https://drive.google.com/uc?export=download&id=0BwSwRAmnTQMUcGstM2ZPdWJpbE0\" style=\"width: 100%; height: auto \">\n" +
                            "\n" +
                            "\t\t<span style=\"font-size: 1.05em; line-height: 1.5; color: #555; display: block; margin: 24px 0; font-family: 'Roboto', sans-serif\">In Material Design, all components align to an 8dp square baseline grid, except type and toolbar iconography, which align to a 4dp square baseline grid. Keyline Pushing draws an 8dp square baseline grid and keylines based on the device's form factor, simplifying the design testing phase of your app and helping you analyze any other app. Give it a shot!</span>\n" +
                            "\n" +
                            "\t\t<a href=\"%%APPINVITE_LINK_PLACEHOLDER%%\" style=\"margin: auto\">\n" +
                            "\t\t\t<div style=\"padding: 12px 20px; background: #102446; display: inline-block; box-shadow: 0 2px 2px 0 rgba(0, 0, 0, 0.14), 0 1px 5px 0 rgba(0, 0, 0, 0.12), 0 3px 1px -2px rgba(0, 0, 0, 0.2);\">\n" +
                            "\t\t\t\t<span style=\"text-transform: uppercase; font-size: 0.9em; font-weight: 600; color: #FFBA00; pointer-events: none\">Get started</span>\n" +
                            "\t\t\t</div>\n" +
                            "\t\t</a>\n" +
                            "\t</div>\n" +
                            "</body>\n" +
                            "</html>")
                    .setEmailSubject("Check out Keyline Pushing!")
                    .build();

            startActivityForResult(invitationIntent, REQUEST_INVITE);


        }
        else returnVar = false;

        // False for unhandled items, so other handlers may still consume them.
        return returnVar;
    }

    /**
     * Builds two picker dialogs from the same layout, one per color, and wires each color swatch
     * to open its own dialog. Each dialog is created once here and reused on every tap.
     */
    public void configureDialogs()
    {
        final Dialog gridPickerDialog = new Dialog(this);
        gridPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gridPickerDialog.setContentView(R.layout.picker_dialog);

        final ColorPicker gridPicker = ButterKnife.findById(gridPickerDialog, R.id.color_picker);

        TextView gridDialogConfirmButton = ButterKnife.findById(gridPickerDialog, R.id.picker_confirm_button);
        gridDialogConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shows and stores the chosen color and restarts the grid if the switch is on.
                // commit below is synchronous and startService only queues the start, so the new
                // value is already stored when the service starts.
                gridColor = gridPicker.getColor();
                gridColorDisplay.setBackgroundColor(gridColor);

                //Restart the grid if it is running
                if(masterControl.isChecked())
                {
                    startService(new Intent(MainActivity.this, GridService.class));
                }

                sharedPreferencesEditor.putInt("GRID_COLOR", gridColor).commit();
                gridPickerDialog.dismiss();
            }
        });

        TextView gridDialogDismissButton = ButterKnife.findById(gridPickerDialog, R.id.picker_cancel_button);
        gridDialogDismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gridPickerDialog.dismiss();
            }
        });


        SVBar gridSVBar = ButterKnife.findById(gridPickerDialog, R.id.svbar);
        gridPicker.addSVBar(gridSVBar);

        gridColorDisplay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Using a color picker means the switch was not the first control touched this
                // session.
                isGridToggledFirst = false;
                // The old-center ring shows the saved KEYLINE_COLOR and the new-center ring the
                // saved GRID_COLOR; each falls back to the theme default.
                gridPicker.setOldCenterColor(sharedPreferences.getInt("KEYLINE_COLOR", defaultKeylineColor));
                gridPicker.setNewCenterColor(sharedPreferences.getInt("GRID_COLOR", defaultGridColor));

                //Stop the grid if it is running
                stopService(new Intent(MainActivity.this, GridService.class));
                // The service is stopped before the dialog opens. Only confirm with the switch on
                // starts it again; cancel does not.
                gridPickerDialog.show();

                Bundle bundle = new Bundle();

                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Grid Color");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Grid Color");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Color");

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        final Dialog keylinePickerDialog = new Dialog(this);
        keylinePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        keylinePickerDialog.setContentView(R.layout.picker_dialog);

        final ColorPicker keylinePicker = ButterKnife.findById(keylinePickerDialog, R.id.color_picker);

        TextView keylineDialogConfirmButton = ButterKnife.findById(keylinePickerDialog, R.id.picker_confirm_button);
        keylineDialogConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same confirm flow as the grid dialog, stored under KEYLINE_COLOR.
                keylineColor = keylinePicker.getColor();
                keylineColorDisplay.setBackgroundColor(keylineColor);

                //Restart the grid if it is running
                if(masterControl.isChecked())
                {
                    startService(new Intent(MainActivity.this, GridService.class));
                }

                sharedPreferencesEditor.putInt("KEYLINE_COLOR", keylineColor).commit();
                keylinePickerDialog.dismiss();
            }
        });

        TextView keylineDialogDismissButton = ButterKnife.findById(keylinePickerDialog, R.id.picker_cancel_button);
        keylineDialogDismissButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                keylinePickerDialog.dismiss();
            }
        });


        SVBar keylineSVBar = ButterKnife.findById(keylinePickerDialog, R.id.svbar);
        keylinePicker.addSVBar(keylineSVBar);

        keylineColorDisplay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isGridToggledFirst = false;
                // The old-center ring shows the saved GRID_COLOR and the new-center ring the saved
                // KEYLINE_COLOR.
                keylinePicker.setOldCenterColor(sharedPreferences.getInt("GRID_COLOR", defaultGridColor));
                keylinePicker.setNewCenterColor(sharedPreferences.getInt("KEYLINE_COLOR", defaultKeylineColor));

                //Stop the grid if it is running
                stopService(new Intent(MainActivity.this, GridService.class));
                keylinePickerDialog.show();

                Bundle bundle = new Bundle();

                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Keyline Color");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Keyline Color");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Color");

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
    }

    /**
     * Fills the spinner from R.array.keyline_types. Its order must match the keylineTypes array
     * below and the eight pager cards.
     */
    public void configureSpinner()
    {
        final String[] spinnerData = getResources().getStringArray(R.array.keyline_types);

        keylineTypeSelector.setAdapter(new MaterialSpinnerAdapter(getApplicationContext(), R.layout.spinner_collapsed, spinnerData));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Moves the dropdown 8 dp below the spinner, for example 24 px on a 480 dpi screen.
            keylineTypeSelector.setDropDownVerticalOffset((int) convertDpToPixel(8, getApplicationContext()));
        }

        // Resets the type to standard on each create. The setSelection at the end restores the
        // saved position, and onItemSelected then writes the matching type.
        sharedPreferencesEditor.putString("KEYLINE_TYPE", "KEYLINE_STANDARD");
        sharedPreferencesEditor.commit();

        keylineTypeSelector.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returns false so the spinner still handles the touch. Only ACTION_UP marks that
                // the switch was not used first.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    isGridToggledFirst = false;
                }

                return false;
            }
        });

        keylineTypeSelector.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
            {
                boolean returnBoolean = false;

                // The D-pad centre key is consumed by returning true and counts as using another
                // control first; every other key passes through.
                if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                {
                    isGridToggledFirst = false;
                    returnBoolean = true;
                }

                return returnBoolean;
            }
        });


        keylineTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Keeps the pager on the same card as the spinner. The pager's onPageSelected sets
                // the spinner back to the same position, so the two stay in step.
                cardsPager.setCurrentItem(position, true);

                // Indexed by spinner position; position 2, for example, stores KEYLINE_CARDS. A
                // position above 7 would throw, so the string array must not hold more than eight
                // items.
                String[] keylineTypes = {"KEYLINE_STANDARD", "KEYLINE_AVATARLIST", "KEYLINE_CARDS", "KEYLINE_NAVDRAWER",
                        "KEYLINE_QUARTERS", "KEYLINE_THIRDS", "KEYLINE_TYPOGRAPHIC", "KEYLINE_INCREMENTS"};

                sharedPreferencesEditor.putString("KEYLINE_TYPE", keylineTypes[position]);
                sharedPreferencesEditor.putInt("SPINNER_SELECTION", position);
                // apply writes in the background, unlike the commit calls elsewhere. It also
                // writes anything else staged on the shared editor.
                sharedPreferencesEditor.apply();

                //This code restarts the grid when keyline type is toggled
                if(checkServiceRunning(GridService.class))
                {
                    stopService(new Intent(MainActivity.this, GridService.class));
                    startService(new Intent(MainActivity.this, GridService.class));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {/*Overriding this method*/}
        });

        // Restores the last saved position, defaulting to the first entry.
        keylineTypeSelector.setSelection(sharedPreferences.getInt("SPINNER_SELECTION", 0));
    }

    /**
     * Loads the saved favorites list, prints it to standard output, and sets up a pager of eight
     * CardFragments.
     */
    public void configurePager()
    {
        // Reads the eight-entry list that configureMiscData seeds, which is why that step runs
        // before this one in onCreate.
        ArrayList<Boolean> favoriteStates = new TinyDB(this).getListBoolean("KEYLINE_FAVORITES_LIST_KEY");

        for(boolean isCardStarred : favoriteStates)
        {
            System.out.println(isCardStarred);
        }

        System.out.println("---------------------------");

        List<Fragment> cardFragments = getCardFragments();

        CardPagerAdapter cardsPagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), cardFragments);
        cardsPager.setAdapter(cardsPagerAdapter);
        cardsPager.invalidate();

        // A limit of 8 keeps all eight card fragments alive instead of recreating them while the
        // user pages.
        cardsPager.setOffscreenPageLimit(8);

        // 24 dp gap between pages, for example 72 px at 480 dpi.
        int offsetMargin = (int) convertDpToPixel(24, this);
        cardsPager.setPageMargin(offsetMargin);

        cardsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {/* Overriding this method */}

            @Override
            public void onPageSelected(int position)
            {
                // Drives the spinner from swipes. The spinner's onItemSelected then saves the type
                // and restarts a running service.
                keylineTypeSelector.setSelection(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {/* Overriding this method */}
        });
    }

    /**
     * Builds the notification once; onPause posts it and onResume cancels it.
     */
    public void configureNotification()
    {
        Intent notificationIntent = new Intent(this, GridService.class);
        notificationIntent.setAction("INTENT_GRID_KEY");

        // Both service PendingIntents use request code 0 but have different actions,
        // INTENT_GRID_KEY and INTENT_NEXT_KEY, so they stay distinct. FLAG_UPDATE_CURRENT updates
        // an existing match instead of creating another one.
        PendingIntent notificationPendingIntent = PendingIntent.getService(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(this, GridService.class);
        nextIntent.setAction("INTENT_NEXT_KEY");

        PendingIntent notificationNextPendingIntent = PendingIntent.getService(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent mainClassIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification body reopens this activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainClassIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_grid);
        notificationBuilder.setContentTitle("Keyline Pushing");
        notificationBuilder.setContentText(getResources().getString(R.string.notification_content));
        // Two action buttons send their intents to GridService, one per action string.
        notificationBuilder.addAction(R.drawable.ic_grid, getResources().getString(R.string.notification_action), notificationPendingIntent);
        notificationBuilder.addAction(R.drawable.ic_next_keyline, getResources().getString(R.string.notification_next), notificationNextPendingIntent);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = notificationBuilder.build();
    }

    /**
     * On Lollipop and later, sets the recent-apps entry to the flat launcher icon on the theme's
     * primary color. On M and later, applies the same overlay-permission redirect as onResume.
     */
    public void configurePlatformSpecificCode()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_flat);

            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, bm, color);
            setTaskDescription(td);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Check if user has granted permission
            boolean permissionGranted = Settings.canDrawOverlays(this);

            // If permission not granted, then take them to the permission request screen
            if(!permissionGranted)
            {
                Intent permissionRequestIntent = new Intent(this, PermissionRequestActivity.class);
                startActivity(permissionRequestIntent);
                finish();
            }
        }
    }

    /**
     * Loads colors and card flags into fields and increments APP_OPEN_COUNT. For example, a stored
     * 19 becomes 20, one of the counts onCheckedChanged checks for the experiment.
     */
    public void configureSharedPrefsData()
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferencesEditor = sharedPreferences.edit();

        defaultGridColor = ContextCompat.getColor(this, R.color.colorPrimary);
        defaultKeylineColor = ContextCompat.getColor(this, R.color.colorAccent);
        gridColor = sharedPreferences.getInt("GRID_COLOR", defaultGridColor);
        keylineColor = sharedPreferences.getInt("KEYLINE_COLOR", defaultKeylineColor);
        shouldShowCards = sharedPreferences.getBoolean("SHOW_CARDS", true);
        dismissedAppSummary = sharedPreferences.getBoolean("APP_SUMMARY_CONFIRMED", false);
        readWhatsNew = sharedPreferences.getBoolean("WHATS_NEW_CONFIRMED", false);
        hasVoted = sharedPreferences.getBoolean("HAS_VOTED", false);

        appOpenCount = sharedPreferences.getInt("APP_OPEN_COUNT", 0);
        appOpenCount++;
        Log.i("Keyline Pushing", "app open: " + appOpenCount);
        sharedPreferencesEditor.putInt("APP_OPEN_COUNT", appOpenCount);
        sharedPreferencesEditor.apply();
    }

    /**
     * Shows the saved colors, seeds the favorites list once, and keeps the local poll counters in
     * sync with the database.
     */
    public void configureMiscData()
    {
        gridColorDisplay.setBackgroundColor(gridColor);
        keylineColorDisplay.setBackgroundColor(keylineColor);

        // Seeds eight favorites, one per card, with cards 0, 2 and 7 starred: true, false, true,
        // false, false, false, false, true.
        if(!sharedPreferences.getBoolean("FAVORITES_CONFIGURED_INIT", false))
        {
            TinyDB tinyDB = new TinyDB(this);
            ArrayList<Boolean> favoriteStates = new ArrayList<>();

            for(int i = 0; i < 8; i++)
            {
                if(i == 0 || i == 2 || i == 7)
                {
                    favoriteStates.add(true);
                }
                else
                {
                    favoriteStates.add(false);
                }
            }

            tinyDB.putListBoolean("KEYLINE_FAVORITES_LIST_KEY", favoriteStates);

            // Only staged on the shared editor. The next commit or apply writes it, such as the
            // one configureSpinner makes later in onCreate.
            sharedPreferencesEditor.putBoolean("FAVORITES_CONFIGURED_INIT", true);
        }

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference pollValuesRef = database.getReference();
        positiveValue = pollValuesRef.child("extension_feedback_positive");
        negativeValue = pollValuesRef.child("extension_feedback_negative");

        // These listeners stay registered until onDestroy and overwrite the local copies whenever
        // the remote counts change, so a poll button increments the latest known total.
        positiveListener = positiveValue.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // This method will be called any time the data at the specified reference changes.
                // It always passes us a DataSnapshot containing all of the references' data, so we
                // grab it from there. A counter that does not exist yet has no value and counts
                // as 0.
                Integer value = dataSnapshot.getValue(Integer.class);
                sharedPreferencesEditor.putInt("POSITIVE_POLL_VALUE", value == null ? 0 : value).apply();
            }

            @Override
            public void onCancelled(DatabaseError error)
            {
                // This method will be called in the event of an invalid query or access error
                Log.w("Keyline Pushing", "Failed to read value.", error.toException());
            }
        });

        negativeListener = negativeValue.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // This method will be called any time the data at the specified reference changes.
                // It always passes us a DataSnapshot containing all of the references' data, so we
                // grab it from there. A counter that does not exist yet has no value and counts
                // as 0.
                Integer value = dataSnapshot.getValue(Integer.class);
                sharedPreferencesEditor.putInt("NEGATIVE_POLL_VALUE", value == null ? 0 : value).apply();
            }

            @Override
            public void onCancelled(DatabaseError error)
            {
                // This method will be called in the event of an invalid query or access error
                Log.w("Keyline Pushing", "Failed to read value.", error.toException());
            }
        });
    }

    /**
     * Shows each card until its confirm or vote flag has been stored, and hides the pager once it
     * has been dismissed (SHOW_CARDS false). Sets the switch from the running service or the
     * stored GRID_STATE, before setListeners, so these setChecked calls do not trigger
     * onCheckedChanged.
     */
    public void performChecks()
    {
        if(!dismissedAppSummary)
        {
            firstRunCard.setVisibility(View.VISIBLE);
        }
        else
        {
            firstRunCard.setVisibility(View.GONE);
        }

        if(!readWhatsNew)
        {
            whatsNewCard.setVisibility(View.VISIBLE);
        }
        else
        {
            whatsNewCard.setVisibility(View.GONE);
        }

        if(!hasVoted)
        {
            pollCard.setVisibility(View.VISIBLE);
        }
        else
        {
            pollCard.setVisibility(View.GONE);
        }

        if(!shouldShowCards)
        {
            cardsPager.setVisibility(View.GONE);
        }

        //Setting the master switch to the service's state
        if(checkServiceRunning(GridService.class) || sharedPreferences.getBoolean("GRID_STATE", false))
        {
            masterControl.setChecked(true);
        }
        else
        {
            masterControl.setChecked(false);
        }
    }

    /**
     * Called by a card when the user dismisses the pager; SHOW_CARDS keeps it hidden on the next
     * start.
     */
    @Override
    public void onPagerDismissed()
    {
        cardsPager.setVisibility(View.GONE);
        sharedPreferencesEditor.putBoolean("SHOW_CARDS", false).commit();
    }

    public void setListeners()
    {
        masterControl.setOnCheckedChangeListener(this);
    }

    /**
     * Scales by densityDpi / 160, since 160 dpi is the baseline at which 1 dp equals 1 px. For
     * example, 8 dp at 320 dpi gives 16 px.
     */
    public static float convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Scans the running services for one whose class name matches; Integer.MAX_VALUE requests the
     * whole list.
     */
    private boolean checkServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Eight fragments, each given its index as CARD_NUMBER 0 to 7, matching the eight spinner
     * entries and the eight favorites.
     */
    public List<Fragment> getCardFragments()
    {
        List<Fragment> returnFragmentsList = new ArrayList<>();

        for(int i = 0; i < 8; i++)
        {
            CardFragment cardFragment = new CardFragment();
            Bundle fragmentArgumentsBundle = new Bundle();

            fragmentArgumentsBundle.putInt("CARD_NUMBER", i);
            cardFragment.setArguments(fragmentArgumentsBundle);

            returnFragmentsList.add(cardFragment);
        }

        return returnFragmentsList;
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows the experiment dialog. cancelable(false) forces a choice between the got-it and
     * opt-out buttons.
     */
    void triggerLaunchSequence()
    {
        new MaterialDialog.Builder(this)
                .customView(R.layout.experimental_dialog, true)
                .backgroundColorRes(R.color.colorPrimary)
                .positiveText(R.string.experiment_dialog_got_it_label)
                .positiveColor(ContextCompat.getColor(this, R.color.colorAccent))
                .negativeText(R.string.experiment_dialog_opt_out_label)
                .negativeColor(ContextCompat.getColor(this, R.color.gray_text))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        dialog.dismiss();

                        // setFillAfter(false) means neither animation holds its end state, so the
                        // visibility changes below decide what stays on screen.
                        final Animation fabAnimation= AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.slide_in_bottom);
                        fabAnimation.setFillAfter(false);

                        final Animation switchAnimation = AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.slide_out_right);
                        switchAnimation.setFillAfter(false);

                        final Handler handler = new Handler();
                        // After 240 ms, slides the FAB in and the switch out and swaps their
                        // visibility.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fabTrigger.startAnimation(fabAnimation);
                                masterControl.startAnimation(switchAnimation);
                                masterControl.setVisibility(View.INVISIBLE);
                                fabTrigger.setVisibility(View.VISIBLE);
                            }
                        }, 240);

                        // Stored so that onResume keeps showing the FAB and onCheckedChanged stops
                        // counting sessions.
                        sharedPreferencesEditor.putBoolean("EXPERIMENT_ACTIVATED", true);
                        sharedPreferencesEditor.commit();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                // With EXPERIMENTAL_OPT_IN false, the ratio check in onCheckedChanged never offers
                // this dialog again.
                sharedPreferencesEditor.putBoolean("EXPERIMENTAL_OPT_IN", false);
                sharedPreferencesEditor.commit();
                dialog.dismiss();
            }
        })
                .show();
    }

    @OnClick(R.id.fabTrigger)
    public void onFabClick()
    {
        // The FAB toggles the hidden switch, so it goes through the same onCheckedChanged path.
        masterControl.toggle();
    }
}
