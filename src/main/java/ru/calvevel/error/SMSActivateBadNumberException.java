/*
 * Error for a rejected phone number; both messages embed it, so 123 gives "Bad number: 123".
 */
package ru.calvevel.error;

import ru.calvevel.error.base.SMSActivateBaseException;

/**
 * A phone number out of the accepted range.
 */
public class SMSActivateBadNumberException extends SMSActivateBaseException {
    public SMSActivateBadNumberException(long number) {
        super("Bad number: " + number, "Неверный номер: " + number);
    }
}
