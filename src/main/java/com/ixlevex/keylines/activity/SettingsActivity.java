/*
 * Settings screen for the GridService overlay options. It reads the default SharedPreferences to
 * show the current increment size, label position and three toggles, and writes each change back
 * under fixed keys. Views are injected by ButterKnife in onCreate. initializeUI must then run
 * first, because it creates the shared preferences object, the editor and the cached label
 * position that the configure methods and all listeners use. Label, drawing and dialog-based
 * settings stop a running GridService and start it again after storing the new value. Back and
 * home navigation both return to MainActivity.
 */
package com.ixlevex.keylines.activity;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlevex.keylines.R;
import com.ixlevex.keylines.service.GridService;
import com.ixlevex.keylines.util.CubicBezierInterpolator;
import com.google.firebase.analytics.FirebaseAnalytics;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.settings_cardview)
    CardView settingsCardView;
    @BindView(R.id.settings_toolbar)
    Toolbar settingsToolbar;
    @BindView(R.id.labels_control_switch)
    SwitchCompat labelsControl;
    @BindView(R.id.increment_size_display)
    TextView incrementSizeDisplay;
    @BindView(R.id.label_position_display)
    TextView labelPositionDisplay;
    @BindView(R.id.behavioral_testing_checkbox)
    AppCompatCheckBox behavioralCheckbox;
    @BindView(R.id.drawing_options_checkbox)
    AppCompatCheckBox drawingOptionsCheckbox;
    @BindView(R.id.settings_collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.settings_scrollview)
    NestedScrollView settingsScrollView;

    /**
     * Assigned in initializeUI; every handler reads through this one instance and writes through
     * the single shared editor below.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Values read once at startup; incrementSize is text such as "48dp", and labelPosition is
     * consumed only by configureLabels.
     */
    String incrementSize, labelPosition;
    /**
     * Shared by both dialogs: records whether GridService was stopped when a dialog opened, so its
     * dismiss listener knows whether to start it again.
     */
    boolean wasRunning;

    FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must precede initializeUI and the configure calls, since they all dereference
        // the injected views.
        ButterKnife.bind(this);

        initializeUI();
        configureLabels();
        configureDrawingOptions();
        configureBehavioral();

        Handler handler = new Handler();
        // The 300 ms delay lets the layout be measured, so getHeight returns a real value for the
        // start offset. The card then slides from one scroll-view height below its place up to 0
        // over 600 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animation = ObjectAnimator.ofFloat(settingsCardView, "translationY", settingsScrollView.getHeight(), 0);
                animation.setInterpolator(new CubicBezierInterpolator(0.0, 0.0, 0.2, 1.0));
                animation.setDuration(600);
                animation.start();

                settingsCardView.setVisibility(View.VISIBLE);

            }
        }, 300);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both calls are Lollipop-only window and task APIs, hence the SDK check.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            TypedValue typedValue = new TypedValue();
            // Resolving the theme attribute uses the active theme's colour for the recents entry,
            // which may differ from the fixed colour resource used for the status bar.
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int color = typedValue.data;

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_flat);

            // Description String, Icon Bitmap, Color
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null , bm, color);
            setTaskDescription(td);
        }

    }

    /**
     * Only the labels switch is registered with this listener, in configureLabels. The default
     * branch is there for any other button id.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.labels_control_switch:
                if (isChecked) {
                    // commit writes synchronously, so the new SHOW_LABELS value is stored before
                    // the service is stopped and started again. The two branches differ only in
                    // the stored boolean.
                    editor.putBoolean("SHOW_LABELS", true).commit();
                    /* restart if running */
                    if (checkServiceRunning(GridService.class)) {
                        stopService(new Intent(SettingsActivity.this, GridService.class));
                        startService(new Intent(SettingsActivity.this, GridService.class));
                    }
                } else {
                    editor.putBoolean("SHOW_LABELS", false).commit();
                    /* restart if running */
                    if (checkServiceRunning(GridService.class)) {
                        stopService(new Intent(SettingsActivity.this, GridService.class));
                        startService(new Intent(SettingsActivity.this, GridService.class));
                    }
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.increment_size_control)
    public void onIncrementSizeControlClick() {

        /* stop service if running; restarted when the dialog is dismissed */
        wasRunning = checkServiceRunning(GridService.class);
        if (wasRunning) {
            stopService(new Intent(SettingsActivity.this, GridService.class));
        }

        final CharSequence[] items = {"   48dp", "   56dp", "   64dp", "   72dp"};
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.AlertDialogStyle);
        builder.setTitle("Select an increment");
        int preSelectedParam;
        // Maps the stored size to its row; for example a stored 64 selects index 2. Any other
        // stored value gives -1, which opens the list with no row checked.
        int preSelected = sharedPreferences.getInt("INCREMENT_SIZE_KEY", 48);
        switch (preSelected) {
            case 48:
                preSelectedParam = 0;
                break;
            case 56:
                preSelectedParam = 1;
                break;
            case 64:
                preSelectedParam = 2;
                break;
            case 72:
                preSelectedParam = 3;
                break;
            default:
                preSelectedParam = -1;
                break;
        }
        builder.setSingleChoiceItems(items, preSelectedParam, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Each row index writes its size and dismisses the dialog. The dismissal then
                // triggers the restart listener.
                switch(item) {
                    case 0:
                        editor.putInt("INCREMENT_SIZE_KEY", 48);
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 1:
                        editor.putInt("INCREMENT_SIZE_KEY", 56);
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 2:
                        editor.putInt("INCREMENT_SIZE_KEY", 64);
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 3:
                        editor.putInt("INCREMENT_SIZE_KEY", 72);
                        editor.commit();
                        dialog.dismiss();
                        break;
                }

                /* set incrementSize displayed */
                String sizeDisplayString = String.valueOf(sharedPreferences.getInt("INCREMENT_SIZE_KEY", 48)) + "dp";
                incrementSizeDisplay.setText(sizeDisplayString);
            }
        });

        // The positive button is used as a plain dismissal labelled Cancel, and it stores nothing.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog incrementSizeDialog = builder.create();
        incrementSizeDialog.show();

        // Attached after show, but dismissal always comes later. Any route closes the dialog: a
        // row pick, Cancel, back or an outside tap. Each of these restarts the service if it had
        // been running.
        incrementSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (wasRunning) {
                    startService(new Intent(SettingsActivity.this, GridService.class));
                }

            }
        });
    }

    @OnClick(R.id.label_position_control)
    public void onLabelPositionControlClick() {

        /* stop service if running; restarted when the dialog is dismissed */
        wasRunning = checkServiceRunning(GridService.class);
        if (wasRunning) {
            stopService(new Intent(SettingsActivity.this, GridService.class));
        }

        final CharSequence[] labelItems = {"   Top", "   Middle", "   Bottom"};
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.AlertDialogStyle);
        builder.setTitle("Select a label position");
        int checkedItem; /* Default checked option */
        // Only TOP and MIDDLE are matched exactly; any other stored string, including an unknown
        // one, preselects Bottom.
        String preSelected = sharedPreferences.getString("LABEL_POSITION", "LABEL_POSITION_TOP");
        if (preSelected.equals("LABEL_POSITION_TOP")) { checkedItem = 0; }
        else if (preSelected.equals("LABEL_POSITION_MIDDLE")) { checkedItem = 1; }
        else { checkedItem = 2; }
        builder.setSingleChoiceItems(labelItems, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Same store-then-dismiss pattern as the increment dialog, using string keys
                // instead of sizes.
                switch(item) {
                    case 0:
                        editor.putString("LABEL_POSITION", "LABEL_POSITION_TOP");
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 1:
                        editor.putString("LABEL_POSITION", "LABEL_POSITION_MIDDLE");
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 2:
                        editor.putString("LABEL_POSITION", "LABEL_POSITION_BOTTOM");
                        editor.commit();
                        dialog.dismiss();
                        break;
                }

                /* set labelPosition displayed */
                String labelPositionString = sharedPreferences.getString("LABEL_POSITION", "LABEL_POSITION_TOP");

                final CharSequence[] labelItemsNoSpace = {"Top", "Middle", "Bottom"};
                // Unlike the preselection above, an unrecognised stored string here leaves the
                // display text unchanged.
                if (labelPositionString.equals("LABEL_POSITION_TOP")) {
                    labelPositionDisplay.setText(labelItemsNoSpace[0]);
                } else if (labelPositionString.equals("LABEL_POSITION_MIDDLE")) {
                    labelPositionDisplay.setText(labelItemsNoSpace[1]);
                } else if (labelPositionString.equals("LABEL_POSITION_BOTTOM")) {
                    labelPositionDisplay.setText(labelItemsNoSpace[2]);
                }
            }
        });

        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog labelPositionDialog = builder.create();
        labelPositionDialog.show();

        labelPositionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (wasRunning) {
                    startService(new Intent(SettingsActivity.this, GridService.class));
                }

            }
        });
    }

    @OnClick(R.id.behavioral_testing_checkbox_container)
    public void behavioralTestingCheckboxClick() {
        // Toggling fires the checkbox's own checked-change listener, so clicks on the container
        // row take the same persistence path as tapping the box.
        behavioralCheckbox.toggle();
    }

    @OnClick(R.id.labels_control_switch_container)
    public void labelsControlSwitchContainerClick() {
        // Toggling the switch fires onCheckedChanged, which stores SHOW_LABELS and restarts a
        // running service.
        labelsControl.toggle();
    }

    public void initializeUI() {

        /* Initialize sharedpreferences */
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
        editor = sharedPreferences.edit();

        firebaseAnalytics = FirebaseAnalytics.getInstance(SettingsActivity.this);

        /* Sets incrementSize displayed */
        incrementSize = String.valueOf(sharedPreferences.getInt("INCREMENT_SIZE_KEY", 48)) + "dp";
        labelPosition = sharedPreferences.getString("LABEL_POSITION", "LABEL_POSITION_TOP");
        incrementSizeDisplay.setText(incrementSize);

        /* Initialize Toolbar */
        setSupportActionBar(settingsToolbar);
        // Plain Java asserts are only evaluated when assertions are enabled, so the calls below
        // rely on setSupportActionBar having installed the toolbar.
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Typeface colabLight = Typeface.createFromAsset(getAssets(), "fonts/ColabLig.otf");
        final Typeface colabMed = Typeface.createFromAsset(getAssets(), "fonts/ColabMed.otf");

        // Both typefaces are loaded from the app's assets; the expanded title uses the light
        // weight and the collapsed title the medium weight.
        collapsingToolbarLayout.setExpandedTitleTypeface(colabLight);
        collapsingToolbarLayout.setCollapsedTitleTypeface(colabMed);

    }

    public void configureLabels() {

        // SHOW_LABELS defaults to true when it has never been stored.
        if (sharedPreferences.getBoolean("SHOW_LABELS", true)) {
            labelsControl.setChecked(true);
        } else {
            labelsControl.setChecked(false);
        }

        final CharSequence[] labelItemsNoSpace = {"Top", "Middle", "Bottom"};
        // An unrecognised stored value matches no case and leaves the label text from the layout
        // in place.
        switch (labelPosition) {
            case "LABEL_POSITION_TOP":
                labelPositionDisplay.setText(labelItemsNoSpace[0]);
                break;
            case "LABEL_POSITION_MIDDLE":
                labelPositionDisplay.setText(labelItemsNoSpace[1]);
                break;
            case "LABEL_POSITION_BOTTOM":
                labelPositionDisplay.setText(labelItemsNoSpace[2]);
                break;
        }

        // Registered after setChecked, so setting the initial state neither writes preferences nor
        // restarts the service.
        labelsControl.setOnCheckedChangeListener(this);

    }

    public void configureBehavioral() {

        // Opt-in defaults to true when the key has never been written. The listener is attached
        // afterwards, so this initial setChecked stores nothing.
        if (sharedPreferences.getBoolean("EXPERIMENTAL_OPT_IN", true)) {
            behavioralCheckbox.setChecked(true);
        } else {
            behavioralCheckbox.setChecked(false);
        }

        behavioralCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    editor.putBoolean("EXPERIMENTAL_OPT_IN", true);
                    Log.i("Keyline Pushing", "Opted In for Behavior Analysis");
                    editor.apply();

                } else {

                    // Opting out also clears EXPERIMENT_ACTIVATED; opting in leaves that flag as
                    // it was.
                    editor.putBoolean("EXPERIMENTAL_OPT_IN", false);
                    editor.putBoolean("EXPERIMENT_ACTIVATED", false);
                    Log.i("Keyline Pushing", "Opted Out of Behavior Analysis");
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, unlike the synchronous commit used by the dialogs.
                    editor.apply();
                }
            }
        });

    }

    public void configureDrawingOptions() {
        // DRAW_ABOVE_BAR defaults to false. As with the other toggles, the listener is attached
        // after the initial state is set.
        if (sharedPreferences.getBoolean("DRAW_ABOVE_BAR", false)) {
            drawingOptionsCheckbox.setChecked(true);
        } else {
            drawingOptionsCheckbox.setChecked(false);
        }

        drawingOptionsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("DRAW_ABOVE_BAR", true);
                    editor.apply();
                } else {
                    editor.putBoolean("DRAW_ABOVE_BAR", false);
                    editor.apply();
                }
                // apply has already updated the in-memory preferences before this runs. The
                // restart happens on every change, and only when the service is currently running.
                if (checkServiceRunning(GridService.class)) {
                    stopService(new Intent(SettingsActivity.this, GridService.class));
                    startService(new Intent(SettingsActivity.this, GridService.class));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and back both go through goBack. Returning false for every item leaves other menu
        // handling to the framework.
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        // CLEAR_TOP reuses an existing MainActivity in the task and removes activities above it.
        // The transition override and finish then close this screen with a fade and a slide down.
        startActivity(new Intent(SettingsActivity.this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
        finish();
    }

    private boolean checkServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match is decided by comparing fully
        // qualified class names, and the method stops at the first hit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to the
        // views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
