/*
 * Exercises the settings screens under Robolectric against a user signed in through
 * StandInSession. It covers the forwarding number (loaded, validated, saved and stored), the three
 * switches and the push-service start/stop they drive, the theme buttons, the feedback links and
 * the tutorial topics. signIn seeds AppConfig and the "authorization" preferences before each
 * test, and tearDown undoes them. The static helpers open, clickTo, follow, tapWord and waitFor
 * are shared with the other test classes. tapWord presses a button through the label drawn over it
 * rather than calling performClick.
 */
package ru.galrinia.smsactivate;

import static androidx.appcompat.app.AppCompatDelegate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.galrinia.smsactivate.R.id.*;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import java.util.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.shadows.*;
import p.b.a.h.AppConfig;
import ru.calvevel.*;
import ru.galrinia.smsactivate.activity.settingActivity.*;
import ru.galrinia.smsactivate.activity.smsActivateActivity.*;
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final StandInSession session = new StandInSession();
    private String key;
    private SharedPreferences settings, auth;

    @Before
    public void signIn() throws Exception {
        // Clears delegates left by earlier tests before this one creates its own activities.
        forgetActivities();
        var user = session.signIn("settings@mail.example");
        // key is kept for the switches test, which expects it as the push service's "inputExtra".
        key = AppConfig.apiKey = user.getApiKey();
        AppConfig.userName = user.getUserName();
        var c = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(c);
        auth = c.getSharedPreferences("authorization", 0);
        // The stored number starts with the country digit 7, and the screen is expected to show it
        // without that digit ("9991234567").
        auth.edit().putString("phone", "79991234567").apply();
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
        AppConfig.INSTANCE.clear();
        forgetActivities();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test // stored, then loaded; checks; a change
    public void number() throws Exception {
        var api = new SMSActivatePrivacyApi(key);
        // Puts a forwarding number on the server so the screen must replace the stored number with
        // it once resumed.
        api.setForwardNumber(AppConfig.userName, 79005551122L);
        var c = Robolectric.buildActivity(SettingsActivity.class).create();
        var a = c.get();
        EditText phone = a.findViewById(phone_settings);
        // Right after create, before any server reply, the field holds the stored phone minus its
        // leading 7.
        assertEquals("9991234567", phone.getText().toString());
        c.start().postCreate(null).resume().visible();
        waitFor(() -> phone.getText().toString().equals("9005551122"));
        // save returns the latest toast. A 6-digit number is invalid, and re-entering the current
        // number is refused with no dialog.
        assertEquals(a.getString(R.string.invalid_number), save(a, "900111"));
        assertEquals(a.getString(R.string.same_phone_number), save(a, "9005551122"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A 10-digit number shows the confirmation dialog. It is stored with a leading 7 in
        // AppConfig, on the server and in the "authorization" preferences.
        assertEquals(a.getString(R.string.ok_number), save(a, "9001112233"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(79001112233L, AppConfig.currentPhoneNumber);
        assertEquals(Long.valueOf(79001112233L), api.getForwardNumber(AppConfig.userName));
        // A 12-digit number gives the change-error toast, and the stored phone keeps the last good
        // value.
        assertEquals(a.getString(R.string.number_change_error), save(a, "900111223344"));
        assertEquals("79001112233", auth.getString("phone", ""));
    }

    @Test // stored; push stops/starts the service
    public void switches() {
        var a = open(SettingsActivity.class);
        clickTo(a, switch_settings_auto_transition_number);
        clickTo(a, switch_settings_auto_two_sms);
        clickTo(a, switch_stop_service_push);
        // Comparing the whole map also proves no other default preference is written. One click
        // turns stopServicePush to false and stops ServicePushSms.
        assertEquals(Map.of("autoTransitionNumber", true, "autoTwoSms", true, "stopServicePush", false), settings.getAll());
        var push = new ComponentName(a, ServicePushSms.class);
        assertEquals(push, shadowOf(a).getNextStoppedService().getComponent());
        clickTo(a, switch_stop_service_push);
        // The second click restarts the service with the user's key in "inputExtra", the same
        // extra ServicePushSmsTest starts it with.
        var started = shadowOf(a).getNextStartedService();
        assertEquals(push, started.getComponent());
        assertEquals(key, started.getStringExtra("inputExtra"));
    }

    @Test // store, apply, and mark on reopening
    public void themes() {
        int[] buttons = {system_theme_button, day_theme_button, night_theme_button};
        int[] modes = {MODE_NIGHT_FOLLOW_SYSTEM, MODE_NIGHT_NO, MODE_NIGHT_YES};
        // code indexes both arrays; for example 2 picks night_theme_button and MODE_NIGHT_YES. The
        // default -9 makes a missing "theme" key fail instead of matching.
        for (int code : new int[]{2, 1, 0}) {
            clickTo(open(SettingsActivity.class), buttons[code]);
            assertEquals(code, settings.getInt("theme", -9));
            assertEquals(modes[code], getDefaultNightMode());
            // A freshly opened screen must check the button matching the stored theme.
            assertTrue(((Checkable) open(SettingsActivity.class).findViewById(buttons[code])).isChecked());
        }
    }

    @Test // mail, Telegram or its store page, back
    public void feedback() {
        var a = follow(open(SettingsActivity.class), feedback_click, SettingsFeedback.class);
        for (int row : new int[]{support_telegram, support_email}) {
            // Each support row starts a wrapper intent holding the mailto intent under
            // EXTRA_INTENT, the shape Intent.createChooser produces.
            Intent mail = clickTo(a, row).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.fromParts("mailto", a.getString(R.string.feedback_email), null), mail.getData());
        }
        // Without activity checking, the Telegram intent is recorded as started, addressed to the
        // messenger package and a t.me link.
        var chat = clickTo(a, support_tg);
        assertEquals("org.telegram.messenger", chat.getPackage());
        assertEquals("t.me", chat.getData().getHost());
        // With activity checks on, the Telegram intent no longer resolves. Once the store page has
        // a ResolveInfo, the second click falls back to that market link.
        shadowOf(a.getApplication()).checkActivities(true);
        var store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger"));
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(store, new android.content.pm.ResolveInfo());
        assertEquals(store.getData(), clickTo(a, support_tg).getData());
        tapWord(a.findViewById(button_feedback_back), "Back");
        assertTrue(a.isFinishing());
    }

    @Test // rows open their topics; backs
    public void tutorial() {
        var s = open(SettingsActivity.class);
        var a = follow(s, tutorial_click, SettingsTutorial.class);
        int[] rows = {activation_click, rent_click, ot_click, forward_click, no_number_forward_click};
        String[] titles = {"Activation", "Rent", "Other service", "Forwarding", "No number for forwarding"};
        for (int i = 0; i < rows.length; i++) {
            clickTo(a, rows[i]);
            // Lets the bottom sheet's fragment attach so requireView does not throw.
            ShadowLooper.idleMainLooper();
            TextView title = a.manualTutorialSheet.requireView().findViewById(R.id.manual_tutorial_title);
            assertEquals(titles[i], title.getText().toString());
        }
        tapWord(a.findViewById(button_tutorial_back), "Back");
        assertTrue(a.isFinishing());
        tapWord(s.findViewById(button_settings_back), "Back");
        // Back on the settings screen starts SMSActivate and finishes the screen.
        assertEquals(new ComponentName(a, SMSActivate.class), shadowOf(s).getNextStartedActivity().getComponent());
        assertTrue(s.isFinishing());
    }

    /**
     * Types the number and taps Save. It then waits until the latest dialog, if any, has closed
     * and returns the latest toast.
     */
    private static String save(Activity a, String number) throws Exception {
        ((EditText) a.findViewById(phone_settings)).setText(number);
        tapWord(a.findViewById(save_number_phone), "Save");
        var loading = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> loading == null || !loading.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    // else night-mode changes recreate other tests' activities
    private static void forgetActivities() throws Exception {
        // Reaches a private static field of AppCompatDelegate by reflection; if the library
        // renames it, setup fails with NoSuchFieldException.
        var f = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        f.setAccessible(true);
        ((Collection<?>) f.get(null)).clear();
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(type).setup().get();
    }

    static Intent clickTo(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns and consumes the next started intent, or null if the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A finger's tap on the word over a button (the TextView after it in its frame), which is to reach the button. */
    static void tapWord(View button, String word) {
        ShadowLooper.idleMainLooper(); // laid out
        // The label is taken as the second child of the button's parent; the assertion below fails
        // if the layout order changes.
        var label = (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
        assertEquals(word, label.getText().toString());
        int[] at = new int[2];
        label.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share time t, so no long press is seen. Dispatching from the root view
            // lets normal hit-testing choose the receiver, so the button is clicked only if the
            // touch passes through the label to it.
            button.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + label.getWidth() / 2f, at[1] + label.getHeight() / 2f, 0));
        }
        // View runs its click from a message posted on ACTION_UP, so the main looper is idled
        // again for the click to happen.
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T follow(Activity a, int row, Class<T> type) {
        var next = clickTo(a, row);
        assertEquals(new ComponentName(a, type), next.getComponent());
        // Builds the next screen with the very intent the click produced, so its extras reach the
        // new activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times 25 ms, about 10 s, idling the main looper each round so background
        // results posted to it are delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
