/*
 * Current-rents reply holding a total and the rent list. Rent keeps status as a raw int and both
 * dates as long epoch milliseconds, so callers convert them themselves.
 */
package ru.calvevel.response.api_rent;

import lombok.Getter;

import java.util.List;

/**
 * Current rents:
 * {"total":1,"rents":[{"id":1,"phone":79001234567,"service":"tg","country":0,"createDate":..,"endDate":..,"status":0,"sms":"..."}]}
 */
@Getter
public class SMSActivateGetCurrentRent {
    private int total;
    private List<Rent> rents;

    /**
     * A current rent; dates in epoch ms, status 0 active, 1 finished, 2 cancelled; sms is the last SMS text or null.
     */
    @Getter
    public static class Rent {
        private long id;
        private long phone;
        private String service;
        private int country;
        private long createDate;
        /**
         * endDate minus createDate gives the rent length in ms; 4 hours is 14400000.
         */
        private long endDate;
        private int status;
        private String sms;
    }
}
