/*
 * Login reply codes with a case-sensitive name lookup. The lookup returns UNKNOWN for anything but
 * "SUCCESS_SEND_CODE", including null and the string "UNKNOWN".
 */
package ru.calvevel.response.enums;

/**
 * Reply of loginOrRegistration; the constant name is the server's reply token.
 */
public enum SMSActivateSuccessCode {
    /** The login code was sent to the mail. */
    SUCCESS_SEND_CODE,
    /** Any other reply. */
    UNKNOWN;

    /**
     * @return the code with this name, or {@link #UNKNOWN}.
     */
    public static SMSActivateSuccessCode getByName(String name) {
        for (SMSActivateSuccessCode code : values()) {
            if (code != UNKNOWN && code.name().equals(name)) return code;
        }
        return UNKNOWN;
    }
}
