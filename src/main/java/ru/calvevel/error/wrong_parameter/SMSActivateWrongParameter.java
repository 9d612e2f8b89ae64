/*
 * Bad-parameter kinds, each with an English and a Russian message that
 * SMSActivateWrongParameterException copies into its base exception when it is built from a
 * constant.
 */
package ru.calvevel.error.wrong_parameter;

/**
 * Wrong request parameters; the constant name is also the server's reply token.
 */
public enum SMSActivateWrongParameter {
    WRONG_COUNTRY_ID("Wrong country id.", "Неверный id страны."),
    WRONG_OPERATOR("Wrong operator.", "Неверный оператор."),
    /**
     * BAD_SERVICE and WRONG_SERVICE are separate tokens, so each keeps its own constant and text.
     */
    BAD_SERVICE("Bad service name.", "Неверное название сервиса."),
    WRONG_SERVICE("Wrong service.", "Неверный сервис."),
    WRONG_ACTIVATION_ID("Wrong activation id.", "Неверный id активации.");

    private final String englishMessage;
    private final String russianMessage;

    SMSActivateWrongParameter(String englishMessage, String russianMessage) {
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
