/*
 * Settings screen for two stored preferences: whether info cards show, and the increment size used
 * by the grid overlay's Increments type. Both live in the "keylinePrefs" file that GridService
 * reads. Changing the increment stops a running GridService, shows a picker, and on dismissal
 * starts the service again so it redraws with the stored value. Back and Up both return to
 * MainActivity through goBack.
 */
package com.ixlevex.keylines;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    SwitchCompat mInfoCardsControl;
    LinearLayout mIncrementSizeControl;
    TextView mIncrementSizeDisplay;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Set by onClick and read by the dialog's dismiss listener to decide whether GridService must
     * be restarted.
     */
    boolean wasRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.settings_toolbar);

        mInfoCardsControl = (SwitchCompat) findViewById(R.id.info_cards_control_switch);
        mIncrementSizeControl = (LinearLayout) findViewById(R.id.increment_size_control);
        mIncrementSizeControl.setOnClickListener(this);
        mIncrementSizeDisplay = (TextView) findViewById(R.id.increment_size_display);

        //Create SharedPreferences instance
        mSharedPreferences = getApplicationContext().getSharedPreferences("keylinePrefs", MODE_PRIVATE);
        editor = mSharedPreferences.edit();

        // Syncs the switch before its listener is attached further down, so this setChecked
        // triggers no write.
        if (mSharedPreferences.getBoolean("show_cards", true)) {
            mInfoCardsControl.setChecked(true);
        } else {
            mInfoCardsControl.setChecked(false);
        }

        // Shows the stored increment, or 48 when nothing is stored, followed by "dp".
        mIncrementSizeDisplay.setText(String.valueOf(mSharedPreferences.getInt("increment_size", 48)) + "dp");

        mInfoCardsControl.setOnCheckedChangeListener(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status bar colour, elevation and task description exist only from Lollipop on. The
        // recents entry gets the grid icon and the theme's colorPrimaryDark.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary_20));
            mToolbar.setElevation(1);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = this.getTheme();
            // get primary dark color from theme
            theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int color = typedValue.data;

            // set activity icon and color in recents
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_grid);
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, bm, color);
            setTaskDescription(td);
        }

        // An analytics failure is logged and ignored, so the screen still opens.
        try {
            Tracker t = ((KeylinePushing) getApplication()).getTracker(KeylinePushing.TrackerName.APP_TRACKER);
            t.setScreenName("Settings Activity");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch(Exception e){
            Log.i("Keyline Pushing", e.getMessage());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Commits at once so the value is on disk when other screens read it.
        if (isChecked) {
            editor.putBoolean("show_cards", true).commit();
        } else if (!isChecked) {
            editor.putBoolean("show_cards", false).commit();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onClick(View view) {

        // GridService draws only when created, so it is stopped now and restarted after the dialog
        // closes, which makes it pick up a new increment.
        wasRunning = checkServiceRunning(GridService.class);

        if(wasRunning){
            stopService(new Intent(this, GridService.class));
        }

        final CharSequence[] items = {"   48dp", "   56dp", "   64dp", "   72dp"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Select an increment");

        int preSelectedParam, preSelected;
        preSelected = mSharedPreferences.getInt("increment_size", 48);

        // Maps the stored size to its row in items. An unexpected stored value gives -1, which
        // shows no row as checked.
        switch(preSelected){
            case 48 : preSelectedParam = 0;
                break;
            case 56 : preSelectedParam = 1;
                break;
            case 64 : preSelectedParam = 2;
                break;
            case 72 : preSelectedParam = 3;
                break;
            default: preSelectedParam = -1;
        }

        builder.setSingleChoiceItems(items, preSelectedParam, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        editor.putInt("increment_size", 48);
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 1:
                        editor.putInt("increment_size", 56);
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 2:
                        editor.putInt("increment_size", 64);
                        editor.commit();
                        dialog.dismiss();
                        break;
                    case 3:
                        editor.putInt("increment_size", 72);
                        editor.commit();
                        dialog.dismiss();
                        break;
                }

                // Reads back the value just committed; if the click matched no case, the old size
                // is shown.
                mIncrementSizeDisplay.setText(String.valueOf(mSharedPreferences.getInt("increment_size", 48)) + "dp");
            }
        });
        // The positive button serves as Cancel. It only dismisses, which still runs the dismiss
        // listener and restarts a service that was running.
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog incrementSizeDialog = builder.create();
        incrementSizeDialog.show();
        // Any close, whether by a choice, Cancel or backing out, runs this listener, so a service
        // stopped in onClick is started again. The new instance draws with the stored increment.
        incrementSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(wasRunning){
                    startService(new Intent(Settings.this, GridService.class));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            goBack();
        }

        // Up is handled by goBack; returning false leaves the event unconsumed.
        return false;
    }
    @Override
    public void onBackPressed(){
        goBack();
    }

    /**
     * CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
     * stacking a new one, and finish removes this screen. The transition fades in while this
     * screen slides out downward.
     */
    public void goBack(){
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
        finish();
    }

    /**
     * Compares class names against every running service the ActivityManager reports, with
     * Integer.MAX_VALUE as the limit on how many are listed.
     */
    private boolean checkServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
