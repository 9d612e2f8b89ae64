/*
 * Bad-parameter error built either from two free messages or from a SMSActivateWrongParameter
 * constant. In the second case the constant's English and Russian texts become the messages, and
 * the constant stays available to callers.
 */
package ru.calvevel.error.wrong_parameter;

import ru.calvevel.error.base.SMSActivateBaseException;

/**
 * A wrong request parameter, found by the client or named by the server.
 */
public class SMSActivateWrongParameterException extends SMSActivateBaseException {
    private final SMSActivateWrongParameter wrongParameter;

    public SMSActivateWrongParameterException(String englishMessage, String russianMessage) {
        super(englishMessage, russianMessage);
        this.wrongParameter = null;
    }

    public SMSActivateWrongParameterException(SMSActivateWrongParameter wrongParameter) {
        // The constant must not be null, because its messages are read before the field is set.
        super(wrongParameter.getEnglishMessage(), wrongParameter.getRussianMessage());
        this.wrongParameter = wrongParameter;
    }

    /**
     * @return the parameter, or null when the exception was built from messages.
     */
    public SMSActivateWrongParameter getWrongParameter() {
        return wrongParameter;
    }
}
