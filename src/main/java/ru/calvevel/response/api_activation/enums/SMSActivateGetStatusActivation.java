/*
 * getStatus statuses with a by-name lookup that never yields null and folds anything unmatched
 * into UNKNOWN.
 */
package ru.calvevel.response.api_activation.enums;

/**
 * Activation status from getStatus; the constant name is the server's reply token
 * (a reply is NAME or NAME:text, text being the SMS code).
 */
public enum SMSActivateGetStatusActivation {
    /** Waiting for the SMS. */
    STATUS_WAIT_CODE,
    /** Waiting for the next SMS; the text is the previous code. */
    STATUS_WAIT_RETRY,
    /** Waiting for the SMS to be resent. */
    STATUS_WAIT_RESEND,
    /** The activation was cancelled. */
    STATUS_CANCEL,
    /** The SMS came; the text is the code. */
    STATUS_OK,
    /** Any name not listed above. */
    UNKNOWN;

    /**
     * @return the status with this name, or {@link #UNKNOWN}.
     */
    public static SMSActivateGetStatusActivation getStatusByName(String name) {
        // Exact, case-sensitive match, so "status_ok" gives UNKNOWN.
        for (SMSActivateGetStatusActivation status : values()) {
            // UNKNOWN is skipped so it never counts as a real match; a null name equals nothing
            // and also falls through to UNKNOWN.
            if (status != UNKNOWN && status.name().equals(name)) return status;
        }
        return UNKNOWN;
    }
}
