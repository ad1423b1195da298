/*
 * Presents a form where the user enters a name and email, picks installed apps, and posts them as
 * a URL-encoded form. onCreate binds views, styles the toolbar, schedules entrance animations,
 * sets the status bar and task colours, and adjusts the progress FAB. The picker button starts
 * LoadApps, which lists installed packages off the main thread and hands labels and package names
 * to loadApps. loadApps then shows a multi-choice dialog. Chosen package names collect in
 * selectedPackageNames, and their labels are appended to appsDisplay. sendSubmission reads that
 * list and the two fields and posts them, reporting the outcome through the progress FAB or a
 * Snackbar.
 */
package com.ixlevex.keylines.activity;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlevex.keylines.R;
import com.ixlevex.keylines.util.CubicBezierInterpolator;
import com.ixlevex.keylines.util.KeylineData;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubmitActivity extends AppCompatActivity {
    MaterialDialog appPickerDialog;
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Filled by the picker dialog callback and read by sendSubmission; no shown code removes
     * entries, so selections from later dialogs are added to earlier ones.
     */
    final ArrayList<String> selectedPackageNames = new ArrayList<>();

    @BindView(R.id.submit_layout)
    CoordinatorLayout submitLayout;

    @BindView(R.id.submit_toolbar)
    Toolbar submitToolbar;

    @BindView(R.id.submit_collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.submit_form_name)
    TextInputEditText submitFormName;

    @BindView(R.id.submit_form_email)
    TextInputEditText submitFormEmail;

    @BindView(R.id.list_of_apps_display)
    TextView appsDisplay;

    @BindView(R.id.submit_apps_submit_button_progress)
    FABProgressCircle fabProgressCircle;

    @BindView(R.id.submit_scrollview)
    NestedScrollView submitScrollView;

    @BindView(R.id.submit_cardview)
    CardView submitCardView;

    @BindView(R.id.submit_apps_submit_button)
    FloatingActionButton submitAppsButton;

    @BindView(R.id.load_apps_progress)
    ProgressBar loadAppsProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);

        // Must follow setContentView because the bindings look views up in the inflated layout;
        // every @BindView field is null until this runs.
        ButterKnife.bind(this);


        // Runs after binding because it uses submitToolbar and collapsingToolbarLayout.
        initializeUI();
        performAnimsAndPlatformCode();
        applyDependencyFixes();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void applyDependencyFixes() {
        // Keep the completion icon of the progress FAB centred inside its bounds
        if(fabProgressCircle != null) {
            // The lookup repeats on every layout change and does nothing while no view with that
            // id is inside the circle; the scale type is only set when it differs.
            fabProgressCircle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ImageView imgView = (ImageView) v.findViewById(R.id.completeFabIcon);
                    if (imgView != null) {
                        if (imgView.getScaleType() != ImageView.ScaleType.CENTER_INSIDE) {
                            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }
            });
        }
    }

    public void initializeUI() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setSupportActionBar(submitToolbar);

        assert (getSupportActionBar() != null);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Typeface colabLight = Typeface.createFromAsset(getAssets(), "fonts/ColabLig.otf");
        Typeface colabMed = Typeface.createFromAsset(getAssets(), "fonts/ColabMed.otf");

        // The expanded title uses the light weight and the collapsed title the medium weight.
        collapsingToolbarLayout.setExpandedTitleTypeface(colabLight);
        collapsingToolbarLayout.setCollapsedTitleTypeface(colabMed);
    }

    public void performAnimsAndPlatformCode() {
        // The card starts at 300 ms and the FAB at 1000 ms, so the card's 500 ms slide ends at 800
        // ms, before the FAB begins to grow.
        Handler cardHandler = new Handler();
        cardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The card starts one scroll-view height below its resting place and slides to 0.
                // The height is read when the delayed runnable runs, not in onCreate, where views
                // are not yet measured.
                ObjectAnimator animation = ObjectAnimator.ofFloat(submitCardView, "translationY", submitScrollView.getHeight(), 0);
                animation.setInterpolator(new CubicBezierInterpolator(0, 0, 0.2, 1.0));
                animation.setDuration(500);
                animation.start();

                submitCardView.setVisibility(View.VISIBLE);
            }
        }, 300);


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both axes grow from 0 to full size over the same 400 ms with the same curve, so
                // the FAB scales uniformly.
                ObjectAnimator xAnimation = ObjectAnimator.ofFloat(fabProgressCircle, "scaleX", 0, 1);
                ObjectAnimator yAnimation = ObjectAnimator.ofFloat(fabProgressCircle, "scaleY", 0, 1);

                xAnimation.setInterpolator(new CubicBezierInterpolator(0, 0, 0.2, 1.0));
                xAnimation.setDuration(400);

                yAnimation.setInterpolator(new CubicBezierInterpolator(0, 0, 0.2, 1.0));
                yAnimation.setDuration(400);

                xAnimation.start();
                yAnimation.start();

                fabProgressCircle.setVisibility(View.VISIBLE);
            }
        }, 1000);

        // setStatusBarColor and setTaskDescription exist only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,
                    R.color.colorPrimaryDark));

            TypedValue typedValue = new TypedValue();
            // With resolveRefs set to true, the attribute is followed to its final colour value,
            // which ends up in typedValue.data.
            SubmitActivity.this.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);

            final int color = typedValue.data;
            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher_flat);
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, bm, color);
            setTaskDescription(td);
        }
    }

    /**
     * Called from LoadApps.onPostExecute on the main thread. The two lists are parallel:
     * appNames.get(i) is the label for packageNames.get(i).
     */
    public void loadApps(final ArrayList<String> appNames, final ArrayList<String> packageNames) {
        Handler loadAppsHandler = new Handler();
        loadAppsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen that was left while the apps loaded can no longer show the dialog.
                if (isFinishing()) {
                    return;
                }
                appPickerDialog = new MaterialDialog.Builder(SubmitActivity.this)
                        .title(R.string.select_button)
                        .items(appNames)
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                String newText;

                                for (int i = 0; i < which.length; i++) {
                                    selectedPackageNames.add(packageNames.get(which[i]));

                                    newText = appsDisplay.getText() + "\n" + appNames.get(which[i]);
                                    appsDisplay.setText(newText);
                                }

                                return true;
                            }
                        })
                        .positiveText(R.string.done_label)
                        .showListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // The spinner shown by submitAppsClick is hidden only once the
                                // dialog is visible, so it covers both the package scan and the
                                // 600 ms delay.
                                loadAppsProgress.setVisibility(View.GONE);
                            }
                        })
                        .show();
            }
        }, 600);
    }

    @OnClick(R.id.submit_apps_picker_button)
    public void submitAppsClick() {
        loadAppsProgress.setVisibility(View.VISIBLE);

        // A new LoadApps is created on each click because an AsyncTask instance can be executed
        // only once.
        new LoadApps().execute();
    }

    @OnClick(R.id.submit_apps_submit_button)
    public void sendSubmission(final View submitFab) {
        // Stays empty if encoding below fails.
        String postBody = "";
        String packageNamesAppended = "";

        // Each entry gets a trailing separator; for example, "a.b" and "c.d" give "a.b | c.d | ".
        for (int i = 0; i < selectedPackageNames.size(); i++) {
            packageNamesAppended += selectedPackageNames.get(i) + " | ";
        }

        try {
            // Each value is URL-encoded as UTF-8, so spaces, '&' and '=' in user input cannot
            // break the key=value pairs; the keys are sent as written.
            postBody = "entry_506676645="
                    + URLEncoder.encode(submitFormName.getText().toString(), "UTF-8")
                    + "&entry_533903385="
                    + URLEncoder.encode(submitFormEmail.getText().toString(), "UTF-8")
                    + "&entry_1437862167="
                    + URLEncoder.encode(packageNamesAppended, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            Snackbar
                    .make(submitLayout, "Failed to send data", Snackbar.LENGTH_SHORT)
                    .show();

            fabProgressCircle.hide();

            submitFab.setClickable(true);
        }

        // Every selected package adds its name plus " | ", which is at least 3 characters. So
        // length > 2 holds exactly when at least one app was picked; with none, the string is ""
        // (length 0). Name and email only need to be non-empty, so whitespace counts as input.
        if (packageNamesAppended.length() > 2 && !submitFormName.getText().toString().isEmpty() && !submitFormEmail.getText().toString().isEmpty()) {
            fabProgressCircle.show();

            // The button stays unclickable until a failure re-enables it; a successful send leaves
            // it disabled.
            submitFab.setClickable(false);

            OkHttpClient httpClient = new OkHttpClient();
            RequestBody requestBody = RequestBody.create(MediaType
                    .parse("application/x-www-form-urlencoded; charset=utf-8"), postBody);
            // A URL stored under SUBMISSION_URL in the default preferences takes precedence over
            // the KeylineData default.
            Request httpRequest = new Request.Builder()
                    .url(PreferenceManager.getDefaultSharedPreferences(this).getString("SUBMISSION_URL", KeylineData.SUBMISSION_URL))
                    .post(requestBody)
                    .build();

            // OkHttp runs these callbacks on its own worker thread, so their view work is handed
            // to the main thread.
            httpClient.newCall(httpRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar
                                    .make(submitLayout, "Failed to send data", Snackbar.LENGTH_SHORT)
                                    .show();

                            fabProgressCircle.hide();

                            submitFab.setClickable(true);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.println(response.toString());
                    // The response is closed before the status check; isSuccessful reads only the
                    // status code, which remains available after close.
                    response.close();

                    // An error status is a failed send.
                    if (!response.isSuccessful()) {
                        // Reuses the failure path, which posts its own view work to the main
                        // thread.
                        onFailure(call, new IOException(response.toString()));
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is shown only by the progress circle's completion animation;
                            // the FAB is not made clickable again.
                            fabProgressCircle.beginFinalAnimation();
                        }
                    });

                }
            });
        } else {
            Snackbar
                    .make(submitLayout, "One or more fields is incomplete", Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the toolbar's Up arrow and the back key go through goBack.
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
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in this task to the front and
        // removes the activities above it, instead of stacking a new copy; finish ends this screen
        // either way.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Scans installed packages on a background thread and passes their labels and package names to
     * loadApps on the main thread. The two lists are the real output; the returned list is not
     * used by onPostExecute.
     */
    private class LoadApps extends AsyncTask<Void, Void, List<PackageInfo>> {
        ArrayList<String> appNames = new ArrayList<>();
        ArrayList<String> packageNames = new ArrayList<>();

        @Override
        protected void onPostExecute(List<PackageInfo> packageInfos) {
            super.onPostExecute(packageInfos);

            loadApps(appNames, packageNames);
        }

        @Override
        protected List<PackageInfo> doInBackground(Void... voids) {
            // With flags 0, each entry carries only basic package information, and the list
            // includes system packages as well as launchable apps.
            List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);

            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);

                // Both lists are appended in the same order within one loop, which keeps their
                // indices aligned for the dialog. AsyncTask makes these background writes visible
                // to onPostExecute.
                appNames.add(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                packageNames.add(packageInfo.packageName);
            }

            return packageInfos;
        }
    }
}
