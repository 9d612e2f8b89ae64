package ru.galrinia.smsactivate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import p.b.a.ViewIds;
import p.b.a.h.AppConfig;
import ru.calvevel.StandInSession;
import ru.galrinia.smsactivate.activity.settingActivity.SettingsActivity;
import ru.galrinia.smsactivate.activity.settingActivity.updateActivity.UpdateActivity;
import stubserver.StandInServer;

/** Issue 6: the update screen's check against the stand-in, its store and site rows. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private StandInSession session;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() {
        session = new StandInSession();
    }

    @After
    public void tearDown() {
        session.stop();
        AppConfig.INSTANCE.clear();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void checkShowsTheNewVersionAndStoresTheDate() throws Exception {
        AppConfig.userName = session.signIn("update@mail.example").getUserName();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ViewIds.update_click).performClick();
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView text = a.findViewById(ViewIds.text_update);
        a.findViewById(ViewIds.update_check).performClick();
        SettingsScreensTest.waitFor(() -> text.getText().toString().startsWith(a.getString(R.string.new_version)));

        assertEquals(a.getString(R.string.new_version) + " v2.1", text.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.google_play_update).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.update_site).getVisibility());
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        assertEquals(today, PreferenceManager.getDefaultSharedPreferences(context).getString("DateUpdateCheck", null));
        UpdateActivity reopened = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(a.getString(R.string.successful_update_check) + " " + today,
                ((TextView) reopened.findViewById(ViewIds.successful_update_check)).getText().toString());
    }

    @Test
    public void checkReportsNoUpdateAndFailure() throws Exception {
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        ((stubserver.State) state.get(session.server)).catalogue.lastVersion = "2.0";
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        a.findViewById(ViewIds.update_check).performClick();
        SettingsScreensTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, a.findViewById(ViewIds.update_site).getVisibility());

        session.stop();
        a.findViewById(ViewIds.update_check).performClick();
        SettingsScreensTest.waitFor(() -> a.getString(R.string.text_update_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, a.findViewById(ViewIds.google_play_update).getVisibility());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("DateUpdateCheck", null));
    }

    @Test
    public void storeRowOpensTheStoreOrFallsBackToTheDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        a.findViewById(ViewIds.google_play_update).performClick();
        assertDownloads(1);

        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, market);
        a.findViewById(ViewIds.google_play_update).performClick();
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), shadowOf(a).getNextStartedActivity().getData());
        assertDownloads(1);
    }

    @Test
    public void siteRowAsksForStorageThenDownloads() {
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        a.findViewById(ViewIds.update_site).performClick();
        assertEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.storage_permission_denied)));
        assertDownloads(0);
        a.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertDownloads(1);

        // Refused before: the rationale, whose OK opens the app's settings page
        a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        a.findViewById(ViewIds.update_site).performClick();
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        assertTrue(shows(root, a.getString(R.string.storage_access_required)));
        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals(Uri.fromParts("package", a.getPackageName(), null), opened.getData());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.findViewById(ViewIds.update_site).performClick();
        assertDownloads(2);
    }

    private void assertDownloads(int count) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(count, downloads.getRequestCount());
        for (int i = 0; i < count; i++) {
            assertEquals(Uri.parse(session.origin + "/assets/LastVersion.apk"), shadowOf(downloads.getRequest(i)).getUri());
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
