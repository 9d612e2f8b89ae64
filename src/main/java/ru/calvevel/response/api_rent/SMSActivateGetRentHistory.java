/*
 * Rent history reply: a total and the entries, each holding a past rent's date as text, its
 * country, service, phone, price, status and SMS.
 */
package ru.calvevel.response.api_rent;

import lombok.Getter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Rent history:
 * {"total":1,"history":[{"id":1,"date":"2024-01-31 12:00:00","country":0,"service":"tg","phone":79001234567,"price":90.00,"status":1,"sms":"..."}]}
 */
@Getter
public class SMSActivateGetRentHistory {
    private int total;
    private List<Entry> history;

    /**
     * A past rent; status 1 successful, 2 not successful.
     */
    @Getter
    public static class Entry {
        private long id;
        private String date;
        private int country;
        private String service;
        private long phone;
        private BigDecimal price;
        /**
         * Uses the same 1 and 2 as the activation history entries.
         */
        private int status;
        private String sms;
    }
}
