package ru.calvevel.response.api_activation;

/**
 * Current activations as read by the privacy API; same JSON as {@link SMSActivateGetCurrentActivations}.
 */
public class SMSActivatePrivacyCurrentActivations extends SMSActivateGetCurrentActivations {
}
