/*
 * Status-string reply; message carries the error name and is absent on success.
 */
package ru.calvevel.response;

import lombok.Getter;

/**
 * {"status":"success"} or {"status":"error","message":"BAD_KEY"}.
 */
@Getter
public class SMSActivateResponseResult {
    private String status;
    private String message;
}
