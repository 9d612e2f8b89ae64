/*
 * Maps the server's error replies to exceptions. getKnownException is the single lookup:
 * COMMON_ERRORS first, then SMSActivateWrongParameter constant names, else null. The throwing and
 * the returning helpers both build on it, and subclasses widen it by overriding. Ban detection and
 * the rent success marker are separate string tests that do not use the lookup.
 */
package ru.calvevel;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

import java.util.Map;

import ru.calvevel.error.SMSActivateBannedException;
import ru.calvevel.error.SMSActivateUnknownException;
import ru.calvevel.error.base.SMSActivateBaseException;
import ru.calvevel.error.wrong_parameter.SMSActivateWrongParameter;
import ru.calvevel.error.wrong_parameter.SMSActivateWrongParameterException;

/**
 * Turns the server's error names into exceptions.
 */
public class SMSActivateValidator {
    /**
     * Start of the ban reply, for example BANNED:2024-01-31 12:00:00.
     */
    public static final String BANNED = "BANNED";
    /**
     * Marker of a successful rent reply, which carries "status":"success".
     */
    public static final String SUCCESS_STATUS = "\"success\"";
    /**
     * Common error names the server answers with, and their Russian texts.
     */
    public static final Map<String, String> COMMON_ERRORS = Map.of(
            "BAD_KEY", "Неверный API-ключ.",
            "BAD_ACTION", "Неверное действие.",
            "ERROR_SQL", "Ошибка базы данных сервера.",
            "NO_BALANCE", "Недостаточно средств.",
            "NO_NUMBERS", "Нет свободных номеров.",
            "NO_ACTIVATION", "Активация не найдена.",
            "BAD_STATUS", "Неверный статус."
    );

    /**
     * Throws the exception of a known error name; returns for any other text.
     */
    @SneakyThrows
    public void throwCommonExceptionByName(@Nullable String errorName) {
        SMSActivateBaseException exception = getKnownException(errorName);
        // SneakyThrows lets the checked SMSActivateBaseException escape without a throws clause,
        // and unknown text returns silently.
        if (exception != null) throw exception;
    }

    /**
     * @return the exception of a known error name, otherwise an {@link SMSActivateUnknownException}.
     */
    public SMSActivateBaseException getBaseExceptionByErrorNameOrUnknown(@Nullable String errorName, @Nullable String extraMessage) {
        SMSActivateBaseException exception = getKnownException(errorName);
        if (exception != null) return exception;

        // errorName XYZ with no extra gives XYZ. With extra ctx it gives ctx XYZ, and a null name
        // gives the text null.
        String message = extraMessage == null ? String.valueOf(errorName) : extraMessage + " " + errorName;
        return new SMSActivateUnknownException(message, "Неизвестная ошибка: " + message);
    }

    /**
     * Throws if the reply is the ban reply.
     */
    public void throwExceptionWithBan(String webResponse) throws SMSActivateBannedException {
        // A prefix test only, so any reply beginning with BANNED counts as a ban, colon or not.
        if (webResponse.startsWith(BANNED)) {
            throw new SMSActivateBannedException(webResponse, "Аккаунт заблокирован: " + webResponse);
        }
    }

    /**
     * @return true when the reply lacks the success marker.
     */
    public boolean checkOnNotContainsSuccessStatus(String webResponse) {
        // A substring test for the quoted word. A body such as {"status":"success"} passes, and so
        // would any body carrying "success" as another field's value, while an unquoted success
        // does not.
        return !webResponse.contains(SUCCESS_STATUS);
    }

    /**
     * @return the exception of a known error name, or null.
     */
    @Nullable
    protected SMSActivateBaseException getKnownException(@Nullable String errorName) {
        // Needed before the lookup because a map from Map.of throws NullPointerException on
        // get(null).
        if (errorName == null) return null;

        // Exact, case-sensitive match on the whole text, so trailing spaces or a NAME:text suffix
        // do not match.
        String russianMessage = COMMON_ERRORS.get(errorName);
        // A new exception on every call, whose code is the name and whose message is the Russian
        // text.
        if (russianMessage != null) return new SMSActivateBaseException(errorName, russianMessage);

        // A linear scan of the enum by exact constant name.
        for (SMSActivateWrongParameter wrongParameter : SMSActivateWrongParameter.values()) {
            if (wrongParameter.name().equals(errorName)) return new SMSActivateWrongParameterException(wrongParameter);
        }
        return null;
    }
}
