/*
 * Maps the two rent actions a client can request to the integer ids sent for them: finish as 1 and
 * cancel as 2.
 */
package ru.calvevel.client_enums;

/**
 * Rent status the client sets (sent as its id).
 */
public enum SMSActivateClientRentStatus {
    /** Finish the rent. */
    FINISH(1),
    /** Cancel the rent. */
    CANCEL(2);

    private final int id;

    SMSActivateClientRentStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
