/*
 * Checks the submission screen against a local FormServer. Before each test a fresh server is
 * started on a free port and records to a temp file, the SUBMISSION_URL preference is pointed at
 * it, and the activity is built. Each test fills the name and email fields, taps send, and checks
 * three things: the line the server recorded, the snackbar text and whether the send button can be
 * tapped. Uncaught exceptions from threads with no handler of their own are collected in crashes,
 * so a test fails afterwards if any occurred, even when its own assertions passed.
 */
package com.ixlevex.keylines.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import formserver.FormServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixlevex.keylines.Host.app;
import static com.ixlevex.keylines.Host.click;
import static com.ixlevex.keylines.Host.idle;
import static com.ixlevex.keylines.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {
    final List<Throwable> crashes = new ArrayList<>();
    /**
     * FormServer creates this file on its first write, so the file's existence means a form got
     * through.
     */
    File recorded;
    HttpServer server;
    SubmitActivity activity;

    @Before
    public void formServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                crashes.add(throwable);
            }
        });
        recorded = File.createTempFile("submissions", ".txt");
        // createTempFile is used only to get a unique name. The file is deleted so that it exists
        // again only once a form is recorded.
        recorded.delete();
        // Port 0 asks the system for any free port, which getAddress() reads back below.
        server = FormServer.start(0, recorded.toPath());
        // commit() writes at once, so the URL is saved before the activity is built.
        prefs().edit().putString("SUBMISSION_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        activity = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        idle(1500);
    }

    @After
    public void stop() {
        // Stopping the server first frees the port even when the assertion below fails.
        server.stop(0);
        // Comparing with an empty list makes a failure print every collected throwable.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    void fill(String name, String email) {
        activity.submitFormName.setText(name);
        activity.submitFormEmail.setText(email);
    }

    /**
     * Taps send, then runs the main thread's tasks one by one until the form is recorded or a
     * message shows: the progress circle's animation never ends, so the main thread never idles.
     */
    String send() throws Exception {
        activity.submitAppsButton.performClick();
        // The loop stops on whichever comes first: a snackbar, a recorded file, or 200 rounds of
        // 50 ms, about 10 seconds.
        for (int i = 0; i < 200 && snackbar() == null && !recorded.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.runMainLooperOneTask();
        }
        return recorded.exists() ? new String(Files.readAllBytes(recorded.toPath()), StandardCharsets.UTF_8) : "";
    }

    String snackbar() {
        // The result is null while no view with the snackbar text id is in the activity, meaning
        // no snackbar is showing.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the package manager gives back for the app, so the picker
        // can list it as Alpha or Beta.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void aCompleteFormWithPickedAppsIsSentToTheFormEndpoint() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        fill("Ada", "ada@example.com");
        click(activity.findViewById(com.ixlevex.keylines.R.id.submit_apps_picker_button));
        MaterialDialog picker = null;
        // The picker is not there right after the click, so up to 100 rounds wait for it. If none
        // appears, getItems below fails the test with a NullPointerException.
        for (int i = 0; i < 100 && picker == null; i++) {
            Thread.sleep(20);
            idle(100);
            picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        }
        List<Integer> picks = new ArrayList<>();
        List<CharSequence> items = picker.getItems();
        // Indices are looked up by label because the list may hold other entries.
        for (int i = 0; i < items.size(); i++) {
            if (Arrays.asList("Alpha", "Beta").contains(items.get(i).toString())) {
                picks.add(i);
            }
        }
        picker.setSelectedIndices(picks.toArray(new Integer[0]));
        click(picker.getActionButton(DialogAction.POSITIVE));
        assertTrue(activity.appsDisplay.getText().toString().endsWith("\nAlpha\nBeta"));

        // The packages field is expected as each name followed by " | ", the last one included.
        assertEquals("name=Ada\temail=ada@example.com\tpackages=com.example.alpha | com.example.beta | \n", send());
        assertFalse(activity.submitAppsButton.isClickable());
    }

    @Test
    public void incompleteFieldsAreNotSent() throws Exception {
        // Adding straight to selectedPackageNames skips the picker; only the name is left blank.
        activity.selectedPackageNames.add("com.example.alpha");
        fill("", "ada@example.com");
        assertEquals("", send());
        assertEquals("One or more fields is incomplete", snackbar());
    }

    @Test
    public void leavingBeforeTheAppPickerOpensShowsNoPicker() throws Exception {
        click(activity.findViewById(com.ixlevex.keylines.R.id.submit_apps_picker_button));
        // Back is pressed before the picker can show. The 50 rounds below give any late work time
        // to open it, and no dialog may exist afterwards.
        activity.onBackPressed();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anErrorAnswerIsAFailedSend() throws Exception {
        // For its own path the /broken context wins over the root one, because HttpServer picks
        // the longest matching prefix. It answers 500 with no body.
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        prefs().edit().putString("SUBMISSION_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/broken").commit();
        activity.selectedPackageNames.add("com.example.alpha");
        fill("Ada", "ada@example.com");
        send();
        assertEquals("Failed to send data", snackbar());
        assertTrue(activity.submitAppsButton.isClickable());
    }

    @Test
    public void aFailedSendSaysSoAndTheButtonCanBeTappedAgain() throws Exception {
        // With the server gone the connection itself fails, a different failure from the 500
        // answer above, yet the same message is expected.
        server.stop(0);
        activity.selectedPackageNames.add("com.example.alpha");
        fill("Ada", "ada@example.com");
        send();
        assertEquals("Failed to send data", snackbar());
        assertTrue(activity.submitAppsButton.isClickable());
    }
}
