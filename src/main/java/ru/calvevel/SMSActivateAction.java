/*
 * Enumerates the base API actions, each with the exact string that SMSActivateURLBuilder writes as
 * the action value. Renaming a constant leaves requests unchanged, but editing its string changes
 * what the server receives.
 */
package ru.calvevel;

/**
 * Actions of the base API; each constant carries its wire name (lowerCamelCase of the constant).
 */
public enum SMSActivateAction {
    GET_ADDITIONAL_SERVICE("getAdditionalService"),
    GET_CURRENT_ACTIVATIONS("getCurrentActivations"),
    GET_MULTI_SERVICE_NUMBER("getMultiServiceNumber"),
    GET_NUMBER("getNumber"),
    GET_RENT_NUMBER("getRentNumber"),
    GET_RENT_SERVICES_AND_COUNTRIES("getRentServicesAndCountries"),
    GET_STATUS("getStatus"),
    SET_RENT_STATUS("setRentStatus"),
    SET_STATUS("setStatus");

    /**
     * Stored rather than taken from name(), because the wire form is camelCase while the constant
     * is upper snake case.
     */
    private final String name;

    SMSActivateAction(String name) {
        this.name = name;
    }

    /**
     * @return the action name as sent on the wire.
     */
    public String getName() {
        return name;
    }
}
