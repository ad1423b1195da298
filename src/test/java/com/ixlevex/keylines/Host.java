package com.ixlevex.keylines;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixlevex.keylines.service.GridService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: what the OS does around the app, and nothing of the app's own.
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Lets the main thread run what is due within the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A tap, and the frame after it, which lets a ButterKnife click listener take the next tap. */
    public static void click(View view) {
        view.performClick();
        idle(10);
    }

    /** Lists GridService among the running services, as the OS does while it runs. */
    public static void gridRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), GridService.class);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running ? Collections.singletonList(info)
                : new ArrayList<ActivityManager.RunningServiceInfo>());
    }

    /** The class the next service start or stop was asked for, or null. */
    public static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static String nextStopped() {
        Intent intent = shadowOf(app()).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
