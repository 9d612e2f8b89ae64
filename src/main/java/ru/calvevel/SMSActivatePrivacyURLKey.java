/*
 * Lists privacy query keys with their wire strings, written raw (not encoded) before the encoded
 * value by appendPair.
 */
package ru.calvevel;

/**
 * Query keys of the privacy API; each constant carries its wire key (lower_snake of the constant).
 */
public enum SMSActivatePrivacyURLKey {
    ACTIVATION_ID("activation_id"),
    CODE("code"),
    EMAIL("email"),
    FROM("from"),
    HOURS("hours"),
    KEY("key"),
    MARKER_TYPE("marker_type"),
    MARKET_ID("market_id"),
    NUMBER("number"),
    OWNER("owner"),
    PHONE("phone"),
    SESSION_ID("session_id"),
    SUCCESS_MODE("success_mode"),
    TEMPLATE_ID("template_id"),
    TEXT("text"),
    TO("to");

    /**
     * Final and set once per constant, so a key's wire form cannot change at run time.
     */
    private final String name;

    SMSActivatePrivacyURLKey(String name) {
        this.name = name;
    }

    /**
     * @return the query key as sent on the wire.
     */
    public String getName() {
        return name;
    }
}
