package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.galrinia.smsactivate.R.id.*;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import app.client.core.ui.main.SMSActivateViewModel;
import app.client.core.ui.main.dialogs.*;
import app.client.core.ui.main.tabs.activation.ActivationFragment;
import app.client.core.ui.main.tabs.rent.RentFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import p.b.a.h.AppConfig;
import ru.calvevel.*;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;

/** Issue 5: the main screen from the app's start, signed in, on numbers bought at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SMSActivateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInSession session = new StandInSession();
    private final List<ActivityController<SMSActivate>> started = new ArrayList<>();
    private SMSActivateMobileUser user;
    private SMSActivatePrivacyApi api;
    private long phone, rentPhone;

    @Before
    public void signInAndBuy() throws Exception {
        user = session.signIn("main@mail.example");
        api = new SMSActivatePrivacyApi(user.getApiKey());
        phone = api.getNumber(6, "tg", false, null, null).getPhone();
        rentPhone = api.getRentNumber(6, "vk", null, 4, null).getNumber();
        session.sendSms(phone, "Code 12345");
        session.sendSms(rentPhone, "Code 777");
        AppLauncher.storeCredentials(app, user);
        prefs("authorization").edit().putString("phone", "79991234567").apply();
        prefs(app.getPackageName() + "_preferences").edit().putBoolean("welcomeWindows", true).apply();
    }

    @After
    public void tearDown() {
        for (ActivityController<SMSActivate> c : started) c.pause().stop().destroy();
        session.stop();
        AppConfig.INSTANCE.clear();
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void startLoadsAccountListsBothTabsAndRefreshesBalance() throws Exception {
        SMSActivate a = start(null);
        assertEquals(user.getUserId(), AppConfig.accountId);
        assertEquals("" + user.getUserId(), prefs("authorization").getString("userID", ""));
        java.lang.reflect.Field kept = AppConfig.class.getDeclaredField("balance");
        kept.setAccessible(true);
        assertEquals(balance(), kept.get(null));
        assertTrue(listed(a, false).contains("Telegram, Indonesia\n+" + phone + "\nCode 12345"));
        assertTab(a, navigation_rent);
        assertTrue(listed(a, true).contains("VKontakte\n+" + rentPhone));
        assertTab(a, navigation_activation);
        api.getNumber(6, "ok", false, null, null);
        waitFor(() -> balance().equals(kept.get(null)), 40);
    }

    @Test
    public void numbersOpenTheirSmsSettingsNoteAndNumberDialogs() throws Exception {
        SMSActivate a = start(null);
        Fragment tab = frag(a, ActivationFragment.class);
        click(tab, button_activation_sms);
        waitFor(() -> text(frag(a, ActivationSmsFragment.class)).contains("12345"), 10);
        click(frag(a, ActivationSmsFragment.class), button_sms_list_close);
        assertNull(frag(a, ActivationSmsFragment.class));

        click(tab, button_activation_note);
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(a.smsActivateViewModel.addMarker.getValue());
        click(d, button_save_marker);
        assertToast(a, R.string.toast_not_add_note, d);
        ((EditText) d.findViewById(edit_text_add_marker)).setText("Work");
        click(d, block_color_marker_3);
        click(d, button_save_marker);
        assertToast(a, R.string.toast_add_note, null);
        waitFor(() -> api.getActivationHistory(user, 0).getHistory().get(0).getNote().equals("Work")
                && api.getActivationHistory(user, 0).getHistory().get(0).getMarkerType() == 3, 10);

        click(tab, button_activation_number);
        d = ShadowAlertDialog.getLatestAlertDialog();
        int[] toasts = {R.string.invalid_number, R.string.same_phone_number, 0};
        String[] numbers = {"900111", "9991234567", "9001112233"};
        for (int i = 0; i < 3; i++) {
            ((EditText) d.findViewById(phone_settings)).setText(numbers[i]);
            click(d, button_number_change_enter);
            assertToast(a, toasts[i], toasts[i] == 0 ? null : d);
        }
        waitFor(() -> api.getListOfCurrentActivations().getActivations().get(0).getForwardNumber() == 79001112233L, 10);

        click(tab, button_activation_settings);
        assertTrue(frag(a, SettingsActivationFragment.class).isAdded());
        assertNull(a.smsActivateViewModel.settingsActivation.getValue());
        assertTab(a, navigation_rent);
        ((ViewGroup) frag(a, RentFragment.class).getView().findViewById(list_rent)).getChildAt(0).performClick();
        waitFor(() -> text(frag(a, SmsHistoryFragment.class)).contains("777"), 10);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventsOpenAndCloseSheetsMenuAndDialogsOnce() throws Exception {
        SMSActivate a = start(null);
        SMSActivateViewModel vm = a.smsActivateViewModel;
        Fragment tab = frag(a, ActivationFragment.class);
        click(frag(a, app.client.core.ui.main.dialogs.update.NewInUpdateFragment.class), button_new_in_update_ok);
        assertEquals(1, a.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals(2, start(null).getSupportFragmentManager().getFragments().size());

        Object[][] sheets = {{button_activation_favorites, vm.favoritesState, 0}, {button_activation_sort, vm.sortList, 1},
                {button_activation_manual, vm.manualStep, null}, {button_activation_menu, null, null}};
        for (Object[] s : sheets) {
            click(tab, (int) s[0]);
            assertEquals(3, a.getSupportFragmentManager().getFragments().size());
            if (s[1] == null) a.openDrawerMenu(); else ((MutableLiveData<Object>) s[1]).setValue(s[2]);
            idle();
            assertEquals(2, a.getSupportFragmentManager().getFragments().size());
        }
        assertEquals(3, (int) vm.favoritesState.getValue());

        vm.errorDialog.setValue(0);
        assertNull(vm.errorDialog.getValue());
        Dialog oops = ShadowAlertDialog.getLatestAlertDialog();
        click(oops, ok_button);
        assertFalse(oops.isShowing());
        vm.updateApp.setValue(true);
        vm.showLoading.setValue(true);
        assertTrue(a.alertDialogUpdateApp.isShowing() && a.mAlertDialog.isShowing());
        vm.updateApp.setValue(false);
        vm.showLoading.setValue(false);
        assertFalse(a.alertDialogUpdateApp.isShowing() || a.mAlertDialog.isShowing());

        int[] items = {menu_settings, menu_history_activation, menu_history_rent, menu_add_money, menu_google_play};
        String[] screens = {"SettingsActivity", "HistoryActivationActivity", "HistoryRentActivity", "AddMoneyActivity", "GooglePlayBillingActivity"};
        for (int i = 0; i < 5; i++) {
            a.openDrawerMenu();
            idle();
            click(frag(a, DrawerMenuFragment.class), items[i]);
            assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i]));
            assertNull(frag(a, DrawerMenuFragment.class));
        }
    }

    @Test
    public void badKeyLogsOutToTheNoAuthScreen() throws Exception {
        prefs("authorization").edit().putString("apiKey", "bad").apply();
        SMSActivate a = Robolectric.buildActivity(SMSActivate.class, splash()).setup().get();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith(".SMSActivateNoAuthActivity"));
        assertTrue(next.getBooleanExtra("badKey", false) && a.isFinishing());
        assertFalse(AppConfig.apiKey.length() > 0 || prefs("authorization").contains("apiKey"));
    }

    @Test
    public void notificationIntentSelectsItsTabAndRefreshesItOnce() throws Exception {
        SMSActivate a = start(splash().putExtra("Rent", "re"));
        ActivityController<SMSActivate> c = started.get(0);
        assertEquals(navigation_rent, selected(a));
        assertEquals(1, AppConfig.storedValue);
        assertEquals("", a.getIntent().getStringExtra("Rent"));
        assertTab(a, navigation_activation);
        c.pause().stop().restart().resume();
        assertEquals(navigation_activation, selected(a));

        long newRent = api.getRentNumber(6, "wa", null, 4, null).getNumber();
        long newPhone = api.getNumber(6, "vk", false, null, null).getPhone();
        c.newIntent(new Intent(a, SMSActivate.class).putExtra("Rent", "re"));
        waitFor(() -> listed(a, true).contains("+" + newRent), 10);
        c.newIntent(new Intent(a, SMSActivate.class).putExtra("Activation", "ac"));
        waitFor(() -> listed(a, false).contains("+" + newPhone), 10);
        assertEquals(navigation_activation, selected(a));
        assertEquals(0, AppConfig.storedValue);
    }

    @Test
    public void pushServiceRunsOnlyWhileTheScreenIsHiddenWithNumbersWaiting() throws Exception {
        SMSActivate a = start(null);
        ActivityController<SMSActivate> c = started.get(0);
        for (int i = 0; i < 3; i++) {
            assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith(".ServicePushSms"));
            prefs(app.getPackageName() + "_preferences").edit().putBoolean("stopServicePush", i != 1).apply();
            if (i == 2) a.smsActivateViewModel.activations.setValue(Collections.emptyList());
            if (i == 2) a.smsActivateViewModel.rents.setValue(Collections.emptyList());
            c.pause().stop();
            Intent s = shadowOf(app).getNextStartedService();
            assertEquals(i == 0 ? user.getApiKey() : null, s == null ? null : s.getStringExtra("inputExtra"));
            assertEquals(i == 2, shadowOf(app).getNextStoppedService() != null);
            c.restart().resume();
        }
    }

    private android.content.SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private Intent splash() throws Exception {
        Activity splash = Robolectric.buildActivity(ru.galrinia.smsactivate.activity.splashActivity.SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 15);
        return shadowOf(splash).getNextStartedActivity();
    }

    private SMSActivate start(Intent intent) throws Exception {
        ActivityController<SMSActivate> c = Robolectric.buildActivity(SMSActivate.class, intent == null ? splash() : intent).setup();
        started.add(c);
        waitFor(() -> !c.get().mAlertDialog.isShowing() && !listed(c.get(), false).isEmpty(), 15);
        return c.get();
    }

    private String balance() throws Exception {
        return api.getBalanceAndCashBackV2().getBalance().toEngineeringString();
    }

    private static void assertToast(SMSActivate a, int text, Dialog open) {
        assertEquals(text == 0 ? null : a.getString(text), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        if (open != null) assertTrue(open.isShowing());
        assertTrue(open != null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static int selected(SMSActivate a) {
        return ((BottomNavigationView) a.findViewById(smsActivateBottomNavigation)).getSelectedItemId();
    }

    private static void assertTab(SMSActivate a, int item) {
        click(a, item);
        assertEquals(item, selected(a));
        assertEquals(item == navigation_rent, frag(a, ActivationFragment.class).isHidden());
        assertEquals(item != navigation_rent, frag(a, RentFragment.class).isHidden());
    }

    private static String listed(SMSActivate a, boolean rents) {
        StringBuilder texts = new StringBuilder();
        Fragment tab = frag(a, rents ? RentFragment.class : ActivationFragment.class);
        ViewGroup list = tab == null || tab.getView() == null ? null : tab.getView().findViewById(rents ? list_rent : list_activation);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View item = rents ? list.getChildAt(i) : list.getChildAt(i).findViewById(text_activation_item);
            texts.append(((TextView) item).getText()).append('\n');
        }
        return texts.toString();
    }

    private static String text(Fragment f) {
        return f == null ? "" : ((TextView) f.getView().findViewById(sms_list_text)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T frag(SMSActivate a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        return null;
    }

    private static void click(Object o, int id) {
        View root = o instanceof Fragment ? ((Fragment) o).getView() : o instanceof Dialog ? ((Dialog) o).getWindow().getDecorView()
                : ((Activity) o).getWindow().getDecorView();
        root.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void waitFor(Callable<Boolean> done, int seconds) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
