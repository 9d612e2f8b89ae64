/*
 * Binds a validator at construction so that privacy calls parse with two arguments. Failures go
 * through that validator, so a SMSActivatePrivacyValidator also recognises privacy error names.
 */
package ru.calvevel;

import java.lang.reflect.Type;

/**
 * Parses JSON replies of the privacy API with the validator it was given.
 */
public class SMSActivatePrivacyJsonParser extends SMSActivateJsonParser {
    private final SMSActivateValidator validator;

    public SMSActivatePrivacyJsonParser(SMSActivateValidator validator) {
        this.validator = validator;
    }

    public <T> T parseJsonByType(String json, Type type) {
        return tryParseJson(json, type, validator);
    }
}
