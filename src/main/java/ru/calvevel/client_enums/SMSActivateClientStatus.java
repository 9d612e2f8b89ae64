/*
 * Maps the activation actions a client can request to the integer ids sent for them. The ids skip
 * values (1, 3, 6, 8), so callers must send getId and not ordinal.
 */
package ru.calvevel.client_enums;

/**
 * Activation status the client sets (sent as its id).
 */
public enum SMSActivateClientStatus {
    /** The SMS was sent to the number. */
    MESSAGE_WAS_SENT(1),
    /** Wait for one more code. */
    REQUEST_ONE_MORE_CODE(3),
    /** Finish the activation. */
    FINISH(6),
    /** Cancel the activation. */
    CANCEL(8);

    private final int id;

    SMSActivateClientStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
