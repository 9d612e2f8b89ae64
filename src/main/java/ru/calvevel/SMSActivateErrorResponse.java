/*
 * Gson target for rent error bodies; Lombok generates the getters, and getMessage feeds the
 * error-name lookup.
 */
package ru.calvevel;

import lombok.Getter;

/**
 * Error body of rent calls: {"status":"error","message":"NO_NUMBERS"}.
 */
@Getter
public class SMSActivateErrorResponse {
    private String status;
    /** The error name. */
    private String message;
}
