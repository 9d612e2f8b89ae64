/*
 * Account-banned error that hands both messages to the base class unchanged and adds nothing.
 */
package ru.calvevel.error;

import ru.calvevel.error.base.SMSActivateBaseException;

/**
 * The account is banned; the English message is the server's reply.
 */
public class SMSActivateBannedException extends SMSActivateBaseException {
    public SMSActivateBannedException(String englishMessage, String russianMessage) {
        super(englishMessage, russianMessage);
    }
}
