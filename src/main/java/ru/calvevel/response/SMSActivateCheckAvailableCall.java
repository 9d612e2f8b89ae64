package ru.calvevel.response;

import lombok.Getter;

import java.math.BigDecimal;
import java.util.List;

/**
 * {"success":true,"available":true,"price":12.50,"numbers":[79161234567]}
 */
@Getter
public class SMSActivateCheckAvailableCall extends SMSActivateJsonResponse {
    /** Whether a call can be ordered for the activation. */
    private boolean available;
    /** Price of the call. */
    private BigDecimal price;
    /** Numbers the call can be made to. */
    private List<Long> numbers;
}
