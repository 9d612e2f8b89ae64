/*
 * Login failure that keeps the privacy error behind it. The base messages are taken from that
 * error, so getTypeError tells BAD_EMAIL from BAD_CODE without parsing text.
 */
package ru.calvevel.error;

import ru.calvevel.error.base.SMSActivateBaseException;

/**
 * Login failed: bad mail address or code.
 */
public class SMSActivateAuthException extends SMSActivateBaseException {
    private final SMSActivatePrivacyTypeError typeError;

    public SMSActivateAuthException(SMSActivatePrivacyTypeError typeError) {
        super(typeError.getEnglishMessage(), typeError.getRussianMessage());
        this.typeError = typeError;
    }

    public SMSActivatePrivacyTypeError getTypeError() {
        return typeError;
    }
}
