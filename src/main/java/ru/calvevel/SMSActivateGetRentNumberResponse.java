/*
 * Gson target for a successful rent reply, filled reflectively by field name, so status and phone
 * must match the JSON keys. SMSActivateApi keeps only phone.
 */
package ru.calvevel;

import ru.calvevel.response.api_rent.extra.SMSActivateRentActivation;

/**
 * Success body of getRentNumber: {"status":"success","phone":{"id":1,"number":79001234567,"endDate":1700000000000}}.
 */
public class SMSActivateGetRentNumberResponse {
    private String status;
    private SMSActivateRentActivation phone;

    public String getStatus() {
        return status;
    }

    /**
     * @return the rented number.
     */
    public SMSActivateRentActivation getSMSmsActivateGetRentNumber() {
        return phone;
    }
}
