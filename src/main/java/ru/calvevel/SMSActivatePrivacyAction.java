/*
 * Lists the privacy API actions with their wire strings, and SMSActivatePrivacyURLBuilder writes
 * getName() as the action value. Most go out as GET on the default script. PRODUCT and
 * SET_FAVORITE_TEMPLATES are the actions sent with a JSON body.
 */
package ru.calvevel;

/**
 * Actions of the privacy API; each constant carries its wire name (lowerCamelCase of the constant).
 */
public enum SMSActivatePrivacyAction {
    CHECK_AVAILABLE_CALL("checkAvailableCall"),
    CHECK_EXTRA_ACTIVATION("checkExtraActivation"),
    CONFIRM_EMAIL_BY_CODE("confirmEmailByCode"),
    CREATE_TASK_FOR_CALL("createTaskForCall"),
    DELETE_MARK_FOR_ACTIVATION("deleteMarkForActivation"),
    DELETE_TEMPLATE_ITEM("deleteTemplateItem"),
    GET_ACTIVATION_HISTORY("getActivationHistory"),
    GET_ALL_SERVICES("getAllServices"),
    GET_ALL_SERVICES_AND_COUNTRIES("getAllServicesAndCountries"),
    /**
     * The V2 suffix belongs to the wire string, and camelCase keeps its capital V.
     */
    GET_BALANCE_AND_CASH_BACK_V2("getBalanceAndCashBackV2"),
    GET_COUNT_RENT("getCountRent"),
    GET_CURRENT_RENT("getCurrentRent"),
    GET_EXTRA_ACTIVATION("getExtraActivation"),
    GET_FORWARD_NUMBER("getForwardNumber"),
    GET_LAST_CALL_REQUEST_STATUS("getLastCallRequestStatus"),
    GET_LIST_OF_SMS("getListOfSms"),
    GET_MARKET_BY_ID("getMarketById"),
    GET_PRICE_BY_SERVICE("getPriceByService"),
    GET_RANK("getRank"),
    GET_RENT_HISTORY("getRentHistory"),
    GET_RENT_RANGE("getRentRange"),
    GET_TOP_COUNTRIES_BY_SERVICE("getTopCountriesByService"),
    GET_USER_ACTIVATION_TEMPLATES("getUserActivationTemplates"),
    LOGIN_OR_REGISTRATION("loginOrRegistration"),
    /**
     * A one-word action, so its wire string is just the constant in lower case.
     */
    PRODUCT("product"),
    SET_FAVORITE_TEMPLATES("setFavoriteTemplates"),
    SET_FORWARD_PHONE_FOR_ACTIVATION("setForwardPhoneForActivation"),
    SET_MARK_FOR_ACTIVATION("setMarkForActivation"),
    /**
     * A new action needs the server's exact string here, since nothing derives it from the
     * constant.
     */
    UPDATE_FORWARD_NUMBER("updateForwardNumber");

    /**
     * Set once per constant and never changed, which matters because enum constants are shared by
     * all callers.
     */
    private final String name;

    SMSActivatePrivacyAction(String name) {
        this.name = name;
    }

    /**
     * @return the action name as sent on the wire.
     */
    public String getName() {
        return name;
    }
}
