/*
 * Widens the error-name lookup: privacy names are tried first and become SMSActivateAuthException,
 * then the base validator's common and wrong-parameter names. The base throw and lookup helpers
 * both call getKnownException, so they pick this up.
 */
package ru.calvevel;

import org.jetbrains.annotations.Nullable;

import ru.calvevel.error.SMSActivateAuthException;
import ru.calvevel.error.SMSActivatePrivacyTypeError;
import ru.calvevel.error.base.SMSActivateBaseException;

/**
 * Also knows the privacy error names ({@link SMSActivatePrivacyTypeError}).
 */
public class SMSActivatePrivacyValidator extends SMSActivateValidator {

    @Nullable
    @Override
    protected SMSActivateBaseException getKnownException(@Nullable String errorName) {
        for (SMSActivatePrivacyTypeError typeError : SMSActivatePrivacyTypeError.values()) {
            // A null name never matches, since equals on a constant name returns false, and super
            // then returns null for it.
            if (typeError.name().equals(errorName)) return new SMSActivateAuthException(typeError);
        }
        return super.getKnownException(errorName);
    }
}
