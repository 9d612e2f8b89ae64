/*
 * Runs ServicePushSms under Robolectric with the API key of a user signed in through
 * StandInSession. It checks that one notification is posted for each SMS that arrives after the
 * service starts, and that the service's schedule and executor are stopped once it is destroyed.
 * The test buys an activation number and a rent number, then sends one SMS before the service
 * starts and more after it. sms() reads the posted notifications back into one string for
 * comparison.
 */
package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import ru.calvevel.*;
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms;

/** The push service, started with the user's key, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicePushSmsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final StandInSession session = new StandInSession();
  private ServiceController<ServicePushSms> service;

  @After
  public void tearDown() {
    // service stays null if the test fails before building it, so this guard keeps tearDown from
    // throwing over the real failure.
    if (service != null) service.destroy();
    session.stop();
    // Koin lives in a process-wide GlobalContext, so it is stopped here or the next Robolectric
    // test would find it already started.
    org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
  }

  @Test
  public void notifiesEachNewSmsOnceUntilStopped() throws Exception {
    var user = session.signIn("push@mail.example");
    var api = new SMSActivatePrivacyApi(user.getApiKey());
    long phone = api.getNumber(6, "tg", false, null, null).getPhone();
    long rentPhone = api.getRentNumber(6, "vk", null, 4, null).getNumber();
    session.sendSms(phone, "Old code 11111");
    // The pause of over a second separates the old SMS from the service's start, so the assertion
    // below can show that only later messages are notified.
    Thread.sleep(1100);
    service = Robolectric.buildService(ServicePushSms.class,
        new Intent(app, ServicePushSms.class).putExtra("inputExtra", user.getApiKey())).create().startCommand(0, 1);
    // Gives the started service time to run before the new messages are sent, so they arrive after
    // it has begun watching.
    Thread.sleep(2000);
    session.sendSms(phone, "New code 22222");
    session.sendSms(rentPhone, "Rent code 33333");
    // split(";") drops trailing empty strings, so "a;b;" yields 2 and the count equals the number
    // of notifications.
    SMSActivateTest.waitFor(() -> sms().split(";").length == 2);
    session.sendSms(phone, "Next code 44444");
    SMSActivateTest.waitFor(() -> sms().split(";").length == 3);
    // 11111 must be absent and each later code must appear exactly once. The activation number's
    // tab intent carries "ac" under Activation and null under Rent, and the rent number's carries
    // the reverse with "re".
    assertEquals("+" + phone + " SMS: 22222 ac/null;+" + rentPhone + " SMS: 33333 null/re;+" + phone + " SMS: 44444 ac/null;", sms());
    service.destroy();
    assertTrue(service.get().schedule.isCancelled() && service.get().getExecutor().isShutdown());
  }

  /** SMS notifications (not id 1, the service's own): title, text, tab opened. */
  private String sms() {
    var sms = "";
    // Scans ids 2 to 19; a notification posted under any id above 19 would not be counted.
    for (int id = 2; id < 20; id++) {
      var n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
      // open is read below only inside the same n != null check, so a missing id is skipped
      // without a null dereference.
      var open = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
      if (n != null) sms += shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText()
          + " " + open.getStringExtra("Activation") + "/" + open.getStringExtra("Rent") + ";";
    }
    return sms;
  }
}
