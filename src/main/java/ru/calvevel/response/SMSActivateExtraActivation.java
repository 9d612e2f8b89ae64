/*
 * Immutable id and phone pair; phone is a long because numbers such as 79001234567 exceed the int
 * range.
 */
package ru.calvevel.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The extended activation from an ACCESS:id:phone reply.
 */
@Getter
@AllArgsConstructor
public class SMSActivateExtraActivation {
    private final int activationId;
    private final long phone;
}
