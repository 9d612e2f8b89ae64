/*
 * Tests the app's start under Robolectric with catalogue data from StandInSession: Koin bindings,
 * the splash screen's routing and language choice, its update, error and offline handling, the
 * welcome pages and the catalogue they load into Room, and the PushList DAO. Each test builds a
 * fresh session and ends by stopping it and Koin, restoring the default Locale and clearing
 * AppConfig. Splash tests share splash() and next(), which wait on the main looper until the
 * splash starts its next activity. Room queries run off the main thread through offMain.
 */
package ru.galrinia.smsactivate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.sms.activate.model.repository.AppDatabaseHolder;
import p.b.a.h.AppConfig;
import ru.calvevel.StandInSession;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling.BillingClientWrapper;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.activity.splashActivity.SplashActivity;
import ru.galrinia.smsactivate.activity.welcomeWindowsActivity.WelcomeWindowsActivity;
import ru.galrinia.smsactivate.model.database.AppDatabase;
import ru.galrinia.smsactivate.model.entity.PushList;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's start (Koin, splash, welcome pages, catalogue database) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The JVM default locale is captured at construction so stop() can restore it after the
     * language test changes it.
     */
    private final Locale locale = Locale.getDefault();
    private StandInSession session;
    private Application app;

    @Before
    public void start() {
        session = new StandInSession();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
        Locale.setDefault(locale);
        // The splash fills AppConfig's static fields, so they are cleared to keep tests
        // independent.
        AppConfig.INSTANCE.clear();
    }

    @Test
    public void koinResolvesAppModuleAfterStart() {
        // Two lookups give the same BillingClientWrapper, so it is bound as a single instance;
        // Context resolves to the test Application.
        assertSame(KoinJavaComponent.get(BillingClientWrapper.class), KoinJavaComponent.get(BillingClientWrapper.class));
        assertSame(app, KoinJavaComponent.get(Context.class));
    }

    @Test
    public void firstStartWelcomePagesLoadCatalogueThenNoAuth() throws Exception {
        AppDatabase db = AppDatabaseHolder.getDatabase(app);
        // offMain runs the query on a fresh thread, unlike the in-memory database below, which is
        // built with allowMainThreadQueries.
        offMain(() -> { db.clearAllTables(); return null; });
        // With the tables empty and welcomeWindows unset, the splash must route to the welcome
        // pages.
        assertEquals(WelcomeWindowsActivity.class.getName(), next(splash()));
        Activity welcome = Robolectric.buildActivity(WelcomeWindowsActivity.class).setup().get();
        TabLayout tabs = welcome.findViewById(R.id.welcomeFragmentTabLayout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        // Each of the first three presses moves to the next of four tabs (1, 2, 3); the fourth
        // leaves for the no-auth screen.
        for (int page = 1; page <= 3; page++) {
            welcome.findViewById(R.id.welcomeButtonEnter).performClick();
            assertEquals(page, tabs.getSelectedTabPosition());
        }
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        welcome.findViewById(R.id.welcomeButtonEnter).performClick();
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next(welcome));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("welcomeWindows", false));
        // Sets of code plus English name must match the catalogue, so order is ignored but every
        // service is stored.
        assertEquals(session.state().catalogue.services.stream().map(s -> s.code + s.nameEn).collect(Collectors.toSet()),
                offMain(() -> db.getServiceDao().getAll()).stream().map(s -> s.idService + s.nameServiceEn).collect(Collectors.toSet()));
        // Countries are compared by id plus Chinese name.
        assertEquals(session.state().catalogue.countries.stream().map(c -> c.id + c.nameCh).collect(Collectors.toSet()),
                offMain(() -> db.getCountryDao().getAll()).stream().map(c -> c.idCountry + c.nameCh).collect(Collectors.toSet()));
    }

    @Test
    public void splashRoutesStoredUserToSmsActivateElseNoAuth() throws Exception {
        welcomeSeen();
        // Without stored credentials the splash opens the no-auth screen; once they are stored it
        // opens SMSActivate and copies them into AppConfig.
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next(splash()));
        SMSActivateMobileUser user = session.signIn("start@example.com");
        AppLauncher.storeCredentials(app, user);
        assertEquals(SMSActivate.class.getName(), next(splash()));
        assertEquals(asList(user.getApiKey(), user.getSessionId(), String.valueOf(user.getUserId()), user.getUserName()),
                asList(AppConfig.apiKey, AppConfig.userSession, AppConfig.userId, AppConfig.userName));
    }

    @Test
    public void splashLanguageFromDeviceCountryOrStored() {
        welcomeSeen();
        // A Russian device locale with no stored choice gives language 0.
        Locale.setDefault(new Locale("ru", "RU"));
        next(splash());
        assertEquals(0, AppConfig.language);
        // A stored language 4 beats the US device locale, and the splash sets the default locale's
        // language to "es".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("language", 4).commit();
        Locale.setDefault(Locale.US);
        next(splash());
        assertEquals(4, AppConfig.language);
        assertEquals("es", Locale.getDefault().getLanguage());
    }

    @Test
    public void splashShowsCriticalUpdateBelowMinVersion() throws Exception {
        // A minVersion of "9.0" makes the splash show the critical-update dialog and start
        // nothing.
        session.state().catalogue.minVersion = "9.0";
        Activity splash = splash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.google_play_update_s));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Tapping the dialog's "Close" label through tapWord finishes the splash.
        SettingsScreensTest.tapWord(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog_window_s), "Close");
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShowsOopsOnServerError() {
        welcomeSeen();
        // Points the service address at port 1 on the loopback host, so the request fails and the
        // splash shows the server-error dialog.
        System.setProperty("smsactivate.service.url", "http://127.0.0.1:1");
        Activity splash = splash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getText(R.string.error_connect_server), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_l)).getText());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void splashOfflineToastsAndRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the splash see no connection. One second of looper time
        // brings the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.problemsInternet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // After the network returns, five seconds of looper time let the retry reach the welcome
        // pages.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(WelcomeWindowsActivity.class.getName(), next(splash));
    }

    @Test
    public void splashOfflineRetriesEndWithTheScreen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Port 0 picks a free port, so the update check can be sent to a socket this test
        // controls.
        var updateHost = new java.net.ServerSocket(0);
        System.setProperty("smsactivate.update.url", "http://127.0.0.1:" + updateHost.getLocalPort());
        var splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(connectivity).setActiveNetworkInfo(null); // lost during the update check
        // The connection is accepted and closed at once while offline, so the update check fails
        // during the outage.
        updateHost.accept().close();
        updateHost.close();
        waitFor(() -> app.getString(R.string.problemsInternet).equals(ShadowToast.getTextOfLatestToast()));
        // Once the screen is destroyed, six seconds with the network back must start nothing, so
        // the retries end with the screen.
        splash.pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void welcomeLoadingReportsAFailedLoad() {
        System.setProperty("smsactivate.service.url", "http://127.0.0.1:1");
        Robolectric.buildActivity(WelcomeWindowsActivity.class).setup();
        // sharedViewModel is static, so the loading flag can be read without holding the activity;
        // false means the failed load was reported.
        waitFor(() -> Boolean.FALSE.equals(WelcomeWindowsActivity.sharedViewModel.getLiveDataLoading().getValue()));
    }

    @Test
    public void pushListFoundByActivationAndRentFlag() {
        AppDatabase db = Room.inMemoryDatabaseBuilder(app, AppDatabase.class).allowMainThreadQueries().build();
        db.getPushListDao().insert(new PushList(1, 10, "79000000001", true, "code 1", false));
        db.getPushListDao().insert(new PushList(2, 10, null, false, "code 2", true));
        db.getPushListDao().insert(new PushList(3, 11, "79000000003", true, "code 3", false));
        assertEquals(3, db.getPushListDao().getAll().size());
        // Rows must have activation 10 and a last constructor flag equal to the query's second
        // argument. false returns only push 1, true only push 2, and activation 11 never.
        assertEquals("[1 79000000001 code 1]", pushes(db.getPushListDao().getByActivationId(10, false)));
        assertEquals("[2 null code 2]", pushes(db.getPushListDao().getByActivationId(10, true)));
        db.close();
    }

    private static String pushes(List<PushList> list) {
        // Formats each row as pushId, phone and text, so a null phone shows as "null".
        return list.stream().map(p -> p.pushId + " " + p.phoneNumber + " " + p.pushText).collect(Collectors.toList()).toString();
    }

    private Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void welcomeSeen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeWindows", true).commit();
    }

    /**
     * task.get() blocks until the thread ends and rethrows a failure wrapped in
     * ExecutionException.
     */
    private static <T> T offMain(Callable<T> query) throws Exception {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        return task.get();
    }

    private static String next(Activity activity) {
        // Waits with peek, then consumes the intent, returning the started class name.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s of wall time. Each round parks 50 ms and then runs everything queued
        // on the main looper.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            LockSupport.parkNanos(50_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
