/*
 * The SMS list of an activation. Each Sms holds a code, the full text and the date as a string,
 * all as sent in the reply.
 */
package ru.calvevel.response.api_activation;

import lombok.Getter;

import java.util.List;

/**
 * SMS of an activation: {"sms":[{"code":"123456","text":"Your code 123456","date":"2024-01-31 12:00:00"}]}.
 */
@Getter
public class SMSActivateGetListOfSMSResponse {
    private List<Sms> sms;

    /**
     * One SMS.
     */
    @Getter
    public static class Sms {
        private String code;
        private String text;
        private String date;
    }
}
