/*
 * Login errors, each holding an English and a Russian message. SMSActivateAuthException copies
 * both into its base exception, so the English text here is what getMessage returns for a failed
 * login.
 */
package ru.calvevel.error;

/**
 * Errors of the privacy (login) calls; the constant name is the server's reply token.
 */
public enum SMSActivatePrivacyTypeError {
    BAD_EMAIL("Invalid email address.", "Неверный адрес почты."),
    BAD_CODE("Invalid confirmation code.", "Неверный код подтверждения.");

    private final String englishMessage;
    private final String russianMessage;

    SMSActivatePrivacyTypeError(String englishMessage, String russianMessage) {
        this.englishMessage = englishMessage;
        this.russianMessage = russianMessage;
    }

    public String getEnglishMessage() {
        return englishMessage;
    }

    public String getRussianMessage() {
        return russianMessage;
    }
}
