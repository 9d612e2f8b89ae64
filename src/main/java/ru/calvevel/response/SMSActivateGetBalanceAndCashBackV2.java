/*
 * Adds balance and cash back to the inherited success and error fields; BigDecimal keeps the money
 * values exact.
 */
package ru.calvevel.response;

import lombok.Getter;

import java.math.BigDecimal;

/**
 * {"success":true,"balance":100.00,"cashBack":0.00}
 */
@Getter
public class SMSActivateGetBalanceAndCashBackV2 extends SMSActivateJsonResponse {
    private BigDecimal balance;
    private BigDecimal cashBack;
}
