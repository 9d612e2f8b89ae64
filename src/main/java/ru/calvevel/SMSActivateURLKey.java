/*
 * Lists base API query keys with their wire strings, written raw before the encoded value by
 * appendPair.
 */
package ru.calvevel;

/**
 * Query keys of the base API; each constant carries its wire key (lower_snake of the constant).
 */
public enum SMSActivateURLKey {
    ACTION("action"),
    API_KEY("api_key"),
    COUNTRY("country"),
    FORWARD("forward"),
    ID("id"),
    LENGTH("length"),
    MULTI_FORWARD("multi_forward"),
    MULTI_SERVICE("multi_service"),
    OPERATOR("operator"),
    PHONE_EXCEPTION("phone_exception"),
    /**
     * Carries the referral value from getRef.
     */
    REF("ref"),
    RENT_TIME("rent_time"),
    SERVICE("service"),
    START("start"),
    STATUS("status"),
    /**
     * Used for the rent webhook address, not for the request script.
     */
    URL("url");

    private final String name;

    SMSActivateURLKey(String name) {
        this.name = name;
    }

    /**
     * @return the query key as sent on the wire.
     */
    public String getName() {
        return name;
    }
}
