/*
 * Starts the app from SplashActivity, follows the intent it launches into SMSActivate, and checks
 * the main screen on one activation and one rent, each bought with an SMS in setup. Every
 * controller started is kept in started and taken through pause, stop and destroy in tearDown, so
 * no activity outlives its test. Helpers find fragments by class, flatten a view tree into lines
 * of text and click views under a fragment, dialog or activity, idling the main looper afterwards.
 * waitFor polls with a 45-second deadline, since account and list loads finish on other threads.
 */
package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.galrinia.smsactivate.R.id.*;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import app.client.core.ui.main.dialogs.*;
import app.client.core.ui.main.tabs.activation.*;
import app.client.core.ui.main.tabs.rent.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import p.b.a.h.AppConfig;
import ru.calvevel.*;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.storage.AccountStorage;

/** The main screen, from the app's start, on numbers bought at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SMSActivateTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences auth = app.getSharedPreferences("authorization", 0);
  private final StandInSession session = new StandInSession();
  /**
   * Controllers of every started main screen, ended in tearDown; recreation and intents in tests
   * act on the first one.
   */
  private final List<ActivityController<SMSActivate>> started = new ArrayList<>();
  private ru.calvevel.response.SMSActivateMobileUser user;
  private SMSActivatePrivacyApi api;
  /**
   * Numbers bought in setup, matched against the text the tabs show.
   */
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
    // This stored phone is why 9991234567 is refused as the same number in numberSheetsAndDialogs.
    auth.edit().putString("phone", "79991234567").apply();
    app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("welcomeWindows", true).apply();
  }

  @After
  public void tearDown() {
    started.forEach(c -> c.pause().stop().destroy());
    session.stop();
    AppConfig.INSTANCE.clear();
    org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
  }

  @Test
  public void startLoadsAccountAndTabs() throws Exception {
    var a = start(null);
    // Starting the app stores the user id in the authorization preferences.
    assertEquals("" + user.getUserId(), auth.getString("userID", ""));
    // text() ends each TextView with a newline, so the card reads service and country, then the
    // number, then the SMS, line by line.
    assertTrue(text(tab(a, false)).contains("Telegram, Indonesia\n+" + phone + "\nCode 12345"));
    assertTrue(showsRent(a, navigation_rent) && text(tab(a, true)).contains("VKontakte\n+" + rentPhone));
    // Buying another number lowers the server balance; AccountStorage.balance must follow it.
    api.getNumber(6, "ok", false, null, null);
    waitFor(() -> AccountStorage.balance.equals(api.getBalanceAndCashBackV2().getBalance().toEngineeringString()));
  }

  @Test
  public void numberSheetsAndDialogs() throws Exception {
    var a = start(null);
    click(tab(a, false), button_activation_sms);
    waitFor(() -> text(frag(a, ActivationSmsFragment.class)).contains("12345"));
    click(tab(a, false), button_activation_note);
    var d = ShadowAlertDialog.getLatestAlertDialog();
    // An empty note is refused and leaves the dialog open; "Work" is saved with marker 3 and
    // closes it.
    for (var note : new String[]{"", "Work"}) {
      ((EditText) d.findViewById(edit_text_add_marker)).setText(note);
      click(d, block_color_marker_3);
      click(d, button_save_marker);
      assertEquals(a.getString(note.isEmpty() ? R.string.toast_not_add_note : R.string.toast_add_note), ShadowToast.getTextOfLatestToast());
      assertEquals(note.isEmpty(), d.isShowing());
    }
    // The saved note and marker are read back from the account's history on the server.
    waitFor(() -> api.getActivationHistory(user, 0).getHistory().get(0).getNote().equals("Work")
        && api.getActivationHistory(user, 0).getHistory().get(0).getMarkerType() == 3);
    click(tab(a, false), button_activation_number);
    d = ShadowAlertDialog.getLatestAlertDialog();
    // "900111" is refused as invalid, and "9991234567" matches the stored phone. The third is
    // accepted, so the dialog stays open only for i < 2; the test expects the latest toast text
    // for i = 2 to remain the same-number one.
    var numbers = "900111 9991234567 9001112233".split(" ");
    for (int i = 0; i < 3; i++) {
      ((EditText) d.findViewById(phone_settings)).setText(numbers[i]);
      click(d, button_number_change_enter);
      assertEquals(a.getString(i == 0 ? R.string.invalid_number : R.string.same_phone_number), ShadowToast.getTextOfLatestToast());
      assertEquals(i < 2, d.isShowing());
    }
    // The accepted number is stored on the server with a leading 7: 79001112233.
    waitFor(() -> ("" + api.getListOfCurrentActivations().getActivations().get(0).getForwardNumber()).equals("79001112233"));
  }

  @Test
  public void eventsOpenAndCloseSheets() throws Exception {
    var a = start(null);
    var vm = a.smsActivateViewModel;
    var fm = a.getSupportFragmentManager();
    // Dismissing the update notice leaves the two tab fragments; a second start does not show it
    // again.
    click(frag(a, app.client.core.ui.main.dialogs.update.NewInUpdateFragment.class), button_new_in_update_ok);
    assertEquals(2, fm.getFragments().size());
    assertEquals(2, start(null).getSupportFragmentManager().getFragments().size());

    // A row with three entries opens a sheet with its button and closes it by setting the LiveData
    // to the given value; a one-entry row closes its sheet with a second click on the same button.
    // An open sheet adds a third fragment.
    Object[][] sheets = {{button_activation_favorites, vm.favoritesState, 0}, {button_activation_manual, vm.manualStep, null},
        {button_activation_sort}, {button_activation_settings}, {button_activation_menu}};
    for (var s : sheets) {
      click(tab(a, false), (int) s[0]);
      assertEquals(3, fm.getFragments().size());
      if (s.length == 1) click(tab(a, false), (int) s[0]); else ((MutableLiveData) s[1]).setValue(s[2]);
      idle();
      assertEquals(2, fm.getFragments().size());
    }
    assertEquals(3, (int) vm.favoritesState.getValue());
    a.openDrawerMenu();
    idle();
    // The drawer's item opens the billing screen.
    click(frag(a, DrawerMenuFragment.class), menu_google_play);
    assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(".GooglePlayBillingActivity"));
  }

  @Test
  public void recreationKeepsOneCopyOfTabsAndSheet() throws Exception {
    start(null);
    // After recreation, exactly three fragments must remain, in this order, with no duplicated
    // tabs or sheet.
    var c = started.get(0).recreate();
    assertEquals(List.of(ActivationFragment.class, RentFragment.class, app.client.core.ui.main.dialogs.update.NewInUpdateFragment.class),
        c.get().getSupportFragmentManager().getFragments().stream().map(Object::getClass).toList());
    assertTrue(showsRent(c.get(), navigation_rent));
  }

  @Test
  public void badKeyLogsOut() throws Exception {
    // A bad key in the stored preferences must end the screen and remove the key.
    auth.edit().putString("apiKey", "bad").apply();
    var a = start(null);
    waitFor(a::isFinishing);
    var next = shadowOf(a).getNextStartedActivity();
    assertTrue(next.getComponent().getClassName().endsWith(".SMSActivateNoAuthActivity") && next.getBooleanExtra("badKey", false));
    assertFalse(auth.contains("apiKey"));
  }

  @Test
  public void notificationIntentSelectsTabOnce() throws Exception {
    // The Rent extra "re" selects the rent tab at start; showsRent with 0 only checks, without
    // clicking.
    var a = start("re");
    var c = started.get(0);
    assertTrue(showsRent(a, 0));
    assertFalse(showsRent(a, navigation_activation));
    long newRent = api.getRentNumber(6, "wa", null, 4, null).getNumber();
    long newPhone = api.getNumber(6, "vk", false, null, null).getPhone();
    // Restarting with the same intent must not select the rent tab again.
    c.pause().stop().restart();
    assertFalse(showsRent(a, 0));
    // A new intent with Rent "re" selects the rent tab once more, and the list reloads to show the
    // rent bought after start.
    c.newIntent(new Intent(a, SMSActivate.class).putExtra("Rent", "re")).resume();
    waitFor(() -> showsRent(a, 0) && text(tab(a, true)).contains("+" + newRent));
    ((ViewGroup) tab(a, true).getView().findViewById(list_rent)).getChildAt(0).performClick();
    waitFor(() -> text(frag(a, SmsHistoryFragment.class)).contains("777"));
    // An Activation extra switches back to the activation tab, which shows the number bought after
    // start.
    c.newIntent(new Intent(a, SMSActivate.class).putExtra("Activation", "ac"));
    waitFor(() -> !showsRent(a, 0) && text(tab(a, false)).contains("+" + newPhone));
  }

  @Test
  public void pushServiceRunsWhileHiddenWithNumbers() throws Exception {
    var a = start(null);
    var c = started.get(0);
    // Each resume stops the service first. With numbers in the lists, stopping the screen starts
    // it with the API key as inputExtra; once both lists are empty, nothing starts and it is
    // stopped instead.
    for (int i = 0; i < 2; i++) {
      assertNotNull(shadowOf(app).getNextStoppedService());
      if (i == 1) a.smsActivateViewModel.activations.setValue(List.of());
      if (i == 1) a.smsActivateViewModel.rents.setValue(List.of());
      c.pause().stop();
      var s = shadowOf(app).getNextStartedService();
      assertEquals(i == 0 ? user.getApiKey() : null, s == null ? null : s.getStringExtra("inputExtra"));
      assertEquals(i == 1, shadowOf(app).getNextStoppedService() != null);
      c.restart().resume();
    }
  }

  /**
   * Uses the splash's intent plus the Rent extra, which may be null, then waits until the loading
   * dialog is hidden or the screen finishes, as it does with a bad key.
   */
  private SMSActivate start(String rent) throws Exception {
    var s = Robolectric.buildActivity(ru.galrinia.smsactivate.activity.splashActivity.SplashActivity.class).setup().get();
    waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
    var c = Robolectric.buildActivity(SMSActivate.class, shadowOf(s).getNextStartedActivity().putExtra("Rent", rent)).setup();
    started.add(c);
    waitFor(() -> !c.get().mAlertDialog.isShowing() || c.get().isFinishing());
    return c.get();
  }

  /**
   * Item 0 means check the current tab without clicking; exactly one of the two tabs must be
   * hidden.
   */
  private static boolean showsRent(SMSActivate a, int item) {
    if (item != 0) click(a, item);
    assertEquals(tab(a, false).isHidden(), !tab(a, true).isHidden());
    return tab(a, false).isHidden();
  }

  private static Fragment tab(SMSActivate a, boolean rent) {
    return rent ? frag(a, RentFragment.class) : frag(a, ActivationFragment.class);
  }

  /**
   * Depth-first over the tree, appending each TextView's text and a newline; views that are
   * neither add nothing.
   */
  private static String text(Object o) {
    var v = o instanceof Fragment f ? f.getView() : (View) o;
    if (v instanceof TextView t) return t.getText() + "\n";
    var s = "";
    for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) s += text(g.getChildAt(i));
    return s;
  }

  private static <T extends Fragment> T frag(SMSActivate a, Class<T> type) {
    // Returns the first fragment of the type, or null when none is attached.
    return a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
  }

  private static void click(Object o, int id) {
    (o instanceof Fragment f ? f.getView() : o instanceof Dialog d ? d.getWindow().getDecorView()
        : ((Activity) o).getWindow().getDecorView()).findViewById(id).performClick();
    idle();
  }

  private static void idle() {
    // Runs main-looper tasks due within the next second of looper time, enough for the delayed
    // posts after a click.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  static void waitFor(Callable<Boolean> done) throws Exception {
    // Polls every 50 ms, idling the looper each time, and fails with "timed out" after 45 seconds.
    for (long end = System.currentTimeMillis() + 45000; !done.call(); Thread.sleep(50)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      idle();
    }
  }
}
