/*
 * Immutable pair of a status constant and the optional text that followed "NAME:" in the reply.
 */
package ru.calvevel.response.api_activation;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.jetbrains.annotations.Nullable;
import ru.calvevel.response.api_activation.enums.SMSActivateGetStatusActivation;

/**
 * Status of an activation with its text (the SMS code), null when the reply had none.
 */
@Getter
@AllArgsConstructor
public class SMSActivateGetStatusResponse {
    private final SMSActivateGetStatusActivation status;
    @Nullable
    private final String statusText;
}
