/*
 * Current-activations reply: a total plus one CurrentActivation per entry.
 * SMSActivatePrivacyCurrentActivations reuses the whole shape by extending this class, so field
 * changes here affect both.
 */
package ru.calvevel.response.api_activation;

import lombok.Getter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Current activations:
 * {"total":1,"activations":[{"id":1,"phone":79001234567,"service":"tg","country":0,"forward":false,
 *  "forwardNumber":null,"status":"STATUS_WAIT_CODE","smsCode":null,"smsText":null,"smsCount":0,
 *  "createTime":1700000000000,"price":35.00}]}
 */
@Getter
public class SMSActivateGetCurrentActivations {
    private int total;
    private List<CurrentActivation> activations;

    /**
     * A current activation; status is a {@code SMSActivateGetStatusActivation} name, createTime in epoch ms.
     */
    @Getter
    public static class CurrentActivation {
        private long id;
        private long phone;
        private String service;
        private int country;
        private boolean forward;
        /**
         * A boxed Long, so a null forwardNumber in the reply stays null instead of becoming 0.
         */
        private Long forwardNumber;
        private String status;
        private String smsCode;
        private String smsText;
        private int smsCount;
        /**
         * createTime needs a long: a 13-digit millisecond value such as 1700000000000 overflows an
         * int.
         */
        private long createTime;
        private BigDecimal price;
    }
}
