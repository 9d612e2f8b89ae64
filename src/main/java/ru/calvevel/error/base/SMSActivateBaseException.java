/*
 * Checked exception root that holds a message in two languages; subclasses only choose the texts.
 */
package ru.calvevel.error.base;

/**
 * Base of the client's errors, with an English and a Russian message. For errors the server names,
 * the English message is the error name (for example BAD_KEY).
 */
public class SMSActivateBaseException extends Exception {
    private final String englishMessage;
    private final String russianMessage;

    public SMSActivateBaseException(String englishMessage, String russianMessage) {
        // Passing the English text to super makes getMessage and stack traces show it; the Russian
        // text is reachable only through getRussianMessage.
        super(englishMessage);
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
