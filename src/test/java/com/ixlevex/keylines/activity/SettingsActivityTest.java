/*
 * Robolectric tests for SettingsActivity. Each control is worked through its view or its choice
 * dialog, then the saved preference, the shown text and the GridService stop and start requests
 * are checked. choose() opens a control's dialog and, for a non-negative item, picks a row; with
 * -1 it only opens the dialog so the checked row can be read. Host supplies the running-service
 * state, looper idling and taps.
 */
package com.ixlevex.keylines.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.ixlevex.keylines.R;
import com.ixlevex.keylines.service.GridService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ixlevex.keylines.Host.click;
import static com.ixlevex.keylines.Host.gridRunning;
import static com.ixlevex.keylines.Host.idle;
import static com.ixlevex.keylines.Host.nextStarted;
import static com.ixlevex.keylines.Host.nextStopped;
import static com.ixlevex.keylines.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    static final String GRID = GridService.class.getName();

    static SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idles a full second after setup so work posted during creation has run before the first
        // tap.
        idle(1000);
        return activity;
    }

    /**
     * Taps the control and takes the latest alert dialog. For item 0 or more it clicks that row
     * and idles so the click settles. A negative item leaves the dialog open and untouched.
     */
    static AlertDialog choose(SettingsActivity activity, int control, int item) {
        click(activity.findViewById(control));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (item >= 0) {
            shadowOf(dialog).clickOnItem(item);
            idle(10);
        }
        return dialog;
    }

    @Test
    public void settingsAreSavedARunningGridRestartsAndBackReturnsToMain() {
        // The grid is listed as running, so each change below is expected to stop it and start it
        // again.
        gridRunning(true);
        SettingsActivity activity = start();
        assertTrue(activity.labelsControl.isChecked());
        // Tapping the row, not the switch, flips SHOW_LABELS from its default of true to false.
        click(activity.findViewById(R.id.labels_control_switch_container));
        assertFalse(prefs().getBoolean("SHOW_LABELS", true));
        assertEquals(GRID, nextStopped());
        assertEquals(GRID, nextStarted());

        // Row 2 of the increment dialog is 64. The number is saved, shown with a dp suffix, and
        // the dialog closes.
        AlertDialog increments = choose(activity, R.id.increment_size_control, 2);
        assertEquals(64, prefs().getInt("INCREMENT_SIZE_KEY", 0));
        assertEquals("64dp", activity.incrementSizeDisplay.getText().toString());
        assertFalse(increments.isShowing());
        assertEquals(GRID, nextStopped());
        assertEquals(GRID, nextStarted());

        choose(activity, R.id.label_position_control, 1);
        assertEquals("LABEL_POSITION_MIDDLE", prefs().getString("LABEL_POSITION", null));
        assertEquals("Middle", activity.labelPositionDisplay.getText().toString());

        click(activity.drawingOptionsCheckbox);
        assertTrue(prefs().getBoolean("DRAW_ABOVE_BAR", false));

        click(activity.findViewById(R.id.behavioral_testing_checkbox_container));
        assertFalse(prefs().getBoolean("EXPERIMENTAL_OPT_IN", true));

        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back is expected to return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this
        // screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incrementDialogMapsPositionsToSizesAndBack() {
        // Sizes by dialog row: picking row i saves sizes[i], and reopening the dialog shows row i
        // checked.
        int[] sizes = {48, 56, 64, 72};
        SettingsActivity activity = start();
        for (int i = 0; i < 4; i++) {
            choose(activity, R.id.increment_size_control, i);
            assertEquals(sizes[i], prefs().getInt("INCREMENT_SIZE_KEY", 0));
            assertEquals(i, choose(activity, R.id.increment_size_control, -1).getListView().getCheckedItemPosition());
            // Dismisses the reopened dialog so the next choose works on a fresh one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // 60 matches none of the four sizes, so the reopened dialog checks no row and reports -1.
        prefs().edit().putInt("INCREMENT_SIZE_KEY", 60).commit();
        assertEquals(-1, choose(activity, R.id.increment_size_control, -1).getListView().getCheckedItemPosition());
    }

    @Test
    public void labelPositionChoicesAreSavedAndShown() {
        // A saved bottom position is expected to show as Bottom and check row 2; picking row 0
        // saves LABEL_POSITION_TOP.
        prefs().edit().putString("LABEL_POSITION", "LABEL_POSITION_BOTTOM").commit();
        SettingsActivity activity = start();
        assertEquals("Bottom", activity.labelPositionDisplay.getText().toString());
        assertEquals(2, choose(activity, R.id.label_position_control, -1).getListView().getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("LABEL_POSITION_TOP", prefs().getString("LABEL_POSITION", null));
        assertEquals("Top", activity.labelPositionDisplay.getText().toString());
    }

    @Test
    public void optingOutClearsAnActivatedExperimentAndOptingInKeepsItCleared() {
        // An activated experiment is seeded with nothing saved for EXPERIMENTAL_OPT_IN, so the
        // checkbox starts checked. Opting out is expected to clear the activation too.
        prefs().edit().putBoolean("EXPERIMENT_ACTIVATED", true).commit();
        SettingsActivity activity = start();
        assertTrue(activity.behavioralCheckbox.isChecked());
        click(activity.behavioralCheckbox);
        assertFalse(prefs().getBoolean("EXPERIMENTAL_OPT_IN", true));
        assertFalse(prefs().getBoolean("EXPERIMENT_ACTIVATED", true));
        // Opting back in saves true but leaves EXPERIMENT_ACTIVATED false.
        click(activity.behavioralCheckbox);
        assertTrue(prefs().getBoolean("EXPERIMENTAL_OPT_IN", false));
        assertFalse(prefs().getBoolean("EXPERIMENT_ACTIVATED", true));
    }
}
