/*
 * Immutable wrapper of one SMSActivateServerStatus; UNKNOWN stands for any reply name the enum
 * does not list.
 */
package ru.calvevel.response.api_activation;

import lombok.AllArgsConstructor;
import lombok.Getter;
import ru.calvevel.response.api_activation.enums.SMSActivateServerStatus;

/**
 * Reply of setStatus.
 */
@Getter
@AllArgsConstructor
public class SMSActivateSetStatusResponse {
    private final SMSActivateServerStatus status;
}
