/*
 * Keeps the call status as the raw string, beside the inherited success and error fields.
 */
package ru.calvevel.response;

import lombok.Getter;

/**
 * {"success":true,"status":"WAIT"}; status is NONE (no request), WAIT (ordered) or DONE (called).
 */
@Getter
public class SMSActivateGetLastCallRequestStatus extends SMSActivateJsonResponse {
    private String status;
}
