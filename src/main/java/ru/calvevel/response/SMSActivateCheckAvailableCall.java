package ru.calvevel.response;

import lombok.Getter;

/**
 * {"success":true,"available":true}
 */
@Getter
public class SMSActivateCheckAvailableCall extends SMSActivateJsonResponse {
    /** Whether a call can be ordered for the activation. */
    private boolean available;
}
