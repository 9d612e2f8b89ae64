/*
 * Compares the remote SMS counts of the current activations and rents with the rows already
 * stored, and stores only the missing tail of each message list. extractOrFetchSms walks both
 * remote lists under a class-wide lock and hands each id that may have new messages to fetchSms.
 * fetchSms stores each new message under the next push id and raises a notification when the
 * message is not older than the service's start. The stored row count of an id doubles as the
 * index of its first unseen message, so the remote message order must stay stable between checks.
 */
package app.sms.activate.activity.push.service;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import app.sms.activate.model.repository.SmsActivationRepository;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.response.api_activation.SMSActivateGetCurrentActivations;
import ru.calvevel.response.api_activation.SMSActivateGetListOfSMSResponse;
import ru.calvevel.response.api_rent.SMSActivateGetCurrentRent;
import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms;
import ru.galrinia.smsactivate.model.entity.PushList;

/**
 * One check of the push service: records in PushList each SMS of the current activations and rents
 * not recorded yet, and shows a notification for each one that came after the service started.
 */
public class ActivationSmsFetcher {
    /** One check at a time, so that each recorded SMS gets its own PushId. */
    private static final Object LOCK = new Object();
    /** The service writes SMS dates in Moscow time. */
    private static final DateTimeFormatter SMS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Turns the zone-less SMS date strings into epoch milliseconds for comparison with the
     * service's start time.
     */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");

    private final ServicePushSms service;
    private final SMSActivatePrivacyApi api;

    /**
     * Each fetcher builds its own API client from the given key and uses it for all of its checks.
     */
    public ActivationSmsFetcher(ServicePushSms service, String keySMS) {
        this.service = service;
        this.api = new SMSActivatePrivacyApi(keySMS);
    }

    public void extractOrFetchSms() {
        synchronized (LOCK) {
            try {
                SmsActivationRepository repository = service.getRepository();
                for (SMSActivateGetCurrentActivations.CurrentActivation activation : api.getListOfCurrentActivations().getActivations()) {
                    int id = (int) activation.getId();
                    // An activation is fetched only when its remote smsCount exceeds its stored
                    // row count, which saves one list request per unchanged activation.
                    if (activation.getSmsCount() > repository.getPushes(id, false).size()) {
                        fetchSms(repository, id, String.valueOf(activation.getPhone()), false);
                    }
                }
                for (SMSActivateGetCurrentRent.Rent rent : api.getCurrentRents().getRents()) {
                    // Rents carry no message count here, so every rent with a non-null sms is
                    // fetched; fetchSms still skips the rows already stored.
                    if (rent.getSms() != null) {
                        fetchSms(repository, (int) rent.getId(), String.valueOf(rent.getPhone()), true);
                    }
                }
            } catch (Exception e) {
                // Any failure, from the network or the database, ends the whole check. Rows stored
                // before it remain, and the next check resumes after them.
                e.printStackTrace();
            }
        }
    }

    /**
     * recorded.size() counts the messages already handled, so messages from that index on are new.
     * Example: 2 stored rows and 5 remote messages lead to storing messages 2, 3 and 4.
     */
    private void fetchSms(SmsActivationRepository repository, int id, String phone, boolean isRent) {
        List<PushList> recorded = repository.getPushes(id, isRent);
        List<SMSActivateGetListOfSMSResponse.Sms> sms = api.getListOfSMSByActivationId(id).getSms();
        // SMS dates have whole seconds
        long start = service.getStartTimeMillis() / 1000 * 1000;
        for (int i = recorded.size(); i < sms.size(); i++) {
            SMSActivateGetListOfSMSResponse.Sms message = sms.get(i);
            // Messages older than the start are still stored, with show false, so they are never
            // notified on a later check either.
            boolean show = LocalDateTime.parse(message.getDate(), SMS_DATE).atZone(MOSCOW).toInstant().toEpochMilli() >= start;
            // The extracted code is preferred; the full text is used only when getCode is null.
            String text = message.getCode() != null ? message.getCode() : message.getText();
            // The new id is the total row count over all ids plus one, which is why the lock is
            // needed. Example: 7 stored rows give push id 8 and notification id 9.
            int pushId = repository.getPushes().size() + 1;
            repository.addPush(new PushList(pushId, id, phone, show, text, isRent));
            if (show) {
                // Notification id 1 is the service's own notification.
                if (isRent) {
                    ServicePushSms.showRentNotification(service, "+" + phone, text, pushId + 1);
                } else {
                    ServicePushSms.showActivationNotification(service, "+" + phone, text, pushId + 1);
                }
            }
        }
    }
}
