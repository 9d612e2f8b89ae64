/*
 * Wraps the SMSActivateActivation array of getMultiServiceNumber, each element naming its own
 * service, set once through the constructor.
 */
package ru.calvevel.response.api_activation;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

/**
 * The activations of one multi-service number.
 */
@Getter
@AllArgsConstructor
public class SMSActivateGetMultiServiceNumberResponse {
    private final List<SMSActivateActivation> activations;
}
