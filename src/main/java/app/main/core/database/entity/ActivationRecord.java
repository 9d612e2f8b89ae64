/*
 * Plain mutable holder for one history row, with public fields and no logic. Flags are stored as
 * ints rather than booleans, with their codes documented on the fields.
 */
package app.main.core.database.entity;

/**
 * One past activation as the history screen shows it (the columns of the HistoryActivation table).
 */
public final class ActivationRecord {
    public int activationId;
    public String data;
    public int countryId;
    public String serviceId;
    public String serviceName;
    public long phoneNumber;
    /** 1 for a forward service, otherwise 0. */
    public int forwardService;
    public String noteUser;
    /** 0 for no marker, otherwise a MarkerTypeColor id. */
    public int markerId;
    /** 1 successful, 2 not successful. */
    public int status;
    public String sms;
}
