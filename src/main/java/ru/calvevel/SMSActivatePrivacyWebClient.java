/*
 * Adds JSON POST to the base client. The validator given at construction turns a reply that is
 * wholly a known error name into an exception.
 */
package ru.calvevel;

import com.google.gson.Gson;

import org.jetbrains.annotations.Nullable;

import ru.calvevel.listener.SMSActivateWebClientListener;

/**
 * Web client of the privacy API; also posts JSON bodies.
 */
public class SMSActivatePrivacyWebClient extends SMSActivateWebClient {
    private final SMSActivateValidator validator;
    private final Gson gson = new Gson();

    public SMSActivatePrivacyWebClient(@Nullable SMSActivateWebClientListener smsActivateWebClientListener, SMSActivateValidator validator) {
        super(smsActivateWebClientListener);
        this.validator = validator;
    }

    /**
     * POST of body as JSON (a String is sent as it is); a reply that is a known error name is thrown
     * by the validator.
     */
    public String postOrThrowCommonException(SMSActivateURLBuilder urlBuilder, Object body) {
        // A String is taken as ready JSON so it is not quoted again, and anything else is
        // serialized by Gson. A null body serializes to the text null, so it is still posted.
        String response = request(urlBuilder, body instanceof String ? (String) body : gson.toJson(body));
        // Any other reply, JSON included, is returned unchanged for the caller to parse.
        validator.throwCommonExceptionByName(response);
        return response;
    }
}
