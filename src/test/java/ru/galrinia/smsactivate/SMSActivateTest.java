package ru.galrinia.smsactivate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.client.core.ui.main.dialogs.ActivationSmsFragment;
import app.client.core.ui.main.dialogs.DrawerMenuFragment;
import app.client.core.ui.main.dialogs.SettingsActivationFragment;
import app.client.core.ui.main.dialogs.SmsHistoryFragment;
import app.client.core.ui.main.dialogs.SortListServiceFragment;
import app.client.core.ui.main.dialogs.favorites.FavoritesFragment;
import app.client.core.ui.main.dialogs.update.NewInUpdateFragment;
import app.client.core.ui.main.tabs.activation.ActivationFragment;
import app.client.core.ui.main.tabs.rent.RentFragment;
import p.b.a.b.e.u0.p0.ManualTutorialFragment;
import p.b.a.h.AppConfig;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.StandInSession;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.api_activation.SMSActivateActivation;
import ru.calvevel.response.api_activation.SMSActivateGetHistoryActivation;
import ru.calvevel.response.api_rent.extra.SMSActivateRentActivation;
import ru.galrinia.smsactivate.activity.addMoneyActivity.AddMoneyActivity;
import ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling.GooglePlayBillingActivity;
import ru.galrinia.smsactivate.activity.historyActivity.activationHistory.HistoryActivationActivity;
import ru.galrinia.smsactivate.activity.historyActivity.rentHistory.HistoryRentActivity;
import ru.galrinia.smsactivate.activity.settingActivity.SettingsActivity;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.activity.splashActivity.SplashActivity;

/** Issue 5: the main screen, from the app's start with a signed-in user, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SMSActivateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInSession session;
    private SMSActivateMobileUser user;
    private SMSActivatePrivacyApi api;
    private SMSActivateActivation activation;
    private SMSActivateRentActivation rent;
    private ActivityController<SMSActivate> controller;

    @Before
    public void signInAndBuy() throws Exception {
        session = new StandInSession();
        user = session.signIn("main@mail.example");
        api = new SMSActivatePrivacyApi(user.getApiKey());
        activation = api.getNumber(3, "tg", false, null, null);
        rent = api.getRentNumber(3, "vk", null, 4, null);
        session.sendSms(activation.getPhone(), "Telegram code 12345");
        session.sendSms(rent.getNumber(), "VK code 777");
        AppLauncher.storeCredentials(app, user);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeWindows", true).apply();
    }

    @After
    public void tearDown() {
        session.stop();
        AppConfig.INSTANCE.clear();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void startLoadsTheAccountAndListsBothTabs() throws Exception {
        SMSActivate a = start(null);
        assertEquals(user.getUserId(), AppConfig.accountId);
        assertEquals(String.valueOf(user.getUserId()), app.getSharedPreferences("authorization", 0).getString("userID", ""));
        assertEquals(balance(), keptBalance());
        String activationText = text(fragment(a, ActivationFragment.class), R.id.text_activation_item);
        assertTrue(activationText, activationText.contains("+" + activation.getPhone()) && activationText.contains("Telegram code 12345"));
        assertTabShown(a, ActivationFragment.class, RentFragment.class);

        a.findViewById(R.id.navigation_rent).performClick();
        assertTabShown(a, RentFragment.class, ActivationFragment.class);
        TextView rentItem = (TextView) ((LinearLayout) fragment(a, RentFragment.class).getView().findViewById(R.id.list_rent)).getChildAt(0);
        assertTrue(rentItem.getText().toString().contains("+" + rent.getNumber()));
        a.findViewById(R.id.navigation_activation).performClick();
        assertTabShown(a, ActivationFragment.class, RentFragment.class);

        // The balance refreshes (every 30 s) after a purchase
        api.getNumber(3, "wa", false, null, null);
        waitFor(() -> balance().equals(keptBalance()), 40);
    }

    @Test
    public void numbersOpenTheirSheetsNoteAndNumberDialogs() throws Exception {
        app.getSharedPreferences("authorization", 0).edit().putString("phone", "79991234567").apply();
        SMSActivate a = start(null);
        View tab = fragment(a, ActivationFragment.class).getView();

        tab.findViewById(R.id.button_activation_sms).performClick();
        waitFor(() -> fragment(a, ActivationSmsFragment.class) != null
                && text(fragment(a, ActivationSmsFragment.class), R.id.sms_list_text).contains("Telegram code 12345"), 10);
        fragment(a, ActivationSmsFragment.class).getView().findViewById(R.id.button_sms_list_close).performClick();
        waitFor(() -> fragment(a, ActivationSmsFragment.class) == null, 5);

        tab.findViewById(R.id.button_activation_note).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        note.findViewById(R.id.button_save_marker).performClick();
        assertEquals(a.getString(R.string.toast_not_add_note), ShadowToast.getTextOfLatestToast());
        assertTrue(note.isShowing());
        ((EditText) note.findViewById(R.id.edit_text_add_marker)).setText("for work");
        note.findViewById(R.id.block_color_marker_3).performClick();
        note.findViewById(R.id.button_save_marker).performClick();
        assertEquals(a.getString(R.string.toast_add_note), ShadowToast.getTextOfLatestToast());
        assertFalse(note.isShowing());
        waitFor(() -> "for work".equals(history().getNote()), 10);
        assertEquals(MarkerTypeColor.RED.getId(), history().getMarkerType());

        tab.findViewById(R.id.button_activation_number).performClick();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        EditText phone = change.findViewById(R.id.phone_settings);
        for (String[] wrong : new String[][]{{"900111", "invalid_number"}, {"9991234567", "same_phone_number"}}) {
            phone.setText(wrong[0]);
            change.findViewById(R.id.button_number_change_enter).performClick();
            assertEquals(a.getString(a.getResources().getIdentifier(wrong[1], "string", a.getPackageName())), ShadowToast.getTextOfLatestToast());
            assertTrue(change.isShowing());
        }
        phone.setText("9001112233");
        change.findViewById(R.id.button_number_change_enter).performClick();
        assertFalse(change.isShowing());
        waitFor(() -> Long.valueOf(79001112233L).equals(api.getListOfCurrentActivations().getActivations().get(0).getForwardNumber()), 10);

        tab.findViewById(R.id.button_activation_settings).performClick();
        waitFor(() -> fragment(a, SettingsActivationFragment.class) != null, 5);

        a.findViewById(R.id.navigation_rent).performClick();
        settle();
        ((LinearLayout) fragment(a, RentFragment.class).getView().findViewById(R.id.list_rent)).getChildAt(0).performClick();
        waitFor(() -> fragment(a, SmsHistoryFragment.class) != null
                && text(fragment(a, SmsHistoryFragment.class), R.id.sms_list_text).contains("VK code 777"), 10);
    }

    @Test
    public void eventsOpenAndCloseTheirDialogsOnce() throws Exception {
        SMSActivate a = start(null);
        View tab = fragment(a, ActivationFragment.class).getView();

        // "What's new" shows at the first start only, until its button is pressed
        assertTrue(fragment(a, NewInUpdateFragment.class).isAdded());
        fragment(a, NewInUpdateFragment.class).getView().findViewById(R.id.button_new_in_update_ok).performClick();
        settle();
        assertNull(fragment(a, NewInUpdateFragment.class));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IsUpdateShow2.0", false));

        tab.findViewById(R.id.button_activation_favorites).performClick();
        settle();
        assertTrue(fragment(a, FavoritesFragment.class).requireArguments().getBoolean("is_private"));
        assertEquals(Integer.valueOf(3), a.smsActivateViewModel.favoritesState.getValue());
        a.smsActivateViewModel.favoritesState.setValue(0);
        settle();
        assertNull(fragment(a, FavoritesFragment.class));

        tab.findViewById(R.id.button_activation_sort).performClick();
        settle();
        assertEquals(1, fragment(a, SortListServiceFragment.class).requireArguments().getInt("original_fragment"));
        fragment(a, SortListServiceFragment.class).getView().findViewById(R.id.button_sort_name).performClick();
        settle();
        assertNull(fragment(a, SortListServiceFragment.class));

        tab.findViewById(R.id.button_activation_manual).performClick();
        settle();
        assertTrue(fragment(a, ManualTutorialFragment.class).isAdded());
        a.smsActivateViewModel.manualStep.setValue(null);
        settle();
        assertNull(fragment(a, ManualTutorialFragment.class));

        a.smsActivateViewModel.updateApp.setValue(true);
        assertTrue(a.alertDialogUpdateApp.isShowing());
        a.smsActivateViewModel.updateApp.setValue(false);
        assertFalse(a.alertDialogUpdateApp.isShowing());

        a.smsActivateViewModel.errorDialog.setValue(0);
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(oops.isShowing());
        assertNull(a.smsActivateViewModel.errorDialog.getValue());
        oops.findViewById(R.id.ok_button).performClick();
        assertFalse(oops.isShowing());

        a.smsActivateViewModel.showLoading.setValue(true);
        assertTrue(a.mAlertDialog.isShowing());
        a.smsActivateViewModel.showLoading.setValue(false);
        assertFalse(a.mAlertDialog.isShowing());

        SMSActivate again = start(null);
        assertNull(fragment(again, NewInUpdateFragment.class));
    }

    @Test
    public void drawerMenuTogglesAndOpensItsScreens() throws Exception {
        SMSActivate a = start(null);
        Class<?>[] screens = {SettingsActivity.class, HistoryActivationActivity.class, HistoryRentActivity.class,
                AddMoneyActivity.class, GooglePlayBillingActivity.class};
        int[] items = {R.id.menu_settings, R.id.menu_history_activation, R.id.menu_history_rent, R.id.menu_add_money, R.id.menu_google_play};
        a.openDrawerMenu();
        settle();
        assertTrue(fragment(a, DrawerMenuFragment.class).isAdded());
        a.openDrawerMenu();
        settle();
        assertNull(fragment(a, DrawerMenuFragment.class));
        for (int i = 0; i < items.length; i++) {
            fragment(a, ActivationFragment.class).getView().findViewById(R.id.button_activation_menu).performClick();
            settle();
            fragment(a, DrawerMenuFragment.class).getView().findViewById(items[i]).performClick();
            settle();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertNull(fragment(a, DrawerMenuFragment.class));
        }
    }

    @Test
    public void badKeyLogsOutToTheNoAuthScreen() throws Exception {
        app.getSharedPreferences("authorization", 0).edit().putString("apiKey", "not-a-key").apply();
        controller = Robolectric.buildActivity(SMSActivate.class, splashTo()).setup();
        SMSActivate a = controller.get();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("badKey", false));
        assertTrue(a.isFinishing());
        assertEquals("", AppConfig.apiKey);
        assertFalse(app.getSharedPreferences("authorization", 0).contains("apiKey"));
    }

    @Test
    public void notificationIntentSelectsItsTabAndRefreshesItOnce() throws Exception {
        Intent fromPush = splashTo().putExtra("Rent", "re");
        SMSActivate a = start(fromPush);
        assertTabShown(a, RentFragment.class, ActivationFragment.class);
        assertEquals(1, AppConfig.storedValue);
        assertEquals("", a.getIntent().getStringExtra("Rent"));

        // Back from the background, the handled intent does not select its tab again
        a.findViewById(R.id.navigation_activation).performClick();
        controller.pause().stop().restart().start().resume();
        settle();
        assertTabShown(a, ActivationFragment.class, RentFragment.class);

        // Bought while the screen is open: the tab the notification opens lists it
        SMSActivateRentActivation newRent = api.getRentNumber(3, "wa", null, 4, null);
        SMSActivateActivation newActivation = api.getNumber(3, "vk", false, null, null);
        controller.newIntent(new Intent(a, SMSActivate.class).putExtra("Rent", "re"));
        waitFor(() -> listed(a, RentFragment.class, R.id.list_rent).contains("+" + newRent.getNumber()), 10);
        assertTabShown(a, RentFragment.class, ActivationFragment.class);
        controller.newIntent(new Intent(a, SMSActivate.class).putExtra("Activation", "ac"));
        waitFor(() -> listed(a, ActivationFragment.class, R.id.list_activation).contains("+" + newActivation.getPhone()), 10);
        assertTabShown(a, ActivationFragment.class, RentFragment.class);
        assertEquals(0, AppConfig.storedValue);
    }

    @Test
    public void pushServiceRunsOnlyWhileTheScreenIsHidden() throws Exception {
        SMSActivate a = start(null);
        assertEquals(ServicePushSms.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Hidden with numbers waiting for SMS: the service watches them with the user's key
        controller.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServicePushSms.class.getName(), started.getComponent().getClassName());
        assertEquals(user.getApiKey(), started.getStringExtra("inputExtra"));
        controller.restart().start().resume();
        assertEquals(ServicePushSms.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Push switched off in the settings: nothing starts
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stopServicePush", false).apply();
        controller.pause().stop();
        assertNull(shadowOf(app).getNextStartedService());
        controller.restart().start().resume();
        shadowOf(app).getNextStoppedService();

        // No number waiting: the service is not needed and stops
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stopServicePush", true).apply();
        a.smsActivateViewModel.activations.setValue(java.util.Collections.emptyList());
        a.smsActivateViewModel.rents.setValue(java.util.Collections.emptyList());
        controller.pause().stop();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(ServicePushSms.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The app's start: the splash screen, with the stored sign-in, opens the main screen. */
    private Intent splashTo() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 15);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SMSActivate.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private SMSActivate start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(SMSActivate.class, intent == null ? splashTo() : intent).setup();
        SMSActivate a = controller.get();
        waitFor(() -> !a.mAlertDialog.isShowing() && !listed(a, ActivationFragment.class, R.id.list_activation).isEmpty(), 15);
        return a;
    }

    private String balance() {
        try {
            return api.getBalanceAndCashBackV2().getBalance().toEngineeringString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** AppConfig keeps the balance in a field no screen reads back. */
    private static String keptBalance() {
        try {
            java.lang.reflect.Field field = AppConfig.class.getDeclaredField("balance");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private SMSActivateGetHistoryActivation.Entry history() {
        for (SMSActivateGetHistoryActivation.Entry entry : api.getActivationHistory(user, 0).getHistory()) {
            if (entry.getId() == activation.getId()) return entry;
        }
        throw new AssertionError("no history of " + activation.getId());
    }

    private static void assertTabShown(SMSActivate a, Class<? extends Fragment> shown, Class<? extends Fragment> hidden) {
        settle();
        assertFalse(fragment(a, shown).isHidden());
        assertTrue(fragment(a, hidden).isHidden());
        int item = shown == RentFragment.class ? R.id.navigation_rent : R.id.navigation_activation;
        assertEquals(item, ((BottomNavigationView) a.findViewById(R.id.smsActivateBottomNavigation)).getSelectedItemId());
    }

    private static String listed(SMSActivate a, Class<? extends Fragment> tab, int list) {
        StringBuilder texts = new StringBuilder();
        Fragment f = fragment(a, tab);
        if (f == null || f.getView() == null) return "";
        LinearLayout items = f.getView().findViewById(list);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            texts.append(item instanceof TextView ? ((TextView) item).getText() : ((TextView) item.findViewById(R.id.text_activation_item)).getText()).append('\n');
        }
        return texts.toString();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(SMSActivate a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
