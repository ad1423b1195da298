/*
 * Robolectric tests that drive MainActivity through its lifecycle and its views, then check what
 * it leaves behind: saved preferences, service start and stop requests recorded by the shadow
 * application, notifications, dialogs, started activities and a remote Firebase counter. Host
 * supplies the OS side: the running-service list, main-looper idling and taps. start() builds a
 * fully set-up activity with overlay permission granted. Most tests seed preferences or host state
 * before start, because the checks expect MainActivity to read that state while it is created.
 */
package com.ixlevex.keylines.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixlevex.keylines.R;
import com.ixlevex.keylines.fragment.CardFragment;
import com.ixlevex.keylines.service.GridService;
import com.ixlevex.keylines.util.CardPagerAdapter;
import com.ixlevex.keylines.util.FavoritesDialogAdapter;
import com.ixlevex.keylines.util.TinyDB;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixlevex.keylines.Host.app;
import static com.ixlevex.keylines.Host.click;
import static com.ixlevex.keylines.Host.gridRunning;
import static com.ixlevex.keylines.Host.idle;
import static com.ixlevex.keylines.Host.nextStarted;
import static com.ixlevex.keylines.Host.nextStopped;
import static com.ixlevex.keylines.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Host reports started and stopped services by class name, so nextStarted and nextStopped are
     * compared with this string.
     */
    static final String GRID = GridService.class.getName();
    /**
     * Saved KEYLINE_TYPE values indexed by spinner position. Selecting position i is expected to
     * save TYPES[i]; for example, position 5 saves KEYLINE_THIRDS.
     */
    static final String[] TYPES = {"KEYLINE_STANDARD", "KEYLINE_AVATARLIST", "KEYLINE_CARDS", "KEYLINE_NAVDRAWER",
            "KEYLINE_QUARTERS", "KEYLINE_THIRDS", "KEYLINE_TYPOGRAPHIC", "KEYLINE_INCREMENTS"};

    /**
     * Grants overlay permission first, because without it MainActivity sends the user to
     * PermissionRequestActivity and finishes, as the permission test shows. It then runs create
     * through resume and idles half a second so posted work has run.
     */
    static MainActivity start() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return activity;
    }

    /**
     * Reads the page fragment straight from the pager's adapter, so a card at any position can be
     * reached without paging to it.
     */
    static CardFragment card(MainActivity activity, int position) {
        return (CardFragment) ((CardPagerAdapter) activity.cardsPager.getAdapter()).getItem(position);
    }

    /**
     * Depth-first search that returns the first ListView under a view, or null when there is none.
     * It is used to find the popup menu's list inside the last window added.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * The resource id the drawable was created from, which tells a filled star from an outline
     * star.
     */
    static int star(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Reads the favorites through TinyDB under the same key the app uses, decoded from the
     * comma-joined string into booleans.
     */
    static ArrayList<Boolean> favorites() {
        return new TinyDB(app()).getListBoolean("KEYLINE_FAVORITES_LIST_KEY");
    }

    @Test
    public void startShowsSavedColoursTypesCardsAndGridState() {
        // Seeds two distinct colours before start, so the swatches checked below must come from
        // preferences and not from defaults.
        prefs().edit().putInt("GRID_COLOR", 0xFF00FF00).putInt("KEYLINE_COLOR", 0xFFFF0000)
                .commit();
        // With the grid listed as running, the master switch is expected to start checked.
        gridRunning(true);
        MainActivity activity = start();

        assertEquals(0xFF00FF00, ((ColorDrawable) activity.gridColorDisplay.getBackground()).getColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.keylineColorDisplay.getBackground()).getColor());
        assertEquals(8, activity.keylineTypeSelector.getCount());
        assertEquals(8, activity.cardsPager.getAdapter().getCount());
        int[] descriptions = {R.string.standard_desc, R.string.avatar_desc, R.string.cards_desc, R.string.sidenav_desc,
                R.string.quarters_desc, R.string.thirds_desc, R.string.typographic_desc, R.string.increments_desc};
        for (int i = 0; i < 8; i++) {
            CardFragment card = card(activity, i);
            assertEquals(activity.getString(descriptions[i]), card.getView().<TextView>findViewById(R.id.card_fragment_info_text).getText().toString());
            // On a first start the favorites are expected at positions 0, 2 and 7 (standard,
            // cards, increments); every other card shows the outline star.
            int expected = i == 0 || i == 2 || i == 7 ? R.drawable.ic_toggle_star : R.drawable.ic_toggle_star_outline;
            assertEquals(expected, star(card.getView().<android.widget.ImageView>findViewById(R.id.pager_fav).getDrawable()));
        }
        assertEquals(View.VISIBLE, activity.firstRunCard.getVisibility());
        assertEquals(View.VISIBLE, activity.whatsNewCard.getVisibility());
        assertEquals(View.VISIBLE, activity.pollCard.getVisibility());
        assertTrue(activity.masterControl.isChecked());
        // A first start on empty preferences counts one open.
        assertEquals(1, prefs().getInt("APP_OPEN_COUNT", 0));
        // The same seeded favorites, expected to be saved as an eight-item list.
        assertEquals(Arrays.asList(true, false, true, false, false, false, false, true), favorites());
    }

    @Test
    public void withoutOverlayPermissionTheUserIsSentToGrantIt() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission, setup alone is expected to start PermissionRequestActivity and
        // finish MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PermissionRequestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        ActivityController<PermissionRequestActivity> controller = Robolectric.buildActivity(PermissionRequestActivity.class).setup();
        PermissionRequestActivity request = controller.get();
        assertFalse(request.isFinishing());
        click(request.findViewById(R.id.permission_request_button));
        Intent system = shadowOf(request).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        // The settings intent carries this app's own package URI, so the system opens the grant
        // screen for this app.
        assertEquals("package:com.ixlevex.keylines", system.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Pause then resume replays the user's return from the system screen. onResume checks the
        // permission again, finds it granted, opens MainActivity and finishes.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
        assertTrue(request.isFinishing());
    }

    @Test
    public void switchItsRowAndTheFabStartAndStopTheGrid() {
        MainActivity activity = start();
        // With no grid running, a tap on the switch is expected to ask for GridService to start.
        click(activity.masterControl);
        idle(200);
        assertEquals(GRID, nextStarted());

        gridRunning(true);
        // With the grid listed as running, a tap on the whole row around the switch is expected to
        // stop it.
        click(activity.findViewById(R.id.switch_container));
        idle(200);
        assertEquals(GRID, nextStopped());

        gridRunning(false);
        // The FAB is expected both to start the grid and to check the switch.
        click(activity.fabTrigger);
        idle(200);
        assertTrue(activity.masterControl.isChecked());
        assertEquals(GRID, nextStarted());
    }

    @Test
    public void pausedWithTheGridOnShowsANotificationWithToggleAndNext() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The permission is granted after building but before setup, since setup is when the
        // redirect would otherwise happen.
        ShadowSettings.setCanDrawOverlays(true);
        controller.setup();
        gridRunning(true);
        // Pausing while the grid runs is expected to post notification id 1 with two actions, a
        // toggle and a next.
        controller.pause();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        Intent toggle = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Intent next = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("INTENT_GRID_KEY", toggle.getAction());

        assertEquals("INTENT_NEXT_KEY", next.getAction());
        // Only the next action is checked for its target, which is GridService itself.
        assertEquals(GRID, next.getComponent().getClassName());

        controller.resume();
        // Resuming is expected to cancel the notification.
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void colourPickersSaveRecolourAndRestartARunningGridOrCancel() {
        MainActivity activity = start();
        activity.masterControl.setChecked(true);
        idle(200);
        // Clears the recorded service calls, so the stop and start checked below come from the
        // picker alone.
        shadowOf(app()).clearStartedServices();

        click(activity.gridColorDisplay);
        // Opening a picker is expected to stop the running grid before the dialog shows.
        assertEquals(GRID, nextStopped());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPicker picker = dialog.findViewById(R.id.color_picker);
        picker.setColor(0xFF00FF00);
        click(dialog.findViewById(R.id.picker_confirm_button));
        // Compares with what the picker reports, the value the confirm button is expected to save
        // and paint on the swatch.
        assertEquals(picker.getColor(), prefs().getInt("GRID_COLOR", 0));
        assertEquals(picker.getColor(), ((ColorDrawable) activity.gridColorDisplay.getBackground()).getColor());
        // Confirming is expected to start the grid again and close the dialog.
        assertEquals(GRID, nextStarted());
        assertFalse(dialog.isShowing());

        // Idles before the next tap so the click listener accepts it.
        idle(100);
        click(activity.keylineColorDisplay);
        dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.picker_cancel_button));
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and leaves KEYLINE_COLOR unsaved.
        assertFalse(prefs().contains("KEYLINE_COLOR"));
    }

    @Test
    public void spinnerAndPagerFollowEachOtherSaveTheTypeAndRestartARunningGrid() {
        MainActivity activity = start();
        gridRunning(true);
        // Position 5 is KEYLINE_THIRDS in TYPES. The pager is expected to follow to page 5, the
        // type and the position are saved, and the running grid is stopped and started again.
        activity.keylineTypeSelector.setSelection(5);
        idle(500);
        assertEquals(5, activity.cardsPager.getCurrentItem());
        assertEquals("KEYLINE_THIRDS", prefs().getString("KEYLINE_TYPE", null));
        assertEquals(5, prefs().getInt("SPINNER_SELECTION", -1));
        assertEquals(GRID, nextStopped());
        assertEquals(GRID, nextStarted());

        // Paging the other way moves the spinner to 3 and saves KEYLINE_NAVDRAWER.
        activity.cardsPager.setCurrentItem(3);
        idle(500);
        assertEquals(3, activity.keylineTypeSelector.getSelectedItemPosition());
        assertEquals("KEYLINE_NAVDRAWER", prefs().getString("KEYLINE_TYPE", null));
    }

    @Test
    public void spinnerPositionsMapToTheirKeylineTypes() {
        MainActivity activity = start();
        // Goes from 7 down to 0, so each setSelection differs from the one before it.
        for (int i = 7; i >= 0; i--) {
            activity.keylineTypeSelector.setSelection(i);
            idle(100);
            assertEquals(TYPES[i], prefs().getString("KEYLINE_TYPE", null));
        }
        // The label shown for position 3 differs from its saved type name.
        assertEquals("Side Nav", activity.keylineTypeSelector.getItemAtPosition(3));
    }

    @Test
    public void infoCardsAreDismissedForGoodAndAVoteCountsInTheRemotePoll() {
        // One-element array so the anonymous listener can write the remote value it reads.
        final int[] remote = {0};
        FirebaseDatabase.getInstance().getReference().child("extension_feedback_positive").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                remote[0] = dataSnapshot.getValue(Integer.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The counter before the vote. Exactly one increment is expected, both remotely and in
        // POSITIVE_POLL_VALUE.
        int before = remote[0];
        MainActivity activity = start();
        // Confirms the first-run and what's-new cards, then votes positive on the poll card.
        for (int id : new int[]{R.id.first_run_confirm, R.id.whats_new_confirm, R.id.poll_positive_btn}) {
            click(activity.findViewById(id));
        }
        idle(500);
        assertEquals(before + 1, remote[0]);
        assertEquals(before + 1, prefs().getInt("POSITIVE_POLL_VALUE", 0));
        assertEquals(View.GONE, activity.firstRunCard.getVisibility());
        assertEquals(View.GONE, activity.whatsNewCard.getVisibility());
        assertEquals(View.GONE, activity.pollCard.getVisibility());

        // A second start over the same preferences keeps all three cards hidden, so the dismissals
        // are expected to persist.
        activity = start();
        assertEquals(View.GONE, activity.firstRunCard.getVisibility());
        assertEquals(View.GONE, activity.whatsNewCard.getVisibility());
        assertEquals(View.GONE, activity.pollCard.getVisibility());
    }

    @Test
    public void aMissingRemoteCounterCountsAsNoneAndIsFollowedOnlyWhileTheScreenLives() {
        DatabaseReference negative = FirebaseDatabase.getInstance().getReference().child("extension_feedback_negative");
        // Removes the remote negative counter, so the app reads a null value, which it is expected
        // to save as 0.
        negative.setValue(null);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, prefs().getInt("NEGATIVE_POLL_VALUE", -1));
        // Destroys the screen before changing the remote value. NEGATIVE_POLL_VALUE staying at 0
        // shows the listener no longer updates it.
        controller.pause().stop().destroy();
        negative.setValue(5);
        assertEquals(0, prefs().getInt("NEGATIVE_POLL_VALUE", -1));
    }

    @Test
    public void favoriteStarsOnCardsAndInTheDialogRowsAreSaved() {
        MainActivity activity = start();
        CardFragment card = card(activity, 1);
        // Card 1 starts with an outline star. A tap is expected to save true at index 1 and fill
        // the star.
        click(card.getView().findViewById(R.id.pager_fav));
        assertTrue(favorites().get(1));
        assertEquals(R.drawable.ic_toggle_star, star(card.getView().<android.widget.ImageView>findViewById(R.id.pager_fav).getDrawable()));

        // Builds the favorites dialog adapter directly with the keyline type names, so its rows
        // can be tried without opening the dialog.
        FavoritesDialogAdapter adapter = new FavoritesDialogAdapter(activity, activity.getResources().getStringArray(R.array.keyline_types));
        // The row for position 2, Cards Layout, which starts as a favorite.
        View row = adapter.getView(2, null, new FrameLayout(activity));
        View nextRow = adapter.getView(3, null, new FrameLayout(activity));
        assertEquals("Cards Layout", row.<TextView>findViewById(R.id.favorites_dialog_item).getText().toString());
        ImageButton indicator = row.findViewById(R.id.favorites_dialog_item_indicator);
        // Tapping the filled star clears favorite 2 and shows the outline star.
        click(indicator);
        assertFalse(favorites().get(2));
        assertEquals(R.drawable.ic_toggle_star_outline, star(indicator.getDrawable()));
        click(nextRow.findViewById(R.id.favorites_dialog_item_indicator));
        // Row 3 is now toggled on, and index 1 still holds the card tap, so the first four read
        // true, true, false, true.
        assertEquals(Arrays.asList(true, true, false, true), favorites().subList(0, 4));
    }

    @Test
    public void favoritesAreSeededOnceOnly() {
        start();
        // Overwrites the list the first start seeded. The second start must not seed it again, so
        // this list must survive unchanged.
        new TinyDB(app()).putListBoolean("KEYLINE_FAVORITES_LIST_KEY", new ArrayList<>(Arrays.asList(false, true, false, false, false, false, false, false)));
        start();
        assertEquals(Arrays.asList(false, true, false, false, false, false, false, false), favorites());
    }

    @Test
    public void longPressingACardHidesThePagerAndItStaysHiddenOnTheNextStart() {
        MainActivity activity = start();
        // performLongClick returns true only when a listener handled the long press, here by
        // opening a popup menu.
        assertTrue(card(activity, 0).getView().findViewById(R.id.card_fragment_container).performLongClick());
        idle(10);
        // The popup is the most recently added window, so its list is searched for under the last
        // view the window manager holds.
        List<View> windows = Shadow.<ShadowWindowManagerImpl>extract(activity.getSystemService(Context.WINDOW_SERVICE)).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        assertEquals(1, menu.getCount());
        assertEquals("Hide cards", String.valueOf(((MenuItem) menu.getItemAtPosition(0)).getTitle()));
        // Choosing the only item is expected to hide the pager and save SHOW_CARDS as false, and
        // the next start is expected to keep the pager hidden.
        menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
        idle(10);
        assertEquals(View.GONE, activity.cardsPager.getVisibility());
        assertFalse(prefs().getBoolean("SHOW_CARDS", true));
        assertEquals(View.GONE, start().cardsPager.getVisibility());
    }

    @Test
    public void menuOpensAboutSubmitAndSettingsAndShareLogsTheInviteOnItsResult() {
        int[] items = {R.id.menu_action_about, R.id.menu_action_submit, R.id.menu_action_settings};
        Class<?>[] screens = {AboutActivity.class, SubmitActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // A fresh MainActivity for each item, since each menu choice is expected to finish the
            // activity that opened it.
            MainActivity activity = start();
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Builds the opened screen from the captured intent, which checks that it sets up from
            // that intent without error.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), screen).setup();
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Back from the about screen returns to MainActivity and finishes the about screen.
        about.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());

        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_action_share);
        ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppInviteInvitation.ACTION_INVITE, invite.intent.getAction());
        assertEquals(activity.getString(R.string.invitation_title), invite.intent.getStringExtra(AppInviteInvitation.EXTRA_TITLE));
        // Answers the invite with RESULT_OK and one invitation id. The last FirebaseAnalytics log
        // is then expected to start with share.
        shadowOf(activity).receiveResult(invite.intent, MainActivity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"1"}));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(ShadowLog.getLogsForTag("FirebaseAnalytics").size() - 1).msg.startsWith("share"));
    }

    /**
     * Seeds the open counter one below the target, because start counts one more open, and seeds
     * the grid-first counter. It then switches the grid on, the point where the experiment dialog
     * may appear. Example: switchOnAtOpen(20, 14) seeds 19 opens, start makes it 20, and the
     * switch raises grid-first to 15, which is exactly three in four.
     */
    static MainActivity switchOnAtOpen(int open, int gridFirstBefore) {
        prefs().edit().putInt("APP_OPEN_COUNT", open - 1).putInt("GRID_FIRST_COUNT", gridFirstBefore).commit();
        MainActivity activity = start();
        click(activity.masterControl);
        idle(200);
        return activity;
    }

    /**
     * Returns the latest dialog only when it is a MaterialDialog still showing, so an earlier
     * dismissed dialog does not count as an offer.
     */
    static MaterialDialog experimentDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    @Test
    public void experimentOnTheTwentiethOpenSwapsTheSwitchForTheFabOrIsOptedOutOf() {
        MainActivity activity = switchOnAtOpen(20, 14);
        // Accepting swaps the controls: the FAB becomes visible, the switch becomes invisible and
        // EXPERIMENT_ACTIVATED is saved.
        click(experimentDialog().getActionButton(DialogAction.POSITIVE));
        idle(300);
        assertEquals(View.VISIBLE, activity.fabTrigger.getVisibility());
        assertEquals(View.INVISIBLE, activity.masterControl.getVisibility());
        assertTrue(prefs().getBoolean("EXPERIMENT_ACTIVATED", false));

        // Clears the activation so that open 40, with 30 of 40 after the switch, can offer the
        // experiment again.
        prefs().edit().putBoolean("EXPERIMENT_ACTIVATED", false).commit();
        switchOnAtOpen(40, 29);
        // Declining saves EXPERIMENTAL_OPT_IN as false. After that, open 60, at 45 of 60, is
        // expected to offer nothing.
        click(experimentDialog().getActionButton(DialogAction.NEGATIVE));
        assertFalse(prefs().getBoolean("EXPERIMENTAL_OPT_IN", true));
        switchOnAtOpen(60, 44);
        assertNull(experimentDialog());
    }

    @Test
    public void experimentIsNotOfferedOffTheTwentiethOpenOrBelowThreeInFour() {
        // Open 19 is not offered, though the switch still raises GRID_FIRST_COUNT from 18 to 19.
        switchOnAtOpen(19, 18);
        assertNull(experimentDialog());
        assertEquals(19, prefs().getInt("GRID_FIRST_COUNT", 0));
        // Open 20 with 13 becomes 14 of 20, below three in four, so nothing is offered.
        switchOnAtOpen(20, 13);
        assertNull(experimentDialog());
    }
}
