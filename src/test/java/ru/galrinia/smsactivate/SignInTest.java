/*
 * Walks the guest path into sign-in under Robolectric, with codes mailed by StandInSession. The
 * path runs from the splash screen to the no-auth activity, its rent and service tabs and drawer,
 * through the e-mail dialog to EnterPasswordActivity, and on to SMSActivate once the mailed code
 * is entered. Activities are chained through next() and open(): each started intent is consumed
 * and the activity it names is built with it. This keeps the test following the app's own
 * navigation. waitFor and idle advance the main looper between steps, and toast() clears the last
 * toast so each check sees a fresh one.
 */
package ru.galrinia.smsactivate;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.*;
import app.core.main.ui.noauth.SmsActivateNoAuthViewModel;
import app.core.main.ui.noauth.fragments.activation.services.SelectServicesFragment;
import app.sms.activate.model.repository.AppDatabaseHolder;
import ru.calvevel.StandInSession;
import ru.galrinia.smsactivate.activity.authorizationActivity.authorization.AuthorizationActivity;
import ru.galrinia.smsactivate.activity.authorizationActivity.enterPassword.EnterPasswordActivity;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.activity.splashActivity.SplashActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    static final String EMAIL = "guest@mail.example";
    final StandInSession session = new StandInSession();
    final Application app = RuntimeEnvironment.getApplication();

    @Before // lifecycle 2.2 keeps the first test's Application
    public void newViewModelFactory() throws Exception {
        // Nulling the private static cache makes getInstance build a factory for this test's
        // Application.
        field(ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
    }

    @After
    public void stop() {
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test // tabs: stored catalogue, sign-in dialog, drawer; drawer e-mail
    public void guestTabs() throws Exception {
        // start() marks the welcome pages as seen, so the splash goes straight to the no-auth
        // activity.
        var noAuth = start();
        tab(noAuth, R.id.navigation_rent_no_auth, R.id.list_countries_rent_no_auth, R.id.button_menu_rent_no_auth,
                () -> AppDatabaseHolder.getDatabase(app).getCountryDao().getAll().stream().map(c -> c.nameEn).toList());
        tab(noAuth, R.id.navigation_sms_no_auth, R.id.list_services_no_auth, R.id.button_menu_services_no_auth,
                () -> AppDatabaseHolder.getDatabase(app).getServiceDao().getAll().stream().map(s -> s.nameServiceEn).toList());
        // Submitting the e-mail in the drawer must open code entry, which codeEntryFor checks.
        submitInDrawer(noAuth);
        codeEntryFor(noAuth);
    }

    @Test // dialog e-mail, back, e-mail link, short/wrong code, countdown, resend, stored user
    public void theMailedCodeSignsIn() throws Exception {
        var noAuth = start();
        ((ListView) noAuth.findViewById(R.id.list_services_no_auth)).performItemClick(null, 0, 0);
        var dialog = ShadowDialog.getLatestDialog();
        // An empty or malformed address gives the hint toast and stays on the dialog; only EMAIL
        // moves on.
        for (var email : List.of("", "not an e-mail", EMAIL)) {
            ((TextView) dialog.findViewById(R.id.mail_authorization_edit)).setText(email);
            dialog.findViewById(R.id.button_enter_authorization).performClick();
            if (!email.equals(EMAIL)) assertEquals(app.getString(R.string.incorrectAuthorizationHint), toast());
        }
        var enter = open(codeEntryFor(noAuth));
        // Only one code-entry screen may be started for the accepted address.
        assertNull(shadowOf(noAuth).peekNextStartedActivity());
        enter.onBackPressed();
        noAuth = open(next(enter));
        // Back from code entry returns to the no-auth screen, which shows the "already have a
        // code" link because temporaryEmail is still stored.
        assertEquals(View.VISIBLE, noAuth.findViewById(R.id.there_already_code).getVisibility());
        noAuth.findViewById(R.id.there_already_code).performClick();
        enter = open(codeEntryFor(noAuth));
        var code = session.mailedCode(EMAIL);
        // Two wrong codes are tried: the mailed code without its first digit, and with that digit
        // swapped. For example "482913" gives "82913" and "082913".
        for (var wrong : List.of(code.substring(1), (code.charAt(0) == '0' ? "1" : "0") + code.substring(1))) {
            enterCode(enter, wrong);
            assertEquals(app.getString(R.string.wrongCode), toast());
        }
        assertNull(shadowOf(enter).peekNextStartedActivity());

        TextView hint = enter.findViewById(R.id.enter_password_hunt);
        var countdown = app.getString(R.string.enterPasswordHuntText) + " ";
        // Reads the seconds left from the text after the countdown prefix; "... 57" gives 57.
        int left = Integer.parseInt((hint.getText() + "").substring(countdown.length()));
        // Advancing the looper clock 10 s must lower the number by exactly 10. After 51 s more the
        // countdown must have finished.
        idle(10_000);
        assertEquals(countdown + (left - 10), hint.getText() + "");
        idle(51_000);
        assertEquals(app.getString(R.string.enterPasswordTextTimerFinish), hint.getText() + "");
        // Tapping the finished hint asks for a new code, which restarts the countdown text.
        hint.performClick();
        waitFor(() -> (hint.getText() + "").startsWith(countdown));
        // The left argument is evaluated first, so the old code is compared with the newly mailed
        // one, and code then holds the new one.
        assertNotEquals(code, code = session.mailedCode(EMAIL));
        enterCode(enter, code);
        opens(enter, SMSActivate.class);
        // Exactly one activity, SMSActivate, is started after the right code.
        assertNull(shadowOf(enter).peekNextStartedActivity());

        var user = session.state().account(EMAIL);
        // The whole map is compared, so no other keys may be stored in "authorization"; the
        // cash-back starts as "0.00".
        assertEquals(Map.of("apiKey", user.apiKey, "userSession", user.sessionId, "userID", "" + user.userId, "userName", EMAIL,
                "userCashBack", "0.00"), app.getSharedPreferences("authorization", 0).getAll());
        // After sign-in the temporary e-mail is emptied, while the address is kept as
        // emailDefault.
        assertEquals("", prefs().getString("temporaryEmail", null));
        assertEquals(EMAIL, prefs().getString("emailDefault", null));
    }

    @Test // badKey tutorial, tutorialRequested, toastMessage, back twice
    public void badKeyAndBack() throws Exception {
        // The badKey extra makes the screen open the bad-authorization tutorial at once.
        var noAuth = Robolectric.buildActivity(SMSActivateNoAuthActivity.class, new Intent().putExtra("badKey", true)).setup().get();
        var tutorial = ShadowDialog.getLatestDialog();
        assertEquals(app.getText(R.string.tutorial_bad_authorization_title), ((TextView) tutorial.findViewById(R.id.manual_tutorial_title)).getText());
        // Setting null on tutorialRequested must dismiss the tutorial dialog.
        new ViewModelProvider(noAuth).get(SmsActivateNoAuthViewModel.class).getTutorialRequested().setValue(null);
        assertFalse(tutorial.isShowing());
        // With the session stopped the submission cannot reach the server, so only some toast is
        // required.
        session.stop();
        submitInDrawer(noAuth);
        assertNotNull(toast());
        // The first back only warns with exitTheApp; the second finishes the activity.
        noAuth.onBackPressed();
        assertEquals(app.getString(R.string.exitTheApp), toast());
        assertFalse(noAuth.isFinishing());
        noAuth.onBackPressed();
        assertTrue(noAuth.isFinishing());
    }

    @Test // a restart keeps one drawer with the new header; recreation one copy of each tab
    public void restartedAndRecreated() throws Exception {
        var c = Robolectric.buildActivity(SMSActivateNoAuthActivity.class).setup();
        prefs().edit().putString("temporaryEmail", EMAIL).commit();
        // The temporaryEmail is stored after setup, so only the restart can show the code link
        // below.
        c.pause().stop().restart().start().resume();
        idle(0);
        // Restarting must not add a second DrawerLayout to the window.
        assertEquals(1, drawers(c.get().getWindow().getDecorView()));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.there_already_code).getVisibility());
        c.recreate();
        // Recreation must leave exactly one services and one rent fragment, in that order.
        assertEquals(List.of(SelectServicesFragment.class, app.core.main.ui.noauth.fragments.rent.RentFragment.class),
                c.get().getSupportFragmentManager().getFragments().stream().map(Object::getClass).toList());
        ((BottomNavigationView) c.get().findViewById(R.id.smsBottomNavigationNoAuth)).setSelectedItemId(R.id.navigation_rent_no_auth);
        idle(0);
        assertTrue(c.get().findViewById(R.id.list_countries_rent_no_auth).isShown() && !c.get().findViewById(R.id.list_services_no_auth).isShown());
    }

    /**
     * Counts DrawerLayout views in the tree recursively; the pattern variable stops the loop at
     * views that are not ViewGroups.
     */
    static int drawers(View view) {
        int count = view instanceof DrawerLayout ? 1 : 0;
        for (int i = 0; view instanceof android.view.ViewGroup group && i < group.getChildCount(); i++) count += drawers(group.getChildAt(i));
        return count;
    }

    @Test
    public void authorization() {
        // Back on the authorization screen only toasts; the enter button opens
        // EnterPasswordActivity.
        var authorization = Robolectric.setupActivity(AuthorizationActivity.class);
        authorization.onBackPressed();
        assertNotNull(toast());
        authorization.findViewById(R.id.button_enter_authorization).performClick();
        opens(authorization, EnterPasswordActivity.class);
    }

    /**
     * Selects a bottom tab and checks that only its list is shown. It compares the list with the
     * names stored in the database, checks that a tap opens the sign-in dialog, and checks that
     * the menu button opens the drawer.
     */
    static void tab(Activity noAuth, int item, int list, int menu, Callable<List<String>> stored) throws Exception {
        ((BottomNavigationView) noAuth.findViewById(R.id.smsBottomNavigationNoAuth)).setSelectedItemId(item);
        idle(0);
        for (int id : new int[]{R.id.list_services_no_auth, R.id.list_countries_rent_no_auth}) assertEquals(id == list, noAuth.findViewById(id).isShown());
        ListView items = noAuth.findViewById(list);
        waitFor(() -> items.getCount() > 0);
        // The stored names are read on another thread, since Room refuses main-thread queries
        // unless allowed.
        assertEquals(Executors.newSingleThreadExecutor().submit(stored).get(), IntStream.range(0, items.getCount()).mapToObj(items::getItemAtPosition).toList());
        items.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        noAuth.findViewById(menu).performClick();
        DrawerLayout drawer = noAuth.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        // Runs 50 steps of 20 ms looper time, about 1 s, calling computeScroll each step to drive
        // the drawer's slide to its open state.
        for (int i = 0; i < 50; i++, drawer.computeScroll()) idle(20);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        drawer.closeDrawers();
    }

    Activity start() throws Exception {
        prefs().edit().putBoolean("welcomeWindows", true).commit();
        return open(next(Robolectric.setupActivity(SplashActivity.class)));
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    Intent codeEntryFor(Activity noAuth) {
        var intent = next(noAuth);
        // One assertion checks three things: the target is EnterPasswordActivity, its "Email"
        // extra, and the temporaryEmail preference.
        assertEquals(List.of(EnterPasswordActivity.class.getName(), EMAIL, EMAIL),
                List.of(intent.getComponent().getClassName(), intent.getStringExtra("Email"), prefs().getString("temporaryEmail", "")));
        return intent;
    }

    static void submitInDrawer(Activity noAuth) {
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText(EMAIL);
        noAuth.findViewById(R.id.button_enter_authorization).performClick();
    }

    static void enterCode(Activity enter, String code) {
        ((TextView) enter.findViewById(R.id.enter_password_edit)).setText(code);
        enter.findViewById(R.id.button_enter_password).performClick();
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Activity open(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name, so the built screen
        // always matches what was started.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static void opens(Activity from, Class<?> to) {
        assertEquals(to.getName(), next(from).getComponent().getClassName());
    }

    static Intent next(Activity activity) {
        // Waits with peek, then consumes with get, so a later next() sees the following intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        var text = ShadowToast.getTextOfLatestToast();
        // Reset so the next toast() waits for a new toast instead of returning this text again.
        ShadowToast.reset();
        return text;
    }

    static void waitFor(BooleanSupplier condition) {
        // Allows 200 rounds of 1 ms looper time plus a 50 ms park, about 10 s of wall time, before
        // failing with "timed out".
        for (int i = 0; !condition.getAsBoolean(); i++, idle(1), LockSupport.parkNanos(50_000_000L)) assertTrue("timed out", i < 200);
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs what falls due; idle(0) runs only what is
        // due now.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
