package ru.galrinia.smsactivate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.core.main.ui.noauth.SmsActivateNoAuthViewModel;
import app.sms.activate.model.repository.AppDatabaseHolder;
import p.b.a.h.AppConfig;
import ru.calvevel.StandInSession;
import ru.galrinia.smsactivate.activity.authorizationActivity.authorization.AuthorizationActivity;
import ru.galrinia.smsactivate.activity.authorizationActivity.enterPassword.EnterPasswordActivity;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.activity.splashActivity.SplashActivity;
import stubserver.StandInServer;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: signing in from the guest screen with the code the stand-in mails. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String EMAIL = "guest@mail.example";
    private StandInSession session;
    private Application app;

    @Before
    public void startStandIn() {
        session = new StandInSession();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void guestTabsShowTheStoredCatalogueAndAskForSignInOrOpenTheMenu() throws Exception {
        SMSActivateNoAuthActivity noAuth = start();
        Fragment services = noAuth.getSupportFragmentManager().findFragmentByTag("ActivationNoAuthTeg");
        Fragment rent = noAuth.getSupportFragmentManager().findFragmentByTag("RentNoAuthTeg");
        assertTrue(services.isVisible());
        assertFalse(rent.isVisible());
        List<String> serviceNames = ForkJoinPool.commonPool().submit(() -> AppDatabaseHolder.getDatabase(app)
                .getServiceDao().getAll().stream().map(s -> s.nameServiceEn).collect(Collectors.toList())).get();
        assertFalse(serviceNames.isEmpty());
        assertEquals(serviceNames, shown(services.getView().findViewById(R.id.list_services_no_auth)));
        asksForSignInAndOpensTheMenu(noAuth, services, R.id.list_services_no_auth, R.id.button_menu_services_no_auth);

        ((BottomNavigationView) noAuth.findViewById(R.id.smsBottomNavigationNoAuth)).setSelectedItemId(R.id.navigation_rent_no_auth);
        settle(Duration.ZERO);
        assertFalse(services.isVisible());
        assertTrue(rent.isVisible());
        List<String> countryNames = ForkJoinPool.commonPool().submit(() -> AppDatabaseHolder.getDatabase(app)
                .getCountryDao().getAll().stream().map(c -> c.nameEn).collect(Collectors.toList())).get();
        assertFalse(countryNames.isEmpty());
        assertEquals(countryNames, shown(rent.getView().findViewById(R.id.list_countries_rent_no_auth)));
        asksForSignInAndOpensTheMenu(noAuth, rent, R.id.list_countries_rent_no_auth, R.id.button_menu_rent_no_auth);

        ((BottomNavigationView) noAuth.findViewById(R.id.smsBottomNavigationNoAuth)).setSelectedItemId(R.id.navigation_sms_no_auth);
        settle(Duration.ZERO);
        assertTrue(services.isVisible());
        assertFalse(rent.isVisible());
    }

    @Test
    public void anEmailFromTheDrawerOrTheDialogOpensCodeEntryAndAnEmptyOneShowsTheHint() {
        SMSActivateNoAuthActivity noAuth = start();
        noAuth.findViewById(R.id.button_menu_services_no_auth).performClick();
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText("");
        drawerButton(noAuth).performClick();
        assertEquals(noAuth.getString(R.string.incorrectAuthorizationHint), ShadowToast.getTextOfLatestToast());
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText(EMAIL);
        drawerButton(noAuth).performClick();
        opensCodeEntryFor(noAuth, EMAIL);

        noAuth = start();
        ListView list = noAuth.findViewById(R.id.list_services_no_auth);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_enter_authorization).performClick();
        assertEquals(noAuth.getString(R.string.incorrectAuthorizationHint), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.mail_authorization_edit)).setText("other@mail.example");
        dialog.findViewById(R.id.button_enter_authorization).performClick();
        opensCodeEntryFor(noAuth, "other@mail.example");
    }

    @Test
    public void theMailedCodeSignsInAfterTheCountdownAndAResend() throws Exception {
        SMSActivateNoAuthActivity noAuth = start();
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText(EMAIL);
        drawerButton(noAuth).performClick();
        EnterPasswordActivity enter = (EnterPasswordActivity) open(opensCodeEntryFor(noAuth, EMAIL));
        String firstCode = session.mailedCode(EMAIL);

        TextView hint = enter.findViewById(R.id.enter_password_hunt);
        String countdown = enter.getString(R.string.enterPasswordHuntText) + " ";
        settle(Duration.ofSeconds(10));
        assertEquals(countdown + "50", hint.getText().toString());
        assertFalse(hint.isClickable());
        settle(Duration.ofSeconds(51));
        assertEquals(enter.getString(R.string.enterPasswordTextTimerFinish), hint.getText().toString());
        assertTrue(hint.isClickable());
        hint.performClick();
        waitFor(() -> hint.getText().toString().startsWith(countdown));
        assertFalse(hint.isClickable());
        String code = session.mailedCode(EMAIL);
        assertNotEquals(firstCode, code);

        ((EditText) enter.findViewById(R.id.enter_password_edit)).setText(code);
        enter.findViewById(R.id.button_enter_password).performClick();
        assertEquals(SMSActivate.class.getName(), next(enter).getComponent().getClassName());
        State.Account account = state().account(EMAIL);
        SharedPreferences authorization = app.getSharedPreferences("authorization", 0);
        assertEquals(account.apiKey, authorization.getString("apiKey", ""));
        assertEquals(account.sessionId, authorization.getString("userSession", ""));
        assertEquals(String.valueOf(account.userId), authorization.getString("userID", ""));
        assertEquals(EMAIL, authorization.getString("userName", ""));
        assertFalse(authorization.getString("userCashBack", "").isEmpty());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("", settings.getString("temporaryEmail", null));

        assertEquals(SMSActivate.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
        assertEquals(account.apiKey, AppConfig.apiKey);
        SMSActivateNoAuthActivity later = Robolectric.buildActivity(SMSActivateNoAuthActivity.class).setup().get();
        assertEquals(EMAIL, ((TextView) later.findViewById(R.id.mail_authorization_edit_menu)).getText().toString());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.there_already_code).getVisibility());
    }

    @Test
    public void aWrongOrShortCodeShowsItsToastAndBackLeadsToTheStoredEmailLink() throws Exception {
        SMSActivateNoAuthActivity noAuth = start();
        assertEquals(View.INVISIBLE, noAuth.findViewById(R.id.there_already_code).getVisibility());
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText(EMAIL);
        drawerButton(noAuth).performClick();
        EnterPasswordActivity enter = (EnterPasswordActivity) open(opensCodeEntryFor(noAuth, EMAIL));
        String code = session.mailedCode(EMAIL);
        String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
        for (String entered : new String[]{code.substring(0, 5), wrong}) {
            ShadowToast.reset();
            ((EditText) enter.findViewById(R.id.enter_password_edit)).setText(entered);
            enter.findViewById(R.id.button_enter_password).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(enter.getString(R.string.wrongCode), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(enter).peekNextStartedActivity());
            assertFalse(enter.isFinishing());
        }

        enter.onBackPressed();
        noAuth = (SMSActivateNoAuthActivity) open(next(enter));
        TextView link = noAuth.findViewById(R.id.there_already_code);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        enter = (EnterPasswordActivity) open(next(noAuth));
        assertEquals(EMAIL, enter.getIntent().getStringExtra("Email"));
        ((EditText) enter.findViewById(R.id.enter_password_edit)).setText(code);
        enter.findViewById(R.id.button_enter_password).performClick();
        assertEquals(SMSActivate.class.getName(), next(enter).getComponent().getClassName());
    }

    @Test
    public void aBadKeyStartOpensTheTutorialAndTheViewModelsMessagesReachTheScreen() {
        SMSActivateNoAuthActivity noAuth = Robolectric.buildActivity(SMSActivateNoAuthActivity.class,
                new Intent(app, SMSActivateNoAuthActivity.class).putExtra("badKey", true)).setup().get();
        settle(Duration.ZERO);
        Fragment tutorial = noAuth.getSupportFragmentManager().findFragmentByTag("BottomFragmentDialogManual");
        assertEquals(noAuth.getString(R.string.tutorial_bad_authorization_title),
                ((TextView) tutorial.getView().findViewById(R.id.manual_tutorial_title)).getText().toString());
        SmsActivateNoAuthViewModel viewModel = new ViewModelProvider(noAuth).get(SmsActivateNoAuthViewModel.class);
        viewModel.tutorialRequested.setValue(null);
        settle(Duration.ZERO);
        assertNull(noAuth.getSupportFragmentManager().findFragmentByTag("BottomFragmentDialogManual"));

        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText("not an e-mail");
        drawerButton(noAuth).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(noAuth.getString(R.string.incorrectAuthorizationHint), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        session.stop();
        ((TextView) noAuth.findViewById(R.id.mail_authorization_edit_menu)).setText(EMAIL);
        drawerButton(noAuth).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull(shadowOf(noAuth).peekNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerThenASecondBackWithinTwoSecondsExits() {
        SMSActivateNoAuthActivity noAuth = start();
        noAuth.findViewById(R.id.button_menu_services_no_auth).performClick();
        settle(Duration.ofSeconds(1));
        noAuth.onBackPressed();
        settle(Duration.ofSeconds(1));
        assertFalse(drawer(noAuth).isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());
        noAuth.onBackPressed();
        assertEquals(noAuth.getString(R.string.exitTheApp), ShadowToast.getTextOfLatestToast());
        assertFalse(noAuth.isFinishing());
        noAuth.onBackPressed();
        assertTrue(noAuth.isFinishing());
    }

    @Test
    public void authorizationScreenOpensCodeEntryAndBackOnlyShowsItsToast() {
        AuthorizationActivity authorization = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        authorization.onBackPressed();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(authorization.isFinishing());
        authorization.findViewById(R.id.button_enter_authorization).performClick();
        assertEquals(EnterPasswordActivity.class.getName(), next(authorization).getComponent().getClassName());
    }

    /** A list item asks for a sign-in through the dialog; the menu button opens the drawer. */
    private void asksForSignInAndOpensTheMenu(SMSActivateNoAuthActivity noAuth, Fragment tab, int list, int menu) {
        ListView items = tab.getView().findViewById(list);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.mail_authorization_edit));
        dialog.dismiss();
        tab.getView().findViewById(menu).performClick();
        settle(Duration.ofSeconds(1));
        assertTrue(drawer(noAuth).isDrawerOpen(GravityCompat.START));
        drawer(noAuth).closeDrawers();
        settle(Duration.ofSeconds(1));
    }

    /** The app's start for a device past the welcome pages: splash loads the catalogue, then the guest screen. */
    private SMSActivateNoAuthActivity start() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeWindows", true).commit();
        SMSActivateNoAuthActivity noAuth = (SMSActivateNoAuthActivity) open(next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        shown(noAuth.findViewById(R.id.list_services_no_auth));
        return noAuth;
    }

    private Intent opensCodeEntryFor(Activity noAuth, String email) {
        Intent intent = next(noAuth);
        assertEquals(EnterPasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(email, intent.getStringExtra("Email"));
        assertEquals(email, PreferenceManager.getDefaultSharedPreferences(app).getString("temporaryEmail", ""));
        return intent;
    }

    private static View drawerButton(Activity noAuth) {
        return ((View) noAuth.findViewById(R.id.mail_authorization_edit_menu).getParent()).findViewById(R.id.button_enter_authorization);
    }

    private static DrawerLayout drawer(Activity activity) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof DrawerLayout) return (DrawerLayout) views.get(i);
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) views.add(((ViewGroup) views.get(i)).getChildAt(c));
            }
        }
        throw new AssertionError("no drawer");
    }

    private static List<String> shown(ListView list) {
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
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
