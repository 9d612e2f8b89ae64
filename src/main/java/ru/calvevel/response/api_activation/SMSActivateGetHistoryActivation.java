/*
 * Activation history reply: a total and the entries, each a past activation with its price, SMS
 * text, note and marker.
 */
package ru.calvevel.response.api_activation;

import lombok.Getter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Activation history:
 * {"total":1,"history":[{"id":1,"date":"2024-01-31 12:00:00","country":0,"service":"tg","phone":79001234567,
 *  "price":35.00,"sms":"...","forward":false,"status":1,"note":"","markerType":0}]}
 */
@Getter
public class SMSActivateGetHistoryActivation {
    private int total;
    private List<Entry> history;

    /**
     * A past activation; status 1 successful, 2 not successful; markerType 0 none, else a {@code MarkerTypeColor} id.
     */
    @Getter
    public static class Entry {
        private long id;
        /**
         * The date stays the reply's text and is not parsed.
         */
        private String date;
        private int country;
        private String service;
        private long phone;
        private BigDecimal price;
        private String sms;
        private boolean forward;
        /**
         * status uses 1 and 2, the same values as the HistoryStatusActivation ids SUCCESSFUL and
         * NOT_SUCCESSFUL.
         */
        private int status;
        private String note;
        /**
         * A plain int; MarkerTypeColor.getById turns it into a colour and returns null for 0.
         */
        private int markerType;
    }
}
