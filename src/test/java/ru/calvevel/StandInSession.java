package ru.calvevel;

import ru.calvevel.response.SMSActivateMobileUser;
import stubserver.StandInServer;
import stubserver.State;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The stand-in service on loopback and a user signed in on it, as the tests' starting point. */
public class StandInSession {
    public final StandInServer server = StandInServer.start(0);
    /**
     * Field initializers run before the constructor body, so the port is already known when the
     * properties are set.
     */
    public final String origin = "http://127.0.0.1:" + server.port();

    public StandInSession() {
        System.setProperty("smsactivate.service.url", origin);
        System.setProperty("smsactivate.update.url", origin);
    }

    /** Signs an address in through the login code the stand-in mails. */
    public SMSActivateMobileUser signIn(String email) throws Exception {
        SMSActivatePrivacyApi api = new SMSActivatePrivacyApi();
        api.login(email);
        SMSActivateMobileUser user = api.confirmEmailByCode(mailedCode(email), email);
        // The session id is set on this local client only; callers get it back through the
        // returned user.
        api.setUserSessionId(user.getSessionId());
        return user;
    }

    public String mailedCode(String email) throws IOException {
        // URL-encoding keeps characters such as @ and + intact in the query string.
        return get("/stand-in/mail?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
    }

    /** Sends an SMS to an issued number, as its sender would. */
    public String sendSms(long phone, String text) throws IOException {
        return get("/stand-in/sms?phone=" + phone + "&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8));
    }

    /** The stand-in's live state (accounts, numbers, catalogue), for a test to read or change. */
    public State state() throws ReflectiveOperationException {
        // Reads the server's private state field by reflection. AppLauncher uses this to change
        // catalogue.minVersion before launching.
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return (State) state.get(server);
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(origin + path).openConnection();
        // For an error status (400 and up), getInputStream throws IOException, so the failure
        // reaches the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void stop() {
        server.stop();
    }
}
