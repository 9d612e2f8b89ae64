package ru.galrinia.smsactivate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.sms.activate.model.repository.AppDatabaseHolder;
import p.b.a.ViewIds;
import p.b.a.h.AppConfig;
import ru.calvevel.StandInSession;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling.BillingClientWrapper;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.activity.splashActivity.SplashActivity;
import ru.galrinia.smsactivate.activity.welcomeWindowsActivity.WelcomeWindowsActivity;
import ru.galrinia.smsactivate.model.database.AppDatabase;
import ru.galrinia.smsactivate.model.entity.Country;
import ru.galrinia.smsactivate.model.entity.PushList;
import ru.galrinia.smsactivate.model.entity.Service;
import stubserver.Catalogue;
import stubserver.StandInServer;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the app's start (Koin, splash, welcome pages, catalogue database) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInSession session;
    private Application app;
    private final Locale locale = Locale.getDefault();

    @Before
    public void startStandIn() {
        session = new StandInSession();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
        Locale.setDefault(locale);
    }

    @Test
    public void koinServesTheAppsDefinitionsOnceTheAppStarts() {
        BillingClientWrapper wrapper = KoinJavaComponent.get(BillingClientWrapper.class);
        assertSame(wrapper, KoinJavaComponent.get(BillingClientWrapper.class));
        assertSame(app, KoinJavaComponent.get(Context.class));
    }

    @Test
    public void firstStartShowsWelcomePagesThatLoadTheCatalogueThenOpenNoAuth() throws Exception {
        assertEquals(WelcomeWindowsActivity.class.getName(), next(splash()).getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeWindowsActivity.class).setup().get();
        TabLayout tabs = welcome.findViewById(R.id.welcomeFragmentTabLayout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        Button enter = welcome.findViewById(R.id.welcomeButtonEnter);
        for (int page = 1; page <= 3; page++) {
            enter.performClick();
            assertEquals(page, tabs.getSelectedTabPosition());
        }
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        enter.performClick();
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("welcomeWindows", false));
        AppDatabase database = AppDatabaseHolder.getDatabase(app);
        List<Service> services = offMain(() -> database.getServiceDao().getAll());
        List<Country> countries = offMain(() -> database.getCountryDao().getAll());
        assertEquals(catalogue().services.stream().map(s -> s.code + s.nameEn).collect(Collectors.toSet()),
                services.stream().map(s -> s.idService + s.nameServiceEn).collect(Collectors.toSet()));
        assertEquals(catalogue().countries.stream().map(c -> c.id + c.nameCh).collect(Collectors.toSet()),
                countries.stream().map(c -> c.idCountry + c.nameCh).collect(Collectors.toSet()));
    }

    @Test
    public void splashRoutesAStoredUserToSmsActivateAndOthersToNoAuth() throws Exception {
        welcomeSeen();
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next(splash()).getComponent().getClassName());

        SMSActivateMobileUser user = session.signIn("start@example.com");
        AppLauncher.storeCredentials(app, user);
        assertEquals(SMSActivate.class.getName(), next(splash()).getComponent().getClassName());
        assertEquals(user.getApiKey(), AppConfig.apiKey);
        assertEquals(user.getSessionId(), AppConfig.userSession);
        assertEquals(String.valueOf(user.getUserId()), AppConfig.userId);
        assertEquals(user.getUserName(), AppConfig.userName);
    }

    @Test
    public void splashLanguageFollowsTheDeviceCountryOrTheStoredChoice() {
        welcomeSeen();
        Locale.setDefault(new Locale("ru", "RU"));
        next(splash());
        assertEquals(0, AppConfig.language);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("language", 4).commit();
        Locale.setDefault(Locale.US);
        next(splash());
        assertEquals(4, AppConfig.language);
        assertEquals("es", Locale.getDefault().getLanguage());
    }

    @Test
    public void splashBlocksBehindTheUpdateDialogWhenBelowMinVersion() throws Exception {
        catalogue().minVersion = "9.0";
        Activity splash = splash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(ViewIds.google_play_update_s));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void splashShowsOopsWhenTheServiceFails() {
        welcomeSeen();
        System.setProperty("smsactivate.service.url", "http://127.0.0.1:1");
        Activity splash = splash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getText(R.string.error_connect_server), ((android.widget.TextView) dialog.findViewById(ViewIds.text_l)).getText());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void splashOfflineShowsTheToastAndRetriesWhenBackOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = splash();
        settle(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.problemsInternet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        settle(Duration.ofSeconds(5));
        assertEquals(WelcomeWindowsActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void daoQueriesStoreTheCatalogueAndFindPushesByActivationAndRentFlag() {
        AppDatabase database = Room.inMemoryDatabaseBuilder(app, AppDatabase.class).allowMainThreadQueries().build();
        database.getServiceDao().insertAll(Arrays.asList(new Service("tg", "Телеграм", "Telegram"), new Service("wa", "Вотсап", "WhatsApp")));
        database.getServiceDao().insertAll(Arrays.asList(new Service("tg", "Телеграм", "Telegram 2")));
        List<Service> services = database.getServiceDao().getAll();
        assertEquals(2, services.size());
        assertEquals("Telegram 2", services.stream().filter(s -> s.idService.equals("tg")).findFirst().get().nameServiceEn);
        database.getCountryDao().insertAll(Arrays.asList(new Country(0, "Россия", "Russia", "俄罗斯")));
        assertEquals("俄罗斯", database.getCountryDao().getAll().get(0).nameCh);

        database.getPushListDao().insert(new PushList(1, 10, "79000000001", true, "code 1", false));
        database.getPushListDao().insert(new PushList(2, 10, null, false, "code 2", true));
        database.getPushListDao().insert(new PushList(3, 11, "79000000003", true, "code 3", false));
        assertEquals(3, database.getPushListDao().getAll().size());
        List<PushList> activation = database.getPushListDao().getByActivationId(10, false);
        assertEquals(1, activation.size());
        assertEquals("code 1", activation.get(0).pushText);
        List<PushList> rent = database.getPushListDao().getByActivationId(10, true);
        assertEquals(1, rent.size());
        assertEquals(2, rent.get(0).pushId);
        assertNull(rent.get(0).phoneNumber);
        database.close();
    }

    private Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void welcomeSeen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeWindows", true).commit();
    }

    /** The stand-in's data (its version file and catalogue). */
    private Catalogue catalogue() throws ReflectiveOperationException {
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((State) state.get(session.server)).catalogue;
    }

    /** Room refuses queries on the main thread. */
    private static <T> T offMain(Callable<T> query) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(query).get();
        } finally {
            executor.shutdown();
        }
    }

    /** The activity the screen starts once its background work is done. */
    private static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void settle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
