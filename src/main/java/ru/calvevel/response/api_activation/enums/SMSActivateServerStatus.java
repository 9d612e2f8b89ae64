/*
 * setStatus replies with a by-name lookup that maps each reply token to its constant and anything
 * else, null included, to UNKNOWN.
 */
package ru.calvevel.response.api_activation.enums;

/**
 * Reply of setStatus; the constant name is the server's reply token.
 */
public enum SMSActivateServerStatus {
    /** Ready for the SMS (client status 1). */
    ACCESS_READY,
    /** Waiting for one more code (client status 3). */
    ACCESS_RETRY_GET,
    /** The activation is finished (client status 6). */
    ACCESS_ACTIVATION,
    /** The activation is cancelled (client status 8). */
    ACCESS_CANCEL,
    /** Any name not listed above. */
    UNKNOWN;

    /**
     * @return the status with this name, or {@link #UNKNOWN}.
     */
    public static SMSActivateServerStatus getStatusByName(String name) {
        for (SMSActivateServerStatus status : values()) {
            // Case-sensitive equals: "ACCESS_READY" gives ACCESS_READY, while "access_ready" gives
            // UNKNOWN.
            if (status != UNKNOWN && status.name().equals(name)) return status;
        }
        return UNKNOWN;
    }
}
