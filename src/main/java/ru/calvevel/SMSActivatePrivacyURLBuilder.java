/*
 * Extends the base builder for the privacy API. It starts URLs without an API key and accepts
 * privacy query keys through the same null-skipping appendPair, so one URL can mix both key sets.
 */
package ru.calvevel;

import org.jetbrains.annotations.Nullable;

import ru.calvevel.response.SMSActivateMobileUser;

/**
 * Builds a request URL of the privacy API.
 */
public class SMSActivatePrivacyURLBuilder extends SMSActivateURLBuilder {

    /**
     * The default script with the action.
     */
    public SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction action) {
        // Unlike the base public constructor, no api_key is added. appendUserData or an explicit
        // append supplies it.
        super(DEFAULT_URL, SMSActivateURLKey.ACTION, action.getName());
    }

    /**
     * The default script with a base API action.
     */
    public SMSActivatePrivacyURLBuilder(SMSActivateAction action) {
        // A base action on the default script, but without the api_key that the base public
        // constructor would append.
        super(DEFAULT_URL, SMSActivateURLKey.ACTION, action.getName());
    }

    /**
     * @param baseUrl script URL ending in "?"
     */
    public SMSActivatePrivacyURLBuilder(String baseUrl, SMSActivateURLKey actionKey, SMSActivatePrivacyAction action) {
        // A custom script, where actionKey lets the action go under a key other than action.
        super(baseUrl, actionKey, action.getName());
    }

    /**
     * Returns the privacy type so that chains stay on it. The inherited append for
     * SMSActivateURLKey returns the base type.
     */
    public SMSActivatePrivacyURLBuilder append(SMSActivatePrivacyURLKey key, @Nullable String value) {
        appendPair(key.getName(), value);
        return this;
    }

    /**
     * Identifies the user by the session id and API key of the given user.
     */
    public SMSActivatePrivacyURLBuilder appendUserData(SMSActivateMobileUser user) {
        // A null session id or key leaves that parameter out. session_id comes before api_key in
        // the URL.
        append(SMSActivatePrivacyURLKey.SESSION_ID, user.getSessionId());
        append(SMSActivateURLKey.API_KEY, user.getApiKey());
        return this;
    }
}
