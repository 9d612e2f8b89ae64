package ru.galrinia.smsactivate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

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

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import p.b.a.ViewIds;
import p.b.a.h.AppConfig;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.StandInSession;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.galrinia.smsactivate.activity.settingActivity.SettingsActivity;
import ru.galrinia.smsactivate.activity.settingActivity.SettingsFeedback;
import ru.galrinia.smsactivate.activity.settingActivity.SettingsTutorial;
import ru.galrinia.smsactivate.activity.settingActivity.updateActivity.UpdateActivity;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms;

/** Issue 6: the settings screen, its feedback and tutorial screens, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private StandInSession session;
    private SMSActivateMobileUser user;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        session = new StandInSession();
        user = session.signIn("settings@mail.example");
        // What SplashActivity copies from the stored credentials before the signed-in screens open
        AppConfig.apiKey = user.getApiKey();
        AppConfig.userSession = user.getSessionId();
        AppConfig.userName = user.getUserName();
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
        AppConfig.INSTANCE.clear();
        forgetOpenActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void numberShowsThenChangesAtTheService() throws Exception {
        storePhone("79991234567");
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(user.getApiKey());
        api.setForwardNumber(user.getUserName(), 79005551122L);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).create();
        SettingsActivity a = controller.get();
        EditText phone = a.findViewById(ViewIds.phone_settings);
        assertEquals("9991234567", phone.getText().toString());
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> phone.getText().toString().equals("9005551122"));
        assertEquals("79005551122", storedPhone());

        phone.setText("9001112233");
        a.findViewById(ViewIds.save_number_phone).performClick();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertEquals(a.getString(R.string.ok_number), ShadowToast.getTextOfLatestToast());
        assertEquals("79001112233", storedPhone());
        assertEquals(79001112233L, AppConfig.currentPhoneNumber);
        assertEquals(Long.valueOf(79001112233L), api.getForwardNumber(user.getUserName()));
    }

    @Test
    public void numberChecks() throws Exception {
        storePhone("79991234567");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText phone = a.findViewById(ViewIds.phone_settings);
        settle();

        phone.setText("999123");
        a.findViewById(ViewIds.save_number_phone).performClick();
        assertEquals(a.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        phone.setText("9991234567");
        a.findViewById(ViewIds.save_number_phone).performClick();
        assertEquals(a.getString(R.string.same_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Too long for the service: the change fails and nothing is stored
        phone.setText("999123456789");
        a.findViewById(ViewIds.save_number_phone).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(a.getString(R.string.number_change_error), ShadowToast.getTextOfLatestToast());
        assertEquals("79991234567", storedPhone());
    }

    @Test
    public void switchesAreStoredAndPushServiceFollows() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        ((CompoundButton) a.findViewById(ViewIds.switch_settings_auto_transition_number)).setChecked(true);
        ((CompoundButton) a.findViewById(ViewIds.switch_settings_auto_two_sms)).setChecked(true);
        assertTrue(settings.getBoolean("autoTransitionNumber", false));
        assertTrue(settings.getBoolean("autoTwoSms", false));

        CompoundButton push = a.findViewById(ViewIds.switch_stop_service_push);
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertFalse(settings.getBoolean("stopServicePush", true));
        assertEquals(new ComponentName(a, ServicePushSms.class), shadowOf(a).getNextStoppedService().getComponent());
        push.setChecked(true);
        assertTrue(settings.getBoolean("stopServicePush", false));
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(new ComponentName(a, ServicePushSms.class), started.getComponent());
        assertEquals(user.getApiKey(), started.getStringExtra("inputExtra"));

        // A new screen shows what was stored
        a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CompoundButton) a.findViewById(ViewIds.switch_settings_auto_transition_number)).isChecked());
        assertTrue(((CompoundButton) a.findViewById(ViewIds.switch_settings_auto_two_sms)).isChecked());
    }

    @Test
    public void themeButtonsStoreAndApplyTheTheme() throws Exception {
        forgetOpenActivities();
        int[] buttons = {ViewIds.system_theme_button, ViewIds.day_theme_button, ViewIds.night_theme_button};
        int[] names = {R.string.systemTheme, R.string.dayTheme, R.string.nightTheme};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
        for (int code : new int[]{2, 1, 0}) {
            SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            a.findViewById(buttons[code]).performClick();
            assertEquals(code, PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", -9));
            assertEquals(modes[code], AppCompatDelegate.getDefaultNightMode());
            assertEquals(a.getString(names[code]), ((TextView) a.findViewById(ViewIds.dark_theme_text)).getText().toString());
            // Reopened, the screen marks the stored theme
            a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertTrue(((RadioButton) a.findViewById(buttons[code])).isChecked());
            assertEquals(a.getString(names[code]), ((TextView) a.findViewById(ViewIds.dark_theme_text)).getText().toString());
        }
    }

    @Test
    public void rowsOpenTheirScreensAndBackReturnsToMain() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(ViewIds.tutorial_click).performClick();
        assertEquals(SettingsTutorial.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(ViewIds.feedback_click).performClick();
        assertEquals(SettingsFeedback.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(ViewIds.update_click).performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(ViewIds.button_settings_back).performClick();
        assertEquals(SMSActivate.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.onBackPressed();
        assertEquals(SMSActivate.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackRowsOpenMailAndTelegram() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ViewIds.feedback_click).performClick();
        SettingsFeedback a = Robolectric.buildActivity(SettingsFeedback.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        for (int row : new int[]{ViewIds.support_telegram, ViewIds.support_email}) {
            a.findViewById(row).performClick();
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals(Uri.fromParts("mailto", a.getString(R.string.feedback_email), null), mail.getData());
        }

        // Unresolvable intents throw, as on a device; the store is installed, Telegram is not
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installHandler("com.android.vending", new IntentFilter(Intent.ACTION_VIEW), "market");
        a.findViewById(ViewIds.support_tg).performClick();
        assertEquals(Uri.parse("market://details?id=org.telegram.messenger"), shadowOf(a).getNextStartedActivity().getData());
        installHandler("org.telegram.messenger", new IntentFilter(Intent.ACTION_VIEW), "https");
        a.findViewById(ViewIds.support_tg).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("org.telegram.messenger", chat.getPackage());
        assertEquals("t.me", chat.getData().getHost());

        a.findViewById(ViewIds.button_feedback_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tutorialRowsOpenTheirTopic() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ViewIds.tutorial_click).performClick();
        SettingsTutorial a = Robolectric.buildActivity(SettingsTutorial.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        int[] rows = {ViewIds.activation_click, ViewIds.rent_click, ViewIds.ot_click, ViewIds.forward_click, ViewIds.no_number_forward_click};
        int[] titles = {R.string.tutorial_activation_title, R.string.tutorial_rent_title, R.string.tutorial_ot_service_title,
                R.string.tutorial_forward_title, R.string.tutorial_no_number_forward_title};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            ShadowLooper.idleMainLooper();
            DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BottomFragmentDialogManual");
            assertEquals(a.getString(titles[i]), ((TextView) sheet.requireView().findViewById(R.id.manual_tutorial_title)).getText().toString());
            sheet.dismiss();
            ShadowLooper.idleMainLooper();
        }
        a.findViewById(ViewIds.button_tutorial_back).performClick();
        assertTrue(a.isFinishing());
    }

    private void installHandler(String packageName, IntentFilter filter, String scheme) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** A night-mode change recreates every activity AppCompat knows, also those earlier tests left open. */
    private static void forgetOpenActivities() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    private void storePhone(String phone) {
        context.getSharedPreferences("authorization", Context.MODE_PRIVATE).edit().putString("phone", phone).apply();
    }

    private String storedPhone() {
        return context.getSharedPreferences("authorization", Context.MODE_PRIVATE).getString("phone", "");
    }

    static void settle() throws InterruptedException {
        waitFor(() -> false, 20);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 400);
        assertTrue("condition not reached", done.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
