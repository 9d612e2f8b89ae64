/*
 * Wire format shared with the stand-in server (stubs/server):
 * - Scripts: handler_api.php (default of both builders), handler_auth.php, apiMobile.php and rent.php
 *   under /stubs/, and /inc/pay/googlePayHook.php. Every request is a GET of
 *   script?action=<name>&<key>=<value>..., except the two POSTs (action product on googlePayHook.php and
 *   setFavoriteTemplates on handler_api.php), whose body is JSON.
 * - Action names are lowerCamelCase of SMSActivateAction / SMSActivatePrivacyAction constants
 *   (GET_NUMBER -> getNumber, GET_BALANCE_AND_CASH_BACK_V2 -> getBalanceAndCashBackV2); keys are
 *   lower_snake of SMSActivateURLKey / SMSActivatePrivacyURLKey constants (API_KEY -> api_key,
 *   SESSION_ID -> session_id). Values are URL-encoded (UTF-8); a null value leaves its key out.
 * - The web clients replace scheme://host[:port] with the system property smsactivate.service.url when set.
 * - Plain-text tokens: ACCESS:id:phone, ADDITIONAL:id:phone, BANNED:<text> (ban, see SMSActivateValidator),
 *   SMSActivateGetStatusActivation names (NAME or NAME:code), SMSActivateServerStatus names,
 *   SMSActivateSuccessCode names, BAD_CODE, CHANGE_SUCCESS, SUCCESS_PAYMENT, a number for getForwardNumber.
 * - Error names: the common ones in SMSActivateValidator, SMSActivateWrongParameter and
 *   SMSActivatePrivacyTypeError constant names; as plain text or in a JSON "error"/"message" field.
 * - Rent replies carry "status":"success" (the success marker) or {"status":"error","message":NAME}.
 * - JSON shapes are in the Javadoc of each response class.
 */
package ru.calvevel;

import org.jetbrains.annotations.Nullable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds a request URL of the base API.
 */
public class SMSActivateURLBuilder {
    /**
     * Origin of the default script; a placeholder, replaced through smsactivate.service.url.
     */
    public static final String SERVICE_ORIGIN = "https://service.example";
    /**
     * Default script of both builders.
     */
    public static final String DEFAULT_URL = SERVICE_ORIGIN + "/stubs/handler_api.php?";

    /**
     * Only ever appended to, so build() returns the URL so far and no pair can be removed.
     */
    private final StringBuilder url;

    /**
     * The default script with the action and the API key.
     */
    public SMSActivateURLBuilder(String apiKey, SMSActivateAction action) {
        // The action comes first, right after the base URL, and every later pair is prefixed with
        // '&'.
        this(DEFAULT_URL, SMSActivateURLKey.ACTION, action.getName());
        // A null key leaves api_key out. Key k with GET_NUMBER gives DEFAULT_URL followed by
        // action=getNumber&api_key=k.
        append(SMSActivateURLKey.API_KEY, apiKey);
    }

    /**
     * @param baseUrl   script URL ending in "?"
     * @param actionKey key the action goes under
     * @param action    wire name of the action
     */
    protected SMSActivateURLBuilder(String baseUrl, SMSActivateURLKey actionKey, String action) {
        // baseUrl must already end in '?' because nothing is inserted before the action key. The
        // action value is encoded, the key is not.
        url = new StringBuilder(baseUrl).append(actionKey.getName()).append('=').append(encode(action));
    }

    /**
     * Returns this for chaining, and the privacy subclass adds an overload for its own keys.
     */
    public SMSActivateURLBuilder append(SMSActivateURLKey key, @Nullable String value) {
        appendPair(key.getName(), value);
        return this;
    }

    /**
     * Adds key=value, or nothing when value is null.
     */
    protected void appendPair(String key, @Nullable String value) {
        // Null skips the pair entirely, while an empty string is still written as key=.
        if (value == null) return;
        // Keys go in raw and values are form-encoded: a space becomes +, ',' becomes %2C and '/'
        // becomes %2F. So a joined list a,b travels as a%2Cb and a webhook URL as one encoded
        // value.
        url.append('&').append(key).append('=').append(encode(value));
    }

    /**
     * @return the URL as built.
     */
    public String build() {
        return url.toString();
    }

    private static String encode(String value) {
        // The Charset overload of URLEncoder throws no checked exception.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
