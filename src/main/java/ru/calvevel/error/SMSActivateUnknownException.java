/*
 * Error for an unrecognised reply; both messages reach the base class unchanged, so getMessage
 * gives the English one.
 */
package ru.calvevel.error;

import ru.calvevel.error.base.SMSActivateBaseException;

/**
 * A reply the client does not know; the English message is the reply.
 */
public class SMSActivateUnknownException extends SMSActivateBaseException {
    public SMSActivateUnknownException(String englishMessage, String russianMessage) {
        super(englishMessage, russianMessage);
    }
}
