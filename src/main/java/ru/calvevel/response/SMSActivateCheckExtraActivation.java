package ru.calvevel.response;

import lombok.Getter;

import java.math.BigDecimal;

/**
 * {"success":true,"available":true,"price":12.50}
 */
@Getter
public class SMSActivateCheckExtraActivation extends SMSActivateJsonResponse {
    /** Whether the activation can be extended. */
    private boolean available;
    /** Price of the extension. */
    private BigDecimal price;
}
