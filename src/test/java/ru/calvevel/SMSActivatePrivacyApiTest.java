/*
 * Runs the API client end to end against a StandInServer that is started once for the whole class.
 * startService creates the StandInSession, which points the client's service URLs at the loopback
 * server, and stopService shuts it down. Most tests use signedInApi to get a fresh account, so
 * activations and history from other tests do not leak in; a few sign in fixed addresses because
 * they need the SMSActivateMobileUser object itself. The session's mail and SMS endpoints play the
 * outside world. They let a test read the mailed login code, or deliver an SMS to an issued number
 * and then check what the client reports.
 */
package ru.calvevel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import ru.calvevel.client_enums.SMSActivateClientRentStatus;
import ru.calvevel.client_enums.SMSActivateClientStatus;
import ru.calvevel.en.HistoryStatusActivation;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.error.SMSActivateAuthException;
import ru.calvevel.error.SMSActivatePrivacyTypeError;
import ru.calvevel.error.base.SMSActivateBaseException;
import ru.calvevel.error.wrong_parameter.SMSActivateWrongParameterException;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.api_activation.SMSActivateActivation;
import ru.calvevel.response.api_activation.SMSActivateGetCurrentActivations;
import ru.calvevel.response.api_activation.SMSActivateGetHistoryActivation;
import ru.calvevel.response.api_activation.enums.SMSActivateGetStatusActivation;
import ru.calvevel.response.api_activation.enums.SMSActivateServerStatus;
import ru.calvevel.response.api_rent.enums.SMSActivateRentStatus;
import ru.calvevel.response.api_rent.extra.SMSActivateRentActivation;
import ru.calvevel.response.enums.SMSActivateSuccessCode;
import ru.calvevel.response.extra.UserActivationTemplateForSetting;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/** The client's jobs, through SMSActivatePrivacyApi against the stand-in service on loopback. */
public class SMSActivatePrivacyApiTest {
    /**
     * Counter behind the generated addresses. Each signedInApi call takes the next number, so
     * user1, user2 and so on stay distinct within one run.
     */
    private static final AtomicInteger users = new AtomicInteger();
    /**
     * Shared by every test; it is set in startService before any test runs.
     */
    private static StandInSession session;

    @BeforeClass
    public static void startService() {
        session = new StandInSession();
    }

    @AfterClass
    public static void stopService() {
        session.stop();
    }

    /** A new account, signed in, with the API client the app would make for it. */
    private static SMSActivatePrivacyApi signedInApi() throws Exception {
        SMSActivateMobileUser user = session.signIn("user" + users.incrementAndGet() + "@mail.example");
        return new SMSActivatePrivacyApi(user.getApiKey());
    }

    @Test
    public void signInByEmailCode() throws Exception {
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi();
        // The address is passed with surrounding spaces while the later steps use the trimmed
        // form, so the test relies on login trimming it. The code is then read back through the
        // session's mail endpoint.
        assertEquals(SMSActivateSuccessCode.SUCCESS_SEND_CODE, api.login("  ann@mail.example "));
        SMSActivateMobileUser user = api.confirmEmailByCode(session.mailedCode("ann@mail.example"), "ann@mail.example");
        assertEquals("ann@mail.example", user.getUserName());
        assertFalse(user.getApiKey().isEmpty());
        assertTrue(api.isValidEmail("ann@mail.example"));
        assertFalse(api.isValidEmail("ann at mail"));
    }

    @Test
    public void wrongCodeIsRefusedByTheService() throws Exception {
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi();
        api.login("bob@mail.example");
        // Picks a six-digit code that is certain to differ from the mailed one, so the refusal can
        // never come from a lucky match.
        String wrong = session.mailedCode("bob@mail.example").equals("000000") ? "111111" : "000000";
        SMSActivateAuthException e = assertThrows(SMSActivateAuthException.class, () -> api.confirmEmailByCode(wrong, "bob@mail.example"));
        // The same BAD_CODE type is expected whether the server rejects the code, as here, or the
        // client rejects a malformed one, as in the next test.
        assertEquals(SMSActivatePrivacyTypeError.BAD_CODE, e.getTypeError());
    }

    @Test
    public void argumentsAreCheckedBeforeAnyRequest() {
        // The key is arbitrary and no session is set, so these assertions check only which
        // exception type each call raises. The three-character code must be refused as BAD_CODE.
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi("key");
        SMSActivateAuthException shortCode = assertThrows(SMSActivateAuthException.class, () -> api.confirmEmailByCode("123", "a@mail.example"));
        assertEquals(SMSActivatePrivacyTypeError.BAD_CODE, shortCode.getTypeError());
        assertThrows(SMSActivateAuthException.class, () -> api.login("not an email"));
        // Compare catalogue, where getCountRent(0, "any") and getCurrentActivations() succeed.
        // Here a third argument of 3, a first argument of -1, an empty service, 51 as the second
        // argument and activation id 0 must each be refused as a wrong parameter.
        assertThrows(SMSActivateWrongParameterException.class, () -> api.getCountRent(0, "any", 3));
        assertThrows(SMSActivateWrongParameterException.class, () -> api.getCountRent(-1, "any"));
        assertThrows(SMSActivateWrongParameterException.class, () -> api.getNumber(0, "", false, null, null));
        assertThrows(SMSActivateWrongParameterException.class, () -> api.getCurrentActivations(0, 51));
        assertThrows(SMSActivateWrongParameterException.class, () -> api.setStatusWithForwardPhone(0, SMSActivateClientStatus.CANCEL, null));
        // 100_000 must fail, unlike 79005556677, which callsForwardingAndTemplates sets
        // successfully. Only the broad base exception type is asserted.
        assertThrows(SMSActivateBaseException.class, () -> api.setForwardNumber("a@mail.example", 100_000L));
    }

    @Test
    public void accountBalanceRankAndTopUp() throws Exception {
        SMSActivatePrivacyApi api = signedInApi();
        BigDecimal before = api.getBalanceAndCashBackV2().getBalance();
        assertNotNull(api.getRank().getRank());
        Map<String, Object> purchase = new HashMap<>();
        // The product id is the only purchase field this test supplies.
        purchase.put("productId", "100_box_money");
        // users.get() rebuilds the address that signedInApi just used. That holds only if no other
        // signedInApi call happens in between.
        assertTrue(api.innAppPurchase("user" + users.get() + "@mail.example", purchase));
        // compareTo is used instead of equals so that a difference in scale, such as 100 against
        // 100.00, cannot fail the check. Worked example: a balance of 5 before the purchase must
        // read 105 after.
        assertEquals(0, before.add(new BigDecimal(100)).compareTo(api.getBalanceAndCashBackV2().getBalance()));
    }

    @Test
    public void badKeyBecomesAnError() {
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi("no-such-key");
        // Neither the key nor the session is known to the server. The client is expected to
        // surface the server's BAD_KEY answer as the exception message.
        api.setUserSessionId("no-such-session");
        SMSActivateBaseException e = assertThrows(SMSActivateBaseException.class, () -> api.getNumber(0, "tg", false, null, null));
        assertEquals("BAD_KEY", e.getMessage());
    }

    @Test
    public void catalogue() throws Exception {
        SMSActivatePrivacyApi api = signedInApi();
        // Each list is only checked to be non-empty, so the server's catalogue must hold at least
        // one entry for every query here.
        assertFalse(api.getAllServicesAndCountries().getServices().isEmpty());
        assertFalse(api.getAllServicesAndCountries().getCountries().isEmpty());
        assertFalse(api.getAllServicesWithMinimalPrice().getServices().isEmpty());
        assertFalse(api.getPriceCountriesByService("tg").getCountries().isEmpty());
        assertFalse(api.getTopCountriesByServiceShortName("vk", true).getData().isEmpty());
        assertFalse(api.getRentServicesAndCountriesV2(0, new HashSet<>(Collections.singleton("")), 4).getServices().isEmpty());
        assertFalse(api.getCountRent(0, "any").getServices().isEmpty());
        assertFalse(api.getCountRentWithApiKey(0, 24).getServices().isEmpty());
        // 4 is also the value rentANumber passes as the fourth argument to getRentNumber.
        assertTrue(api.getRentRange().getHours().contains(4));
        assertNotNull(api.getMarketById(1).getName());
        // setMarketId returns nothing to check; the test only requires that it does not throw.
        api.setMarketId(1);
    }

    @Test
    public void boughtNumberCostsItsPriceAndReceivesSms() throws Exception {
        SMSActivatePrivacyApi api = signedInApi();
        BigDecimal balance = api.getBalanceAndCashBackV2().getBalance();
        // The expected cost is the listed price for country 0, the same country getNumber uses.
        // Worked example: a balance of 10.00 and a price of 2.50 must leave 7.50.
        BigDecimal price = api.getPriceCountriesByService("tg").getCountries().stream()
                .filter(c -> c.getCountry() == 0).findFirst().get().getPrice();
        SMSActivateActivation activation = api.getNumber(0, "tg", false, null, null);
        assertEquals(0, balance.subtract(price).compareTo(api.getBalanceAndCashBackV2().getBalance()));
        // get(0) is the new number because the account comes fresh from signedInApi.
        SMSActivateGetCurrentActivations.CurrentActivation current = api.getCurrentActivations().getActivations().get(0);
        assertEquals(activation.getPhone(), current.getPhone());
        assertEquals(1, api.getListOfCurrentActivations().getActivations().size());
        assertEquals(SMSActivateGetStatusActivation.STATUS_WAIT_CODE, api.getStatus(activation.getId()).getStatus());

        // After delivery the status moves from waiting to OK. getStatusText yields only the digits
        // 54321, while the SMS list keeps the full message text.
        assertEquals("DELIVERED", session.sendSms(activation.getPhone(), "Your code: 54321"));
        assertEquals(SMSActivateGetStatusActivation.STATUS_OK, api.getStatus(activation.getId()).getStatus());
        assertEquals("54321", api.getStatus(activation.getId()).getStatusText());
        assertEquals("Your code: 54321", api.getListOfSMSByActivationId(activation.getId()).getSms().get(0).getText());
        // Finishing an activation that already has its code must be accepted.
        assertEquals(SMSActivateServerStatus.ACCESS_ACTIVATION,
                api.setStatusWithForwardPhone(activation.getId(), SMSActivateClientStatus.FINISH, null).getStatus());
    }

    @Test
    public void otherWaysToGetANumber() throws Exception {
        SMSActivatePrivacyApi api = signedInApi();
        Map<String, Boolean> forwards = new HashMap<>();
        forwards.put("vk", false);
        // A null forward value is accepted alongside false. The single request covering two
        // services must yield exactly one activation entry.
        forwards.put("ok", null);
        assertEquals(1, api.getMultiServiceNumber(0, forwards, null).getActivations().size());
        SMSActivateActivation first = api.getNumber(0, "vk", false, null, null);
        // The additional service reuses the first number, so the phone must match while the
        // service changes to ok.
        SMSActivateActivation additional = api.getAdditionalService(first.getId(), "ok");
        assertEquals(first.getPhone(), additional.getPhone());
        assertEquals("ok", additional.getService());
        // The extra activation is only checked when the server reports it available, so the test
        // passes either way.
        if (api.checkExtraActivation(first.getId()).isAvailable()) {
            assertEquals(first.getPhone(), api.getExtraActivation(first.getId()).getPhone());
        }
        assertEquals(SMSActivateServerStatus.ACCESS_CANCEL,
                api.setStatusWithForwardPhone(first.getId(), SMSActivateClientStatus.CANCEL, null).getStatus());
    }

    @Test
    public void rentANumber() throws Exception {
        // A fixed address is used instead of signedInApi because getFirst10InRentHistory takes the
        // user object.
        SMSActivateMobileUser user = session.signIn("rent@mail.example");
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(user.getApiKey());
        SMSActivateRentActivation rent = api.getRentNumber(0, "tg", null, 4, null);
        assertEquals(rent.getNumber(), api.getCurrentRents().getRents().get(0).getPhone());
        session.sendSms(rent.getNumber(), "Code 7788");
        // Unlike getStatusText for activations, the rent's sms field holds the whole message.
        assertEquals("Code 7788", api.getCurrentRents().getRents().get(0).getSms());
        assertEquals(SMSActivateRentStatus.SUCCESS, api.setRentStatus(rent.getId(), SMSActivateClientRentStatus.FINISH));
        // The finished rent must be the only history entry.
        assertEquals(1, api.getFirst10InRentHistory(user).getHistory().size());
    }

    @Test
    public void historyShowsMarkedNotes() throws Exception {
        SMSActivateMobileUser user = session.signIn("history@mail.example");
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(user.getApiKey());
        SMSActivateActivation ok = api.getNumber(0, "wa", false, null, null);
        session.sendSms(ok.getPhone(), "Code 1111");
        SMSActivateActivation cancelled = api.getNumber(0, "ok", false, null, null);
        api.setStatusWithForwardPhone(cancelled.getId(), SMSActivateClientStatus.CANCEL, null);
        // Only the activation that received an SMS gets the mark; the cancelled one stays
        // unmarked.
        assertTrue(api.setMarkForActivation(ok.getId(), MarkerTypeColor.RED, "work account"));

        SMSActivateGetHistoryActivation all = api.getFirst10ActivationsInHistoryActivation(user);
        assertEquals(2, all.getHistory().size());
        // The window of one minute either side of now covers activations created moments ago. Of
        // the two activations, only the marked successful one may pass both the RED and SUCCESSFUL
        // filters.
        long now = System.currentTimeMillis();
        SMSActivateGetHistoryActivation red = api.getActivationHistory(user, 0, now - 60_000, now + 60_000, 10,
                MarkerTypeColor.RED, HistoryStatusActivation.SUCCESSFUL);
        assertEquals(1, red.getHistory().size());
        assertEquals("work account", red.getHistory().get(0).getNote());
        assertTrue(api.deleteMarkForActivation(ok.getId()));
        // Once the mark is removed, a RED filter with no status filter must find nothing.
        assertEquals(0, api.getActivationHistory(user, 0, now - 60_000, now + 60_000, 10, MarkerTypeColor.RED, null).getHistory().size());
    }

    @Test
    public void callsForwardingAndTemplates() throws Exception {
        SMSActivateMobileUser user = session.signIn("forward@mail.example");
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi(user.getApiKey());
        // This is the only getNumber call in the class with true as the third argument, and
        // checkAvailableCall must report available for it.
        SMSActivateActivation activation = api.getNumber(0, "tg", true, null, null);
        assertTrue(api.checkAvailableCall(activation.getId()).isAvailable());
        assertTrue(api.createTaskForCall(activation.getId(), 79001112233L));
        assertNotNull(api.getLastCallRequestStatus(activation.getId()).getStatus());

        // A fresh address starts with no forward number, so null is expected before it is set.
        assertNull(api.getForwardNumber("forward@mail.example"));
        assertTrue(api.setForwardNumber("forward@mail.example", 79005556677L));
        assertEquals(Long.valueOf(79005556677L), api.getForwardNumber("forward@mail.example"));
        assertEquals("success", api.setForwardPhoneForActivation(activation.getId(), 79005556677L).getStatus());

        api.setFavoriteTemplates(Collections.singletonList(new UserActivationTemplateForSetting("tg", 0, true)));
        // Exactly one template must come back for this fresh account. Deleting the fetched item
        // must then leave the list empty.
        assertEquals(1, api.getUserActivationTemplates().getTemplates().size());
        api.deleteTemplateItem(api.getUserActivationTemplates().getTemplates().get(0));
        assertTrue(api.getUserActivationTemplates().getTemplates().isEmpty());
    }
}
