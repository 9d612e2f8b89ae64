package ru.galrinia.smsactivate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.*;

import app.core.main.ui.noauth.SmsActivateNoAuthViewModel;
import app.sms.activate.model.repository.AppDatabaseHolder;
import ru.calvevel.StandInSession;
import ru.galrinia.smsactivate.activity.authorizationActivity.authorization.AuthorizationActivity;
import ru.galrinia.smsactivate.activity.authorizationActivity.enterPassword.EnterPasswordActivity;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.activity.splashActivity.SplashActivity;
import stubserver.StandInServer;
import stubserver.State;

import static android.view.Gravity.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: signing in from the guest screen with the code the stand-in mails. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String EMAIL = "guest@mail.example";
    private final StandInSession session = new StandInSession();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before // lifecycle 2.2 keeps the first test's Application for AndroidViewModels
    public void freshViewModelFactory() throws Exception {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void stop() {
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test // each tab shows its stored catalogue; an item asks for sign-in, the menu button opens the drawer
    public void tabsShowTheStoredCatalogueAndAskForSignInOrOpenTheMenu() throws Exception {
        SMSActivateNoAuthActivity noAuth = start();
        tab(noAuth, R.id.navigation_rent_no_auth, "RentNoAuthTeg", R.id.list_countries_rent_no_auth, R.id.button_menu_rent_no_auth,
                io(() -> AppDatabaseHolder.getDatabase(app).getCountryDao().getAll().stream().map(c -> c.nameEn)));
        tab(noAuth, R.id.navigation_sms_no_auth, "ActivationNoAuthTeg", R.id.list_services_no_auth, R.id.button_menu_services_no_auth,
                io(() -> AppDatabaseHolder.getDatabase(app).getServiceDao().getAll().stream().map(s -> s.nameServiceEn)));
    }

    @Test // the dialog's e-mail: empty or refused shows the hint; a good one opens code entry; back there brings the link
    public void anEmailOpensCodeEntryAndBackThereShowsTheStoredEmailLink() throws Exception {
        SMSActivateNoAuthActivity noAuth = start();
        assertEquals(View.INVISIBLE, noAuth.findViewById(R.id.there_already_code).getVisibility());
        ((ListView) noAuth.findViewById(R.id.list_services_no_auth)).performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String email : new String[]{"", "not an e-mail", EMAIL}) {
            ShadowToast.reset();
            ((TextView) dialog.findViewById(R.id.mail_authorization_edit)).setText(email);
            dialog.findViewById(R.id.button_enter_authorization).performClick();
            if (email.equals(EMAIL)) break;
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(noAuth.getString(R.string.incorrectAuthorizationHint), ShadowToast.getTextOfLatestToast());
        }
        Activity enter = open(codeEntryFor(noAuth, EMAIL));
        assertNull(shadowOf(noAuth).peekNextStartedActivity());
        enter.onBackPressed();
        noAuth = (SMSActivateNoAuthActivity) open(next(enter));
        TextView link = noAuth.findViewById(R.id.there_already_code);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        codeEntryFor(noAuth, EMAIL);
    }

    @Test // drawer e-mail, short and wrong codes, countdown, resend, then the mailed code signs in
    public void theMailedCodeSignsInAndStoresTheCredentials() throws Exception {
        SMSActivateNoAuthActivity noAuth = start();
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText(EMAIL);
        ((View) noAuth.findViewById(R.id.mail_authorization_edit_menu).getParent()).findViewById(R.id.button_enter_authorization).performClick();
        Activity enter = open(codeEntryFor(noAuth, EMAIL));
        String code = session.mailedCode(EMAIL);
        for (String wrong : new String[]{code.substring(1), (code.charAt(0) == '0' ? "1" : "0") + code.substring(1)}) {
            ShadowToast.reset();
            enterCode(enter, wrong);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(enter.getString(R.string.wrongCode), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(enter).peekNextStartedActivity());
        }
        TextView hint = enter.findViewById(R.id.enter_password_hunt);
        String countdown = enter.getString(R.string.enterPasswordHuntText) + " ";
        int left = Integer.parseInt(hint.getText().toString().substring(countdown.length()));
        settle(Duration.ofSeconds(10));
        assertEquals(countdown + (left - 10), hint.getText().toString());
        settle(Duration.ofSeconds(51));
        assertEquals(enter.getString(R.string.enterPasswordTextTimerFinish), hint.getText().toString());
        hint.performClick();
        waitFor(() -> hint.getText().toString().startsWith(countdown));
        assertNotEquals(code, code = session.mailedCode(EMAIL));
        enterCode(enter, code);
        assertEquals(SMSActivate.class.getName(), next(enter).getComponent().getClassName());
        settle(Duration.ZERO);
        assertNull(shadowOf(enter).peekNextStartedActivity());

        State.Account account = state().account(EMAIL);
        SharedPreferences stored = app.getSharedPreferences("authorization", 0);
        assertEquals(Arrays.asList(account.apiKey, account.sessionId, String.valueOf(account.userId), EMAIL,
                java.math.BigDecimal.valueOf(account.cashback).setScale(2).toPlainString()),
                Stream.of("apiKey", "userSession", "userID", "userName", "userCashBack").map(k -> stored.getString(k, null)).collect(Collectors.toList()));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("temporaryEmail", null));
        assertEquals(SMSActivate.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
        noAuth = Robolectric.buildActivity(SMSActivateNoAuthActivity.class).setup().get();
        assertEquals(EMAIL, ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).getText().toString());
    }

    @Test // badKey opens the bad-authorization tutorial; tutorialRequested null closes it; a connection failure toasts
    public void aBadKeyStartOpensTheTutorialAndTheViewModelsMessagesReachTheScreen() {
        SMSActivateNoAuthActivity noAuth = Robolectric.buildActivity(SMSActivateNoAuthActivity.class,
                new Intent(app, SMSActivateNoAuthActivity.class).putExtra("badKey", true)).setup().get();
        settle(Duration.ZERO);
        Fragment tutorial = noAuth.getSupportFragmentManager().findFragmentByTag("BottomFragmentDialogManual");
        assertEquals(noAuth.getText(R.string.tutorial_bad_authorization_title),
                ((TextView) tutorial.getView().findViewById(R.id.manual_tutorial_title)).getText());
        new ViewModelProvider(noAuth).get(SmsActivateNoAuthViewModel.class).getTutorialRequested().setValue(null);
        settle(Duration.ZERO);
        assertNull(noAuth.getSupportFragmentManager().findFragmentByTag("BottomFragmentDialogManual"));
        session.stop();
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText(EMAIL);
        ((View) noAuth.findViewById(R.id.mail_authorization_edit_menu).getParent()).findViewById(R.id.button_enter_authorization).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(noAuth).peekNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerThenTwoBacksWithinTwoSecondsExit() {
        SMSActivateNoAuthActivity noAuth = start();
        noAuth.findViewById(R.id.button_menu_services_no_auth).performClick();
        assertTrue(drawer(noAuth).isDrawerOpen(START));
        noAuth.onBackPressed();
        assertFalse(drawer(noAuth).isDrawerOpen(START));
        assertNull(ShadowToast.getTextOfLatestToast());
        noAuth.onBackPressed();
        assertEquals(noAuth.getString(R.string.exitTheApp), ShadowToast.getTextOfLatestToast());
        assertFalse(noAuth.isFinishing());
        noAuth.onBackPressed();
        assertTrue(noAuth.isFinishing());
    }

    @Test
    public void authorizationOpensCodeEntryAndBackOnlyToasts() {
        AuthorizationActivity authorization = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        authorization.onBackPressed();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(authorization.isFinishing());
        authorization.findViewById(R.id.button_enter_authorization).performClick();
        assertEquals(EnterPasswordActivity.class.getName(), next(authorization).getComponent().getClassName());
    }

    private void tab(Activity noAuth, int item, String tag, int list, int menu, List<String> catalogue) {
        ((BottomNavigationView) noAuth.findViewById(R.id.smsBottomNavigationNoAuth)).setSelectedItemId(item);
        settle(Duration.ZERO);
        for (Fragment f : ((SMSActivateNoAuthActivity) noAuth).getSupportFragmentManager().getFragments()) assertEquals(tag.equals(f.getTag()), f.isVisible());
        ListView items = noAuth.findViewById(list);
        assertEquals(catalogue, IntStream.range(0, items.getAdapter().getCount()).mapToObj(items.getAdapter()::getItem).collect(Collectors.toList()));
        items.performItemClick(null, 0, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.mail_authorization_edit));
        ShadowDialog.getLatestDialog().dismiss();
        noAuth.findViewById(menu).performClick();
        assertTrue(drawer(noAuth).isDrawerOpen(START));
        drawer(noAuth).closeDrawers();
    }

    /** The app's start past the welcome pages: splash stores the catalogue and opens the guest screen. */
    private SMSActivateNoAuthActivity start() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeWindows", true).commit();
        SMSActivateNoAuthActivity noAuth = (SMSActivateNoAuthActivity) open(next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        waitFor(() -> ((ListView) noAuth.findViewById(R.id.list_services_no_auth)).getCount() > 0
                && ((ListView) noAuth.findViewById(R.id.list_countries_rent_no_auth)).getCount() > 0);
        return noAuth;
    }

    private Intent codeEntryFor(Activity noAuth, String email) {
        Intent intent = next(noAuth);
        assertEquals(EnterPasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(email, intent.getStringExtra("Email"));
        assertEquals(email, PreferenceManager.getDefaultSharedPreferences(app).getString("temporaryEmail", ""));
        return intent;
    }

    private static void enterCode(Activity enter, String code) {
        ((TextView) enter.findViewById(R.id.enter_password_edit)).setText(code);
        enter.findViewById(R.id.button_enter_password).performClick();
    }

    /** The drawer after its slide has run. */
    private static DrawerLayout drawer(Activity activity) {
        View drawer = activity.findViewById(R.id.view);
        while (!(drawer instanceof DrawerLayout)) drawer = (View) drawer.getParent();
        for (int i = 0; i < 50; i++) {
            settle(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return (DrawerLayout) drawer;
    }

    private static <T> List<T> io(Callable<Stream<T>> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> query.call().collect(Collectors.toList())).get();
    }

    private State state() throws ReflectiveOperationException {
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return (State) state.get(session.server);
    }

    private static Activity open(Intent intent) {
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle(Duration.ZERO);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); settle(Duration.ofMillis(1))) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void settle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
