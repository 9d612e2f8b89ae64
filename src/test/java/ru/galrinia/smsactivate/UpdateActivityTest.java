package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.galrinia.smsactivate.R.id.*;
import static ru.galrinia.smsactivate.SettingsScreensTest.*;

import android.app.*;
import android.widget.TextView;
import java.text.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.shadows.*;
import ru.calvevel.StandInSession;
import ru.galrinia.smsactivate.activity.settingActivity.*;
import ru.galrinia.smsactivate.activity.settingActivity.updateActivity.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private final StandInSession session = new StandInSession();

    @After
    public void tearDown() {
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void newVersion() throws Exception {
        var a = follow(open(SettingsActivity.class), update_click, UpdateActivity.class);
        clickTo(a, update_check);
        waitFor(() -> text(a, text_update).equals(a.getString(R.string.new_version) + " v2.1"));
        assertTrue(a.findViewById(google_play_update).isShown() && a.findViewById(update_site).isShown());
        var today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        var again = open(UpdateActivity.class);
        assertTrue(text(again, successful_update_check).endsWith(today));
        SettingsScreensTest.tapWord(again.findViewById(button_update_back), "Back");
        assertTrue(again.isFinishing());
    }

    @Test
    public void noUpdateAndError() throws Exception {
        session.state().catalogue.lastVersion = "2.0";
        var a = open(UpdateActivity.class);
        clickTo(a, update_check);
        waitFor(() -> a.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
        session.stop();
        clickTo(a, update_check);
        waitFor(() -> a.getString(R.string.text_update_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test // storage asked, refused, granted, rationale; store, else download
    public void rows() {
        var a = open(UpdateActivity.class);
        clickTo(a, update_site);
        assertArrayEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.onRequestPermissionsResult(0, STORAGE, new int[]{-1});
        assertEquals(a.getString(R.string.storage_permission_denied), snackbar(a));
        a.onRequestPermissionsResult(0, STORAGE, new int[]{0});
        assertDownloads(1);
        a = open(UpdateActivity.class);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        clickTo(a, update_site);
        assertEquals(a.getString(R.string.storage_access_required), snackbar(a));
        var settings = clickTo(a, com.google.android.material.R.id.snackbar_action);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        assertEquals("market://details?id=" + a.getPackageName(), clickTo(a, google_play_update).getDataString());
        shadowOf(a.getApplication()).checkActivities(true);
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        clickTo(a, google_play_update);
        assertDownloads(2);
    }

    private void assertDownloads(int count) {
        var downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService("download"));
        assertEquals(count, downloads.getRequestCount());
        assertEquals(session.origin + "/assets/LastVersion.apk", shadowOf(downloads.getRequest(count - 1)).getUri().toString());
    }

    private static String snackbar(Activity a) {
        ShadowLooper.idleMainLooper();
        return text(a, com.google.android.material.R.id.snackbar_text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
