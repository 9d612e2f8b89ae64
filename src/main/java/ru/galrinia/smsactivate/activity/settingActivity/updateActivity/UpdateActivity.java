/*
 * Runs the app update screen, which shows the current version and the date of the last successful
 * check, starts update checks, and offers two ways to get a newer build. A check launches
 * UpdateCheckCoroutine on Dispatchers.IO with the activity's UpdateActivityViewModel.
 * showUpdateResult observes the model's newVersion LiveData and switches the spinner, status text
 * and buttons. A newer build comes either from the store listing or from DownloadController, once
 * write-storage permission is granted. The permission flow is split between
 * startDownloadWithPermission and onRequestPermissionsResult. The date of the last check that
 * found a version is saved in SystemSettings preferences under DateUpdateCheck.
 */
package ru.galrinia.smsactivate.activity.settingActivity.updateActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.base.core.screens.splash.OpenSettingsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import p.b.a.b.d.y.DownloadController;
import p.b.a.b.d.y.UpdateActivityViewModel;
import p.b.a.b.d.y.UpdateCheckCoroutine;
import p.b.a.h.AppConfig;
import p.b.a.i.c.SystemSettings;

import ru.galrinia.smsactivate.R;

public final class UpdateActivity extends AppCompatActivity {

    /**
     * Obtained from ViewModelProvider in onCreate, so it survives configuration changes. Handlers
     * that find it null throw an uninitialized-property error.
     */
    public UpdateActivityViewModel updateViewModel;

    /**
     * The last toast created by showToast, kept so the next call can cancel it. It is null until
     * the first toast.
     */
    public Toast toast;

    /**
     * Created in onCreate from apkUrl and used by both download paths, the direct one and the one
     * after a permission grant.
     */
    public DownloadController downloadController;

    /**
     * Its preferences field is used only after init(this) in onCreate, and each read and write
     * here asserts that it is non-null.
     */
    public final SystemSettings preferences;
    /**
     * The download source handed to DownloadController.
     */
    public final String apkUrl;
    /**
     * Starts true, is cleared in onStop and set again in onStart. While it is false, showToast
     * creates no new toast.
     */
    public boolean isActive;

    public UpdateActivity() {
        super();
        this.preferences = new SystemSettings();
        this.apkUrl = "https://updates.example/assets/LastVersion.apk";
        this.isActive = true;
    }

    /**
     * Opens the store listing for this app's own package name. If no app can handle the market
     * URI, it falls back to the direct download path, permission checks included.
     */
    public static final void onGooglePlayClick(UpdateActivity updateActivity, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updateActivity, "this$0");

        try {
            updateActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(kotlin.jvm.internal.Intrinsics.stringPlus("market://details?id=", updateActivity.getPackageName()))));
        } catch (ActivityNotFoundException ignored) {

            updateActivity.startDownloadWithPermission();
        }
    }

    /**
     * Starts a check and puts the screen into a waiting state. The spinner and status text are
     * shown, both get-update buttons are hidden, and the check button is made neither clickable
     * nor focusable until showUpdateResult re-enables it.
     */
    public static final void onUpdateCheckClick(UpdateActivity updateActivity, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updateActivity, "this$0");

        UpdateActivityViewModel updateActivityViewModel = updateActivity.updateViewModel;
        if (updateActivityViewModel != null) {
            AppConfig appConfig = AppConfig.INSTANCE;
            // AppConfig.environment is read at click time and passed to the coroutine as its check
            // mode.
            int updateCheckMode = AppConfig.environment;
            // A fresh scope over Dispatchers.IO is created for each click, and no reference to it
            // is kept.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCheckCoroutine(updateActivityViewModel, updateCheckMode, null));

            ((TextView) updateActivity.findViewById(R.id.text_update)).setText(updateActivity.getString(R.string.text_update));
            updateActivity.findViewById(R.id.spin_kit_update).setVisibility(View.VISIBLE);
            updateActivity.findViewById(R.id.text_update).setVisibility(View.VISIBLE);
            updateActivity.findViewById(R.id.google_play_update).setVisibility(View.INVISIBLE);
            updateActivity.findViewById(R.id.update_site).setVisibility(View.INVISIBLE);

            updateActivity.findViewById(R.id.update_check).setFocusable(false);
            updateActivity.findViewById(R.id.update_check).setClickable(false);
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateViewModel");
            throw null;
        }
    }

    /**
     * Receives each value of newVersion. Whatever the outcome, the check button is re-enabled
     * first so another check can start.
     */
    public static final void showUpdateResult(UpdateActivity updateActivity, String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updateActivity, "this$0");

        updateActivity.findViewById(R.id.update_check).setFocusable(true);
        updateActivity.findViewById(R.id.update_check).setClickable(true);

        // null means the check failed, an empty version means no update
        if (str == null) {
            updateActivity.findViewById(R.id.spin_kit_update).setVisibility(View.INVISIBLE);
            updateActivity.findViewById(R.id.text_update).setVisibility(View.INVISIBLE);
            updateActivity.showToast(updateActivity.getString(R.string.text_update_error));

        } else if (str.length() > 0) {
            updateActivity.findViewById(R.id.spin_kit_update).setVisibility(View.INVISIBLE);
            ((TextView) updateActivity.findViewById(R.id.text_update)).setText(
                    updateActivity.getString(R.string.new_version) + " v" + str
            );
            updateActivity.findViewById(R.id.google_play_update).setVisibility(View.VISIBLE);
            updateActivity.findViewById(R.id.update_site).setVisibility(View.VISIBLE);

            Date currDate = Calendar.getInstance().getTime();
            // The pattern gives year, month and day separated by dots, with a four-digit year. The
            // same string is displayed here, saved under DateUpdateCheck and shown again by
            // onCreate on the next visit.
            String formatedDate = new SimpleDateFormat("yyyy.MM.dd").format(currDate);

            ((TextView) updateActivity.findViewById(R.id.successful_update_check)).setText(
                    updateActivity.getString(R.string.successful_update_check) + " " + formatedDate
            );

            SharedPreferences sharedPreferences = updateActivity.preferences.preferences;
            kotlin.jvm.internal.Intrinsics.checkNotNull(sharedPreferences);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            sharedPreferences.edit().putString("DateUpdateCheck", formatedDate).apply();

        } else {
            // An empty version means the check succeeded but found nothing newer. The stored date
            // is left unchanged.
            updateActivity.findViewById(R.id.spin_kit_update).setVisibility(View.INVISIBLE);
            updateActivity.findViewById(R.id.text_update).setVisibility(View.INVISIBLE);
            updateActivity.showToast(updateActivity.getString(R.string.no_update));
        }
    }

    public static final void onUpdateSiteClick(UpdateActivity updateActivity, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updateActivity, "this$0");

        updateActivity.startDownloadWithPermission();
    }

    /**
     * Downloads at once if write-storage permission is already granted. Otherwise it either shows
     * an indefinite Snackbar explaining the need or asks the system with request code 0, which
     * onRequestPermissionsResult matches to start the download.
     */
    public final void startDownloadWithPermission() {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter("android.permission.WRITE_EXTERNAL_STORAGE", "permission");

        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // This path returns right after the download starts, so the permission request below
            // runs only when the check fails.
            DownloadController downloadController = UpdateActivity.this.downloadController;
            if (downloadController != null) {
                downloadController.download();
                return;
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("downloadController");
                throw null;
            }
        }

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter("android.permission.WRITE_EXTERNAL_STORAGE", "permission");

        // True after the user has refused once without choosing not to be asked again. The message
        // carries an OK action handled by OpenSettingsListener.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ConstraintLayout constraintLayout = findViewById(R.id.updateActivityLayout);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(constraintLayout, "updateActivityLayout");

            Snackbar.make(constraintLayout, R.string.storage_access_required, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new OpenSettingsListener(this)).show();
        } else {
            // Request code 0 must stay in step with the check in onRequestPermissionsResult, or
            // the grant would never trigger a download.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    0
            );
        }
    }

    /**
     * Runs the back dispatcher, then finishes so the screen closes even if a callback consumed the
     * event.
     */
    public static final void onUpdateBackClick(UpdateActivity updateActivity, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updateActivity, "this$0");
        updateActivity.getOnBackPressedDispatcher().onBackPressed();
        updateActivity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // init must run before any access to preferences.preferences, including the read of the
        // saved date below.
        this.preferences.init(this);
        ViewModel updateViewModel = new ViewModelProvider(UpdateActivity.this).get(UpdateActivityViewModel.class);

        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(updateViewModel, "ViewModelProvider(this).get(UpdateActivityViewModel::class.java)");
        this.updateViewModel = (UpdateActivityViewModel) updateViewModel;

        // Built once per activity instance. Both handlers that download use this single
        // controller.
        DownloadController downloadController = new DownloadController(UpdateActivity.this, UpdateActivity.this.apkUrl);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadController, "<set-?>");
        this.downloadController = downloadController;

        ((TextView) findViewById(R.id.current_version)).setText(
                getString(R.string.current_version_text) + " " + getString(R.string.version_text) + "2.0"
        );

        // Before any successful check the key is absent, the default is "", and only the label and
        // a trailing space appear.
        SharedPreferences sharedPreferences = this.preferences.preferences;
        kotlin.jvm.internal.Intrinsics.checkNotNull(sharedPreferences);
        ((TextView) findViewById(R.id.successful_update_check)).setText(
                getString(R.string.successful_update_check) + " " + sharedPreferences.getString("DateUpdateCheck", "")
        );

        findViewById(R.id.update_check).setOnClickListener(v -> onUpdateCheckClick(UpdateActivity.this, v));

        UpdateActivityViewModel updateActivityViewModel = UpdateActivity.this.updateViewModel;
        if (updateActivityViewModel != null) {
            // observe ties delivery to this activity's lifecycle, so results arrive only while it
            // is at least started. A value the view model already holds is delivered again to the
            // new observer after recreation, which replays that result.
            updateActivityViewModel.newVersion.observe(UpdateActivity.this, v -> showUpdateResult(UpdateActivity.this, v));

        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateViewModel");
            throw null;
        }

        findViewById(R.id.google_play_update).setOnClickListener(v -> onGooglePlayClick(UpdateActivity.this, v));

        findViewById(R.id.update_site).setOnClickListener(v -> onUpdateSiteClick(UpdateActivity.this, v));

        findViewById(R.id.button_update_back).setOnClickListener(v -> onUpdateBackClick(UpdateActivity.this, v));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(permissions, "permissions");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 is handled. A single granted result starts the download, and
        // anything else, including an empty array from a cancelled request, shows a short denial
        // Snackbar.
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DownloadController downloadController = UpdateActivity.this.downloadController;
                if (downloadController != null) {
                    downloadController.download();
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("downloadController");
                    throw null;
                }
            } else {
                ConstraintLayout constraintLayout = findViewById(R.id.updateActivityLayout);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(constraintLayout, "updateActivityLayout");
                Snackbar.make(constraintLayout, R.string.storage_permission_denied, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces any visible toast with a new short one. After onStop the previous toast is still
     * cancelled, but no new one is shown.
     */
    public final void showToast(String str) {
        // Cancels the previous toast; a toast not yet created is ignored
        try {
            Toast toast = this.toast;
            if (toast != null) {
                toast.cancel();

            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("toast");
                throw null;
            }
        } catch (Exception ignored) {
        }

        if (this.isActive) {
            Toast makeText = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(makeText, "makeText(this, textToast, Toast.LENGTH_SHORT)");
            this.toast = makeText;
            makeText.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isActive = true;
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so a showToast call from this point on shows nothing until
        // onStart sets it again.
        this.isActive = false;
        super.onStop();
    }
}
