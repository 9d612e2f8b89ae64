/*
 * Wraps Gson deserialization so that callers get the typed object or one of the library's
 * exceptions, never a JsonParseException.
 */
package ru.calvevel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import lombok.SneakyThrows;

import java.lang.reflect.Type;

import ru.calvevel.error.SMSActivateUnknownException;

/**
 * Parses JSON replies.
 */
public class SMSActivateJsonParser {
    protected final Gson gson = new Gson();

    /**
     * Parses the reply; a reply that is not such JSON is an error name (thrown by the validator) or
     * unknown ({@link SMSActivateUnknownException}).
     */
    @SneakyThrows
    public <T> T tryParseJson(String json, Type type, SMSActivateValidator validator) {
        try {
            // The TypeToken type lets generic targets such as List of activations deserialize with
            // their element type.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            // Throws for a known error name and returns otherwise, so the next line always ends
            // the method with the raw reply as unknown. SneakyThrows lets the checked exceptions
            // escape undeclared.
            validator.throwCommonExceptionByName(json);
            throw new SMSActivateUnknownException(json, "Неизвестный ответ сервера: " + json);
        }
    }
}
