/*
 * Issued number with its id, phone and service. It has both an empty and a full constructor, so it
 * can be filled field by field or built in one call.
 */
package ru.calvevel.response.api_activation;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * An issued number; in getMultiServiceNumber's array as {"id":1,"phone":79001234567,"service":"tg"}.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class SMSActivateActivation {
    private int id;
    private long phone;
    private String service;
}
