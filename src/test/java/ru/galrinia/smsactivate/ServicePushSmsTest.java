package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import ru.calvevel.*;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms;

/** Issue 5: the push service, started with the user's key, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ServicePushSmsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInSession session = new StandInSession();
    private ServiceController<ServicePushSms> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void notifiesEachSmsAfterItsStartOnceOpeningItsTabUntilStopped() throws Exception {
        SMSActivateMobileUser user = session.signIn("push@mail.example");
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(user.getApiKey());
        long phone = api.getNumber(6, "tg", false, null, null).getPhone();
        long rentPhone = api.getRentNumber(6, "vk", null, 4, null).getNumber();
        session.sendSms(phone, "Old code 11111");
        Thread.sleep(1100);
        service = Robolectric.buildService(ServicePushSms.class,
                new Intent(app, ServicePushSms.class).putExtra("inputExtra", user.getApiKey())).create().startCommand(0, 1);
        Thread.sleep(2000);
        session.sendSms(phone, "New code 22222");
        session.sendSms(rentPhone, "Rent code 33333");
        SMSActivateTest.waitFor(() -> sms().size() == 2, 20);
        session.sendSms(phone, "Next code 44444");
        SMSActivateTest.waitFor(() -> sms().size() == 3, 20);

        Object[][] expected = {{phone, "22222", "Activation", "ac"}, {rentPhone, "33333", "Rent", "re"}, {phone, "44444", "Activation", "ac"}};
        for (int i = 0; i < 3; i++) {
            Notification n = sms().get(i);
            assertEquals("+" + expected[i][0], shadowOf(n).getContentTitle().toString());
            assertTrue(shadowOf(n).getContentText().toString().endsWith(" " + expected[i][1]));
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SMSActivate.class.getName(), open.getComponent().getClassName());
            assertEquals(expected[i][3], open.getStringExtra((String) expected[i][2]));
        }
        service.destroy();
        assertTrue(service.get().schedule.isCancelled());
    }

    /** The SMS notifications in order (id 1 is the service's own). */
    private List<Notification> sms() {
        List<Notification> sms = new ArrayList<>();
        for (int id = 2; id < 20; id++) {
            Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
            if (n != null) sms.add(n);
        }
        return sms;
    }
}
