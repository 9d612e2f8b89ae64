/*
 * Base of the JSON replies that carry a success flag; subclasses add their own fields next to it.
 */
package ru.calvevel.response;

import lombok.Getter;

/**
 * Common JSON reply: {"success":true} or {"success":false,"error":"BAD_KEY"}.
 */
@Getter
public class SMSActivateJsonResponse {
    private boolean success;
    /** The error name, null on success. */
    private String error;
}
