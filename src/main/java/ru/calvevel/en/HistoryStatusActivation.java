/*
 * History filters carried as the id sent in the request; ALL sends 0, a value outside the 1 or 2
 * that entries carry.
 */
package ru.calvevel.en;

/**
 * History filter by result (sent as its id); history entries carry 1 or 2 as their status.
 */
public enum HistoryStatusActivation {
    ALL(0),
    SUCCESSFUL(1),
    NOT_SUCCESSFUL(2);

    private final int id;

    HistoryStatusActivation(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
