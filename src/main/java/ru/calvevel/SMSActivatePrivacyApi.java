package ru.calvevel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.internet.InternetAddress;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.calvevel.client_enums.SMSActivateClientRentStatus;
import ru.calvevel.client_enums.SMSActivateClientStatus;
import ru.calvevel.en.HistoryStatusActivation;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.error.SMSActivateAuthException;
import ru.calvevel.error.SMSActivateBadNumberException;
import ru.calvevel.error.SMSActivateBannedException;
import ru.calvevel.error.SMSActivatePrivacyTypeError;
import ru.calvevel.error.SMSActivateUnknownException;
import ru.calvevel.error.base.SMSActivateBaseException;
import ru.calvevel.error.wrong_parameter.SMSActivateWrongParameter;
import ru.calvevel.error.wrong_parameter.SMSActivateWrongParameterException;
import ru.calvevel.listener.SMSActivateWebClientListener;
import ru.calvevel.response.SMSActivateAllServices;
import ru.calvevel.response.SMSActivateAllServicesAndCountries;
import ru.calvevel.response.SMSActivateCheckAvailableCall;
import ru.calvevel.response.SMSActivateCheckExtraActivation;
import ru.calvevel.response.SMSActivateExtraActivation;
import ru.calvevel.response.SMSActivateGetBalanceAndCashBackV2;
import ru.calvevel.response.SMSActivateGetLastCallRequestStatus;
import ru.calvevel.response.SMSActivateGetPriceCountriesResponse;
import ru.calvevel.response.SMSActivateGetRentServicesAndCountriesResponseV2;
import ru.calvevel.response.SMSActivateGetTopCountries;
import ru.calvevel.response.SMSActivateGetUserActivationTemplates;
import ru.calvevel.response.SMSActivateJsonResponse;
import ru.calvevel.response.SMSActivateMarket;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.SMSActivatePriceCountry;
import ru.calvevel.response.SMSActivateRank;
import ru.calvevel.response.SMSActivateRentRange;
import ru.calvevel.response.SMSActivateResponseResult;
import ru.calvevel.response.api_activation.SMSActivateActivation;
import ru.calvevel.response.api_activation.SMSActivateGetCurrentActivations;
import ru.calvevel.response.api_activation.SMSActivateGetHistoryActivation;
import ru.calvevel.response.api_activation.SMSActivateGetListOfSMSResponse;
import ru.calvevel.response.api_activation.SMSActivateGetMultiServiceNumberResponse;
import ru.calvevel.response.api_activation.SMSActivateGetStatusResponse;
import ru.calvevel.response.api_activation.SMSActivatePrivacyCurrentActivations;
import ru.calvevel.response.api_activation.SMSActivateSetStatusResponse;
import ru.calvevel.response.api_activation.enums.SMSActivateGetStatusActivation;
import ru.calvevel.response.api_activation.enums.SMSActivateServerStatus;
import ru.calvevel.response.api_rent.SMSActivateGetCountRent;
import ru.calvevel.response.api_rent.SMSActivateGetCurrentRent;
import ru.calvevel.response.api_rent.SMSActivateGetRentHistory;
import ru.calvevel.response.api_rent.enums.SMSActivateRentStatus;
import ru.calvevel.response.api_rent.extra.SMSActivateRentActivation;
import ru.calvevel.response.enums.SMSActivateSuccessCode;
import ru.calvevel.response.extra.SMSActivateServiceInfo;
import ru.calvevel.response.extra.SMSActivateTopCountry;
import ru.calvevel.response.extra.UserActivationTemplate;
import ru.calvevel.response.extra.UserActivationTemplateForSetting;

/**
 * The class provides a list of default actions in Privacy API.
 *
 * @see SMSActivateApi
 */
public class SMSActivatePrivacyApi extends SMSActivateApi {

    /**
     * Upper bound for length in the current activations and rents lists; the no-argument overloads
     * request start 0 with exactly this many entries.
     */
    public static final int SPECIAL_MAX_BATCH_SIZE = 50;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, well below Integer.MAX_VALUE (2,147,483,647); subtracting
     * it from a long timestamp promotes it to long.
     */
    public static final int DAY_IN_MILLISECONDS = 86_400_000;

    /**
     * Built once per instance; the web client and JSON parser below are created from these
     * validators.
     */
    public final SMSActivatePrivacyValidator privacyValidator;
    public final SMSActivatePrivacyWebClient webClient;
    public final SMSActivatePrivacyJsonParser jsonParser;

    /**
     * privacyValidator is created first because the web client constructor receives it.
     */
    public SMSActivatePrivacyApi() {
        privacyValidator = new SMSActivatePrivacyValidator();
        webClient = new SMSActivatePrivacyWebClient(smsActivateWebClientListener, privacyValidator);
        jsonParser = new SMSActivatePrivacyJsonParser(validator);
    }

    /**
     *
     * @param API_KEY the API key.
     */
    public SMSActivatePrivacyApi(@NotNull String API_KEY) {
        // The fields below read the inherited validator and listener, so they are built only after
        // super(API_KEY) has run.
        super(API_KEY);
        privacyValidator = new SMSActivatePrivacyValidator();
        webClient = new SMSActivatePrivacyWebClient(smsActivateWebClientListener, privacyValidator);
        jsonParser = new SMSActivatePrivacyJsonParser(validator);
    }

    /**
     * Shared path for endpoints whose JSON carries an error field: download, parse into
     * responseType, then turn a non-null error name into an exception.
     */
    private <T extends SMSActivateJsonResponse> T getAndValidateJsonResponse(SMSActivateURLBuilder urlBuilder, Class<T> responseType) {
        String jsonResponse = webClient.download(urlBuilder);

        T parsedResponse = jsonParser.parseJsonByType(jsonResponse, responseType);

        // The shared validator gets the first chance to map the error name; the privacy validator
        // is consulted only if that call returns normally.
        if (parsedResponse.getError() != null) {
            validator.throwCommonExceptionByName(parsedResponse.getError());
            privacyValidator.throwCommonExceptionByName(parsedResponse.getError());
        }

        return parsedResponse;
    }

    @SneakyThrows
    private <T> T getHistoryByActivationAndTypeOf(
            @NotNull SMSActivatePrivacyAction historyAction,
            @NotNull SMSActivateMobileUser mobileUser,
            int start,
            int length,
            long start_time,
            long end_time,
            @Nullable MarkerTypeColor markerType,
            @Nullable HistoryStatusActivation successMode,
            @NotNull Type type
    ) {
        if (start < 0) {
            throw new SMSActivateWrongParameterException(
                    "The serial number of the first activation requested must be positive.",
                    "Серийный номер первой запрошенной активации должен быть положительным."
            );
        }
        // The upper bound is checked before the lower one, so 11 gets the "no more than 10"
        // message and 0 or a negative value gets the "more than 0" message.
        if (length > 10) {
            throw new SMSActivateWrongParameterException(
                    "The number of received number in the request must be no more than 10.",
                    "Количество получаемых номеров в запросе должно быть неболее 10."
            );
        }
        if (length <= 0) {
            throw new SMSActivateWrongParameterException(
                    "The number of received number in the request must be more than 0.",
                    "Количество получаемых номеров в запросе должно быть болee 0."
            );
        }

        // History goes to handler_auth.php with an explicit action key; the user is identified
        // through appendUserData rather than a session id and API key.
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/handler_auth.php?", SMSActivateURLKey.ACTION, historyAction);
        urlBuilder
                .appendUserData(mobileUser)
                .append(SMSActivatePrivacyURLKey.FROM, String.valueOf(start_time))
                .append(SMSActivatePrivacyURLKey.TO, String.valueOf(end_time))
                .append(SMSActivateURLKey.START, String.valueOf(start))
                .append(SMSActivateURLKey.LENGTH, String.valueOf(length));

        // Optional filters are left out of the query entirely when null.
        if (markerType != null) urlBuilder.append(SMSActivatePrivacyURLKey.MARKER_TYPE, String.valueOf(markerType.getId()));
        if (successMode != null) urlBuilder.append(SMSActivatePrivacyURLKey.SUCCESS_MODE, String.valueOf(successMode.getId()));

        // The reply is parsed straight into the requested type, without the error-field check that
        // getAndValidateJsonResponse applies.
        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, type);
    }

    /**
     * Check if a call can be requested for an activation.
     *
     * @param activation_id the number of the activation for which the request will be set.
     * @return {@link SMSActivateCheckAvailableCall} when we got response and parsed it.
     */
    @NotNull
    public SMSActivateCheckAvailableCall checkAvailableCall(long activation_id) {
        // The session id comes from a static holder, so every instance sends the value last given
        // to setUserSessionId.
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.CHECK_AVAILABLE_CALL);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activation_id))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        return getAndValidateJsonResponse(urlBuilder, SMSActivateCheckAvailableCall.class);
    }

    /**
     * Check if an activation can be extended.
     *
     * @param activation_id the number of the activation for which the request will be set.
     * @return {@link SMSActivateCheckExtraActivation} when we got response and parsed it.
     */
    @NotNull
    public SMSActivateCheckExtraActivation checkExtraActivation(long activation_id) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.CHECK_EXTRA_ACTIVATION);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activation_id))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        return getAndValidateJsonResponse(urlBuilder, SMSActivateCheckExtraActivation.class);
    }

    /**
     * Confirm the mail by the code sent by mail
     * <p>
     *     For the validity of the mail check, use the method {@link #isValidEmail}
     *     The lowest available length of the confirmation code is 6 characters.
     * </p>
     *
     * @param code     Verification code
     * @param email    Mail address being tested
     * @return the user of the confirmed mail.
     * @throws SMSActivateAuthException Throws if mail is invalid format or the length of the confirmation code < 6 or the code is wrong.
     */
    @NotNull
    public SMSActivateMobileUser confirmEmailByCode(@NotNull String code, @NotNull String email) throws SMSActivateAuthException {
        // The address is checked before the code, so a bad address is reported as BAD_EMAIL even
        // when the code is also too short.
        if (!isValidEmail(email))
            throw new SMSActivateAuthException(SMSActivatePrivacyTypeError.BAD_EMAIL);

        // Codes shorter than 6 characters are rejected locally and no request is sent.
        if (code.length() < 6)
            throw new SMSActivateAuthException(SMSActivatePrivacyTypeError.BAD_CODE);

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/handler_auth.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.CONFIRM_EMAIL_BY_CODE)
                .append(SMSActivatePrivacyURLKey.CODE, code)
                .append(SMSActivatePrivacyURLKey.EMAIL, email)
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5));

        String downloadResult = webClient.download(urlBuilder);

        // The raw reply is checked for the BAD_CODE name before parsing. Any reply containing that
        // text becomes BAD_CODE and never reaches the JSON parser.
        if (downloadResult.contains(SMSActivatePrivacyTypeError.BAD_CODE.name())) {
            throw new SMSActivateAuthException(SMSActivatePrivacyTypeError.BAD_CODE);
        }

        return jsonParser.parseJsonByType(downloadResult, new TypeToken<SMSActivateMobileUser>(){}.getType());
    }

    /**
     * Create a task to call the phone.
     *
     * @param activationId the number of the activation for which the request will be set.
     * @param phone        phone number for the call.
     * @return true if the server reported success.
     */
    @NotNull
    public boolean createTaskForCall(long activationId, long phone) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.CREATE_TASK_FOR_CALL);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activationId))
                .append(SMSActivatePrivacyURLKey.PHONE, String.valueOf(phone))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        // If the reply carried an error the validators recognise, getAndValidateJsonResponse has
        // already thrown, and the flag is never read.
        SMSActivateJsonResponse response = getAndValidateJsonResponse(urlBuilder, SMSActivateJsonResponse.class);

        return response.isSuccess();
    }

    /**
     * Delete the mark of an activation.
     *
     * @param activationId the number of the activation for which the request will be set.
     * @return true if the server reported success.
     */
    @NotNull
    public boolean deleteMarkForActivation(long activationId) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.DELETE_MARK_FOR_ACTIVATION);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activationId))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        SMSActivateJsonResponse jsonResponse = getAndValidateJsonResponse(urlBuilder, SMSActivateJsonResponse.class);

        return jsonResponse.isSuccess();
    }

    /**
     * Delete a user activation template.
     *
     * @param template the activation template required for the request.
     * @return the execution status of the function
     */
    @NotNull
    public SMSActivateResponseResult deleteTemplateItem(UserActivationTemplate template) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.DELETE_TEMPLATE_ITEM);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.TEMPLATE_ID, String.valueOf(template.getTemplateId()))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateResponseResult>(){}.getType());
    }

    /**
     * Get the activation history of the last 24 hours.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       the number from which the display starts.
     * @return Information about user requests.
     * @throws SMSActivateWrongParameterException Throws if start < 0
     */
    @NotNull
    public SMSActivateGetHistoryActivation getActivationHistory(@NotNull SMSActivateMobileUser mobileUser, int start) {
        // The window is the 24 hours ending now. For example, end = 1,000,000,000,000 gives
        // start_time = 999,913,600,000.
        long end = System.currentTimeMillis();
        long start_time = end - DAY_IN_MILLISECONDS;

        return getActivationHistory(mobileUser, start, start_time, end);
    }

    /**
     * Get the activation history between two times, 10 entries at most.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       the number from which the display starts.
     * @param start_time  the start time in milliseconds from which the history of activations will be returned.
     * @param end_time    end time in milliseconds from which the history of activations will be returned.
     * @return Information about user requests.
     * @throws SMSActivateWrongParameterException Throws if start < 0
     */
    @NotNull
    public SMSActivateGetHistoryActivation getActivationHistory(
            @NotNull SMSActivateMobileUser mobileUser,
            int start,
            long start_time, long end_time) {
        // 10 is the largest length the history helper accepts.
        return getActivationHistory(mobileUser, start, start_time, end_time, 10);
    }

    /**
     * Get the activation history between two times.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       the number from which the display starts.
     * @param start_time  the start time in milliseconds from which the history of activations will be returned.
     * @param end_time    end time in milliseconds from which the history of activations will be returned.
     * @param length      number of activations from history
     * @return Information about user requests.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 10 or length <= 0
     */
    @NotNull
    public SMSActivateGetHistoryActivation getActivationHistory(
            @NotNull SMSActivateMobileUser mobileUser,
            int start,
            long start_time,
            long end_time,
            int length) {
        // No marker or success-mode filter, so neither parameter is sent.
        return getHistoryByActivationAndTypeOf(
                SMSActivatePrivacyAction.GET_ACTIVATION_HISTORY,
                mobileUser,
                start,
                length,
                start_time,
                end_time,
                null,
                null,
                new TypeToken<SMSActivateGetHistoryActivation>(){}.getType()
        );
    }

    /**
     * Get the activation history between two times, filtered by marker and success mode.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       the number from which the display starts.
     * @param start_time  the start time in milliseconds from which the history of activations will be returned.
     * @param end_time    end time in milliseconds from which the history of activations will be returned.
     * @param length      value of length (to get X activations from history)
     * @param markerType    marker filter, not sent if null
     * @param successStatus success mode filter, not sent if null
     * @return                Information about user requests.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 10 or length <= 0
     */
    @NotNull
    public SMSActivateGetHistoryActivation getActivationHistory(
            @NotNull SMSActivateMobileUser mobileUser,
            int start,
            long start_time,
            long end_time,
            int length,
            MarkerTypeColor markerType,
            HistoryStatusActivation successStatus
    ) {
        // Null filters are passed through and then omitted from the query by the helper.
        return getHistoryByActivationAndTypeOf(
                SMSActivatePrivacyAction.GET_ACTIVATION_HISTORY,
                mobileUser,
                start,
                length,
                start_time,
                end_time,
                markerType,
                successStatus,
                new TypeToken<SMSActivateGetHistoryActivation>(){}.getType()
        );
    }

    /**
     * Get an additional service for an activation.
     * <p>
     *     On success the server answers with a line ADDITIONAL:id:phone, which is parsed into the activation.
     * </p>
     *
     * @param id ID of the activation for which the additional service is requested
     * @param service   Abbreviation for the SMS service in calvevel
     * @return {@link SMSActivateActivation}
     * @throws SMSActivateBaseException throws if errors were getting from server
     */
    @Override
    public SMSActivateActivation getAdditionalService(
            int id,
            @NotNull String service) throws SMSActivateBaseException {
        // OWNER is sent as 5, like the other owner-tagged requests in this class.
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivateAction.GET_ADDITIONAL_SERVICE);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5))
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.ID, String.valueOf(id))
                .append(SMSActivateURLKey.SERVICE, service);

        String webResultString = webClient.download(urlBuilder);

        // Expected reply shape is ADDITIONAL:id:phone, e.g. "ADDITIONAL:42:1234567" gives id 42
        // and phone 1234567. Any other reply is mapped to an exception by name.
        if (webResultString.startsWith("ADDITIONAL")) {
            try {
                String[] activationParams = webResultString.split(":");
                // The id is parsed as int and the phone as long, because phone numbers can exceed
                // int's 10-digit range.
                int activationId = Integer.parseInt(activationParams[1]);
                long activationPhone = Long.parseLong(activationParams[2]);

                return new SMSActivateActivation(activationId, activationPhone, service);
            } catch (NumberFormatException e) {
                // Non-numeric id or phone parts are reported together with the full raw reply.
                throw validator.getBaseExceptionByErrorNameOrUnknown(webResultString, "Error formatting to number.");
            }
        } else {
            throw validator.getBaseExceptionByErrorNameOrUnknown(webResultString, null);
        }
    }

    /**
     * Get all countries and services.
     *
     * @return {@link SMSActivateAllServicesAndCountries}
     */
    @NotNull
    public SMSActivateAllServicesAndCountries getAllServicesAndCountries() {
        // Public catalogue request: no session id or API key is attached.
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/apiMobile.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_ALL_SERVICES_AND_COUNTRIES);

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateAllServicesAndCountries>(){}.getType());
    }

    /**
     * Get all services with their minimal price.
     *
     * @return {@link SMSActivateAllServices}
     */
    @NotNull
    public SMSActivateAllServices getAllServicesWithMinimalPrice() {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/apiMobile.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_ALL_SERVICES);

        String jsonResponse = webClient.download(urlBuilder);

        // The server returns a bare JSON array, which is wrapped in SMSActivateAllServices.
        List<SMSActivateServiceInfo> allServices = jsonParser.parseJsonByType(jsonResponse, new TypeToken<List<SMSActivateServiceInfo>>(){}.getType());

        return new SMSActivateAllServices(allServices);
    }

    /**
     * Requesting balance.
     * @return {@link SMSActivateGetBalanceAndCashBackV2} when we got response and parsed it.
     */
    @NotNull
    public SMSActivateGetBalanceAndCashBackV2 getBalanceAndCashBackV2() {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.GET_BALANCE_AND_CASH_BACK_V2);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        return getAndValidateJsonResponse(urlBuilder, SMSActivateGetBalanceAndCashBackV2.class);
    }

    /**
     *
     * @param country 	     the ID of the country for which the number is requested.
     * @param operator 		 the name of the operator for which the number is requested.
     * @return {@link SMSActivateGetCountRent} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if country < 0 or operator is empty
     */
    @NotNull
    public SMSActivateGetCountRent getCountRent(int country, @NotNull String operator) { return getCountRent(country, operator, 4); }

    /**
     *
     * @param country 	     the ID of the country for which the number is requested.
     * @param operator 		 the name of the operator for which the number is requested.
     * @param rentHours      the length of renting in hours
     * @return {@link SMSActivateGetCountRent} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if country < 0, rentHours < 4 or operator is empty
     */
    @NotNull
    @SneakyThrows
    public SMSActivateGetCountRent getCountRent(int country, @NotNull String operator, int rentHours) {
        // 4 hours is the minimum and is itself accepted. Checks run in the order hours, country,
        // operator, so only the first failing one is reported.
        if (rentHours < 4)
            throw new SMSActivateWrongParameterException(
                    "Time rent can't be less than 4",
                    "Время аренды не может быть меньше 4"
            );
        if (country < 0) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_COUNTRY_ID);
        }
        if (operator.isEmpty()) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_OPERATOR);
        }

        // Unlike getCountRentWithApiKey, this request carries no session id and no API key.
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/rent.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_COUNT_RENT);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.HOURS, String.valueOf(rentHours))
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.OPERATOR, operator);

        String webResultString = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(webResultString, new TypeToken<SMSActivateGetCountRent>(){}.getType());
    }

    /**
     *
     * @param country 	     the ID of the country for which the number is requested.
     * @param rentHours      the length of renting in hours
     * @return {@link SMSActivateGetCountRent} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if country < 0 or rentHours < 4
     */
    @NotNull
    public SMSActivateGetCountRent getCountRentWithApiKey(int country, int rentHours) {
        // "any" is non-empty, so it passes the operator check in the overload.
        return getCountRentWithApiKey(country, rentHours, "any");
    }

    /**
     *
     * @param country 	     the ID of the country for which the number is requested.
     * @param rentHours      the length of renting in hours
     * @param operator 		 the name of the operator for which the number is requested.
     * @return {@link SMSActivateGetCountRent} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if country < 0, rentHours < 4 or operator is empty
     */
    @NotNull
    @SneakyThrows
    public SMSActivateGetCountRent getCountRentWithApiKey(int country, int rentHours, @NotNull String operator) {
        if (rentHours < 4)
            throw new SMSActivateWrongParameterException(
                    "Time rent can't be less than 4",
                    "Время аренды не может быть меньше 4"
            );
        if (country < 0) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_COUNTRY_ID);
        }
        if (operator.isEmpty()) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_OPERATOR);
        }

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/rent.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_COUNT_RENT);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.HOURS, String.valueOf(rentHours))
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.OPERATOR, operator)
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        String webResultString = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(webResultString, new TypeToken<SMSActivateGetCountRent>(){}.getType());
    }

    /**
     * Get the list of current activations.
     *
     * @deprecated Use {@link #getListOfCurrentActivations}
     * @return {@link SMSActivateGetCurrentActivations} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 50
     */
    @NotNull
    @Override
    @Deprecated
    public SMSActivateGetCurrentActivations getCurrentActivations() throws SMSActivateWrongParameterException {
        // Defaults to the first page of the largest allowed size: start 0, length 50.
        return getCurrentActivations(0, SPECIAL_MAX_BATCH_SIZE);
    }

    /**
     * Get the list of current activations.
     *
     * @deprecated Use {@link #getListOfCurrentActivations}
     * @param start       the position from which the display will start
     * @param length      Number of activations displayed
     * @return {@link SMSActivateGetCurrentActivations} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 50
     */
    @NotNull
    @Override
    @Deprecated
    public SMSActivateGetCurrentActivations getCurrentActivations(int start, int length) throws SMSActivateWrongParameterException {
        if (start < 0) {
            throw new SMSActivateWrongParameterException(
                    "The serial number of the first activation requested must be positive.",
                    "Серийный номер первой запрошенной активации должен быть положительным."
            );
        }
        if (length > SPECIAL_MAX_BATCH_SIZE) {
            throw new SMSActivateWrongParameterException(
                    "The number of received activations in the request must be no more than " +
                            SPECIAL_MAX_BATCH_SIZE + ".",
                    "Количество получаемых активаций в запросе должно быть неболее " +
                            SPECIAL_MAX_BATCH_SIZE + "."
            );
        }
        // This request uses the base builder keyed by the API key, with no session id.
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(getApiKey(), SMSActivateAction.GET_CURRENT_ACTIVATIONS);
        urlBuilder
                .append(SMSActivateURLKey.START, String.valueOf(start))
                .append(SMSActivateURLKey.LENGTH, String.valueOf(length));

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateGetCurrentActivations>(){}.getType());
    }

    /**
     *
     * @return {@link SMSActivateGetCurrentRent} when we got response and parsed it.
     */
    @NotNull
    public SMSActivateGetCurrentRent getCurrentRents() {
        // Defaults to start 0 and the largest allowed length.
        return getCurrentRents(0, SPECIAL_MAX_BATCH_SIZE);
    }

    /**
     *
     * @param start       the position from which the display will start
     * @param length      Number of rents displayed
     * @return {@link SMSActivateGetCurrentRent} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 50
     */
    @SneakyThrows
    public SMSActivateGetCurrentRent getCurrentRents(int start, int length) {
        if (start < 0) {
            throw new SMSActivateWrongParameterException(
                    "The serial number of the first rent requested must be positive.",
                    "Серийный номер первой запрошенной аренды должен быть положительным."
            );
        }
        if (length > SPECIAL_MAX_BATCH_SIZE) {
            throw new SMSActivateWrongParameterException(
                    "The number of received rents in the request must be no more than " +
                            SPECIAL_MAX_BATCH_SIZE + ".",
                    "Количество получаемых аренд в запросе должно быть неболее " +
                            SPECIAL_MAX_BATCH_SIZE + "."
            );
        }

        // Rents are requested through the privacy builder with both session id and API key.
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.GET_CURRENT_RENT);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.START, String.valueOf(start))
                .append(SMSActivateURLKey.LENGTH, String.valueOf(length));

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateGetCurrentRent>(){}.getType());
    }

    /**
     * Extend an activation.
     *
     * @param activationId  id activation
     * @return {@link SMSActivateExtraActivation}
     * @throws SMSActivateBaseException throws if errors were getting from server
     */
    public SMSActivateExtraActivation getExtraActivation(long activationId) throws SMSActivateBaseException {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.GET_EXTRA_ACTIVATION);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activationId))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        String webResultString = webClient.download(urlBuilder);

        // The ban check runs before the ACCESS prefix check, so a ban reply raises the ban
        // exception rather than a generic one.
        validator.throwExceptionWithBan(webResultString);

        // Success reply is ACCESS-prefixed and colon-separated as prefix:id:phone, e.g.
        // "ACCESS:42:1234567" gives id 42 and phone 1234567.
        if (webResultString.startsWith("ACCESS")) {
            try {
                String[] activationParams = webResultString.split(":");
                int activationId1 = Integer.parseInt(activationParams[1]);
                long activationPhone = Long.parseLong(activationParams[2]);

                return new SMSActivateExtraActivation(activationId1, activationPhone);
            } catch (NumberFormatException e) {
                throw validator.getBaseExceptionByErrorNameOrUnknown(webResultString, "Error formatting to number.");
            }
        } else {
            // Privacy-specific error names are tried first; otherwise the base validator builds
            // the exception, which is thrown here.
            privacyValidator.throwCommonExceptionByName(webResultString);

            throw validator.getBaseExceptionByErrorNameOrUnknown(webResultString, null);
        }
    }

    /**
     * This action is similar to {@link #getActivationHistory(SMSActivateMobileUser, int) getActivationHistory}
     * with the difference that we will get only the first 10 activations from the history.
     *
     * @param mobileUser  User for getting information about the user session
     * @return Information about user requests.
     */
    @NotNull
    public SMSActivateGetHistoryActivation getFirst10ActivationsInHistoryActivation(@NotNull SMSActivateMobileUser mobileUser) {
        // Start 0 with the default length of 10, over the last 24 hours.
        return getActivationHistory(mobileUser, 0);
    }

    /**
     * This action is similar to {@link #getRentHistory(SMSActivateMobileUser, int) getRentHistory}
     * with the difference that we will get only the first 10 rents from the history.
     *
     * @param mobileUser  User for getting information about the user session
     * @return Information about user requests.
     */
    @NotNull
    public SMSActivateGetRentHistory getFirst10InRentHistory(@NotNull SMSActivateMobileUser mobileUser) {
        // Start 0 with the default length of 10, over the last 24 hours.
        return getRentHistory(mobileUser, 0);
    }

    /**
     * Get the number linked to a mailbox.
     *
     * @param email  Check the mailbox
     * @return The number that is linked to the entered mailbox, or null if the server answers 0.
     */
    @Nullable
    public Long getForwardNumber(@NotNull String email) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/handler_auth.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_FORWARD_NUMBER);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.EMAIL, email);

        String strResponse = webClient.download(urlBuilder);

        // A non-numeric reply throws NumberFormatException. A reply of 0 means no number is linked
        // and is returned as null.
        long linkedNumber = Long.parseLong(strResponse);
        return linkedNumber == 0 ? null : linkedNumber;
    }

    /**
     * Get the status of the last call request.
     * @param activationId the number of the activation for which the request will be set.
     * @return {@link SMSActivateGetLastCallRequestStatus} when we got response and parsed it.
     */
    @NotNull
    public SMSActivateGetLastCallRequestStatus getLastCallRequestStatus(long activationId) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.GET_LAST_CALL_REQUEST_STATUS);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activationId))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        return getAndValidateJsonResponse(urlBuilder, SMSActivateGetLastCallRequestStatus.class);
    }

    /**
     * Get the list of current activations.
     *
     * @return {@link SMSActivatePrivacyCurrentActivations} when we got response and parsed it.
     */
    @NotNull
    public SMSActivatePrivacyCurrentActivations getListOfCurrentActivations() {
        // Defaults to start 0 and the largest allowed length.
        return getListOfCurrentActivations(0, SPECIAL_MAX_BATCH_SIZE);
    }

    /**
     * Get the list of current activations.
     *
     * @param start       the position from which the display will start
     * @param length      Number of activations displayed
     * @return {@link SMSActivatePrivacyCurrentActivations} when we got response and parsed it.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 50
     */
    @NotNull
    @SneakyThrows
    public SMSActivatePrivacyCurrentActivations getListOfCurrentActivations(int start, int length) {
        if (start < 0) {
            throw new SMSActivateWrongParameterException(
                    "The serial number of the first activation requested must be positive.",
                    "Серийный номер первой запрошенной активации должен быть положительным."
            );
        }
        if (length > SPECIAL_MAX_BATCH_SIZE) {
            throw new SMSActivateWrongParameterException(
                    "The number of received activations in the request must be no more than " +
                            SPECIAL_MAX_BATCH_SIZE + ".",
                    "Количество получаемых активаций в запросе должно быть неболее " +
                            SPECIAL_MAX_BATCH_SIZE + "."
            );
        }
        // Same request as getCurrentActivations, but parsed into the privacy response type.
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(getApiKey(), SMSActivateAction.GET_CURRENT_ACTIVATIONS);
        urlBuilder
                .append(SMSActivateURLKey.START, String.valueOf(start))
                .append(SMSActivateURLKey.LENGTH, String.valueOf(length));

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivatePrivacyCurrentActivations>(){}.getType());
    }

    /**
     * Get activation list of SMS.
     * @param activationId id (activation).
     * @return response when we got response and parsed it.
     */
    @NotNull
    public SMSActivateGetListOfSMSResponse getListOfSMSByActivationId(int activationId) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.GET_LIST_OF_SMS);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.ID, String.valueOf(activationId));

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateGetListOfSMSResponse>(){}.getType());
    }

    /**
     *
     * @param marketId the ID of the market.
     * @return {@link SMSActivateMarket} when we got response and parsed it.
     */
    public SMSActivateMarket getMarketById(int marketId) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/apiMobile.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_MARKET_BY_ID)
                .append(SMSActivatePrivacyURLKey.MARKET_ID, String.valueOf(marketId))
                .append(SMSActivatePrivacyURLKey.KEY, "YOUR_MARKET_KEY");

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, SMSActivateMarket.class);
    }

    /**
     * Get a multi-number.
     * <p>
     *     Similar to {@link #getNumber} but requests one number for several services at the same time.
     *     Null and empty services and null forward flags are removed from the map.
     * </p>
     *
     * @param country         the ID of the country for which the number is requested.
     * @param forwardsMap     services mapped to their forward flag.
     * @param operators       the names of the operators for which the number is requested, may be null.
     * @return                The activations with the help of which you can receive the activation code.
     * @throws SMSActivateWrongParameterException Throws if country < 0
     * @throws SMSActivateBannedException         Throws if account was banned
     */
    @Override
    public SMSActivateGetMultiServiceNumberResponse getMultiServiceNumber(
            int country,
            Map<String, Boolean> forwardsMap,
            Set<String> operators) throws SMSActivateBannedException, SMSActivateWrongParameterException {

        // Country is validated before the caller's map is modified.
        if (country < 0) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_COUNTRY_ID);
        }
        // values is also a view; removing a null flag removes its whole entry from the caller's
        // map.
        Collection<Boolean> forwards = forwardsMap.values();
        forwards.removeIf(Objects::isNull);
        // keySet is a view, so removing null or empty keys removes those entries from the caller's
        // map itself.
        Set<String> servicesSet = forwardsMap.keySet();
        servicesSet.removeIf(Objects::isNull);
        servicesSet.removeIf(String::isEmpty);
        String services = String.join(",", servicesSet);

        // Boolean.toString gives "true"/"false". Keys and values of one map iterate in matching
        // order, e.g. {a=true, b=false} gives "a,b" and "true,false".
        String strForwards = forwards.stream().map(Object::toString).collect(Collectors.joining(","));
        // A null operator set stays null rather than becoming an empty string.
        String strOperators = operators != null ? String.join(",", operators) : null;

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivateAction.GET_MULTI_SERVICE_NUMBER);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5))
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.MULTI_SERVICE, services)
                .append(SMSActivateURLKey.MULTI_FORWARD, strForwards)
                .append(SMSActivateURLKey.OPERATOR, strOperators)
                .append(SMSActivateURLKey.REF, String.valueOf(getRef()));

        String jsonResponse = webClient.download(urlBuilder);

        // A fresh base parser is used; the validator is passed to tryParseJson for its error
        // handling.
        SMSActivateJsonParser parser = new SMSActivateJsonParser();

        // Ban replies are turned into an exception before the list is parsed.
        validator.throwExceptionWithBan(jsonResponse);

        List<SMSActivateActivation> activations = parser.tryParseJson(
                jsonResponse, new TypeToken<List<SMSActivateActivation>>(){}.getType(), validator);

        return new SMSActivateGetMultiServiceNumberResponse(activations);
    }

    /**
     * Get a number for activation with specified parameters and OWNER reference.
     *
     * @param country          the ID of the country for which the number is requested.
     * @param service          Abbreviation for the SMS service in calvevel.
     * @param forward          forward flag for the request.
     * @param operators        the names of the operators for which the number is requested, may be null.
     * @param phoneExceptions  excluded phone prefixes, may be null.
     * @return                 {@link SMSActivateActivation}
     */
    @Override
    @SneakyThrows
    public SMSActivateActivation getNumber(
            int country,
            String service,
            boolean forward,
            @Nullable Set<String> operators,
            @Nullable Set<String> phoneExceptions) {

        // Country is checked before service, so a request with both wrong reports only
        // WRONG_COUNTRY_ID.
        if (country < 0) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_COUNTRY_ID);
        }
        if (service.isEmpty()) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.BAD_SERVICE);
        }

        String strOperators = null;
        String strPhoneExceptions = null;

        // Empty names are removed from the caller's set itself. If all are removed, String.join
        // returns "" rather than null.
        if (operators != null) {
            operators.removeIf(op -> op.contentEquals(""));
            strOperators = String.join(",", operators);
        }

        // Same treatment as operators: empty entries are dropped from the caller's set before
        // joining.
        if (phoneExceptions != null) {
            phoneExceptions.removeIf(phoneException -> phoneException.contentEquals(""));
            strPhoneExceptions = String.join(",", phoneExceptions);
        }

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivateAction.GET_NUMBER);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5))
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.SERVICE, service)
                .append(SMSActivateURLKey.FORWARD, forward ? "1" : "0")
                .append(SMSActivateURLKey.OPERATOR, strOperators)
                .append(SMSActivateURLKey.PHONE_EXCEPTION, strPhoneExceptions);

        String webResultString = webClient.download(urlBuilder);

        // The ban check comes before the ACCESS prefix check, as in getExtraActivation.
        validator.throwExceptionWithBan(webResultString);

        // Success reply is prefix:id:phone with an ACCESS prefix; the requested service is
        // attached to the result.
        if (webResultString.startsWith("ACCESS")) {
            try {
                String[] activationParams = webResultString.split(":");
                int activationId = Integer.parseInt(activationParams[1]);
                long activationPhone = Long.parseLong(activationParams[2]);

                return new SMSActivateActivation(activationId, activationPhone, service);
            } catch (NumberFormatException e) {
                throw validator.getBaseExceptionByErrorNameOrUnknown(webResultString, "Error formatting to number.");
            }
        } else {
            // Privacy error names are tried first; otherwise the base validator builds the
            // exception thrown here.
            privacyValidator.throwCommonExceptionByName(webResultString);

            throw validator.getBaseExceptionByErrorNameOrUnknown(webResultString, null);
        }
    }

    /**
     * Get the prices and counts of numbers for a service by country.
     *
     * @param service       Abbreviation for the SMS service in calvevel for which the price list will be displayed.
     * @return              information about the price of numbers by country.
     * @throws SMSActivateWrongParameterException Throws if service is empty
     */
    public SMSActivateGetPriceCountriesResponse getPriceCountriesByService(String service) throws SMSActivateWrongParameterException {
        // Same as the forward variant with forward false, so FORWARD=0 is sent.
        return getPriceCountriesByServiceAndForward(service, false);
    }

    /**
     * Get the prices and counts of numbers for a service by country.
     *
     * @param service       Abbreviation for the SMS service in calvevel for which the price list will be displayed.
     * @param forward       forward flag for the request.
     * @return              information about the price of numbers by country.
     * @throws SMSActivateWrongParameterException Throws if service is empty
     */
    @NotNull
    public SMSActivateGetPriceCountriesResponse getPriceCountriesByServiceAndForward(@NotNull String service, boolean forward) throws SMSActivateWrongParameterException {
        if (service.isEmpty()) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_SERVICE);
        }

        // Public catalogue request: no session id or API key is attached.
        SMSActivateURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/apiMobile.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_PRICE_BY_SERVICE);
        urlBuilder
                .append(SMSActivateURLKey.SERVICE, service)
                .append(SMSActivateURLKey.FORWARD, forward ? "1" : "0");

        String jsonResponse = webClient.download(urlBuilder);

        // The reply is a bare JSON array of per-country entries, wrapped in the response object.
        List<SMSActivatePriceCountry> countries = jsonParser.parseJsonByType(jsonResponse, new TypeToken<List<SMSActivatePriceCountry>>(){}.getType());

        return new SMSActivateGetPriceCountriesResponse(countries);
    }

    /**
     * Get user Rank.
     *
     * @return user Rank if we got valid response.
     */
    @NotNull
    public SMSActivateRank getRank() {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.GET_RANK);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, SMSActivateRank.class);
    }

    /**
     * Get the rent history of the last 24 hours, 10 entries at most.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       the number from which the display starts.
     * @return Information about user requests.
     * @throws SMSActivateWrongParameterException Throws if start < 0
     */
    @NotNull
    public SMSActivateGetRentHistory getRentHistory(@NotNull SMSActivateMobileUser mobileUser, int start) {
        // 10 is the largest length the history helper accepts.
        return getRentHistory(mobileUser, start, 10);
    }

    /**
     * Get the rent history of the last 24 hours.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       the number from which the display starts.
     * @param length number off rent activations.
     * @return Information about user requests.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 10 or length <= 0
     */
    @NotNull
    public SMSActivateGetRentHistory getRentHistory(@NotNull SMSActivateMobileUser mobileUser, int start, int length) {
        long end = System.currentTimeMillis();
        // The same 24-hour window as the activation history: end minus 86,400,000 ms.
        long start_time = end - (DAY_IN_MILLISECONDS);

        return getRentHistory(mobileUser, start, start_time, end, length);
    }

    /**
     * Get the rent history between two times.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       the number from which the display starts.
     * @param start_time   the start time in milliseconds from which the history will be returned.
     * @param end_time     end time in milliseconds from which the history will be returned.
     * @param length length value (to get X rents from history)
     * @return Information about user requests.
     * @throws SMSActivateWrongParameterException Throws if start < 0 or length > 10 or length <= 0
     */
    @NotNull
    public SMSActivateGetRentHistory getRentHistory(
            @NotNull SMSActivateMobileUser mobileUser,
            int start,
            long start_time,
            long end_time,
            int length) {
        return getHistoryByActivationAndTypeOf(
                SMSActivatePrivacyAction.GET_RENT_HISTORY,
                mobileUser,
                start,
                length,
                start_time,
                end_time,
                null,
                null,
                new TypeToken<SMSActivateGetRentHistory>(){}.getType()
        );
    }

    /**
     * Get rent history.
     *
     * @param mobileUser  User for getting information about the user session
     * @param start       start the number from which the display starts.
     * @param start_time  the start time in milliseconds from which the history will be returned.
     * @param end_time    end time in milliseconds from which the history will be returned.
     * @param length      length value (to get X rents from history)
     * @param markerType  marker filter, not sent if null
     * @param successStatus value of history status activation, not sent if null
     * @return Information about user requests.
     */
    @NotNull
    public SMSActivateGetRentHistory getRentHistory(
            @NotNull SMSActivateMobileUser mobileUser,
            int start,
            long start_time,
            long end_time,
            int length,
            @Nullable MarkerTypeColor markerType,
            @Nullable HistoryStatusActivation successStatus
    ) {
        return getHistoryByActivationAndTypeOf(
                SMSActivatePrivacyAction.GET_RENT_HISTORY,
                mobileUser,
                start,
                length,
                start_time,
                end_time,
                markerType,
                successStatus,
                new TypeToken<SMSActivateGetRentHistory>(){}.getType()
        );
    }

    /**
     * Get a rental number for activation with specified parameters and OWNER reference
     *
     * @param country the ID of the country for which the number is requested.
     * @param service Abbreviation for the SMS service in calvevel
     * @param operator (Optional) the name of the operator for which the number is requested.
     * @param rentHours The length of the lease in hours, at least 4.
     * @param webhookUrl (optional) a link where the data on the activation of the number will be sent.
     * @return {@link SMSActivateRentActivation} when we got response and parsed it.
     */
    @NotNull
    @Override
    @SneakyThrows
    public SMSActivateRentActivation getRentNumber(
            int country,
            @NotNull String service,
            @Nullable String operator,
            int rentHours,
            @Nullable String webhookUrl) {

        if (country < 0) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_COUNTRY_ID);
        }
        // The minimum of 4 hours is the same value the getCountRent checks use; exactly 4 is
        // accepted.
        if (rentHours < 4) {
            throw new SMSActivateWrongParameterException(
                    String.format("The rental time cannot be less than %d.", 4),
                    String.format("Время аренды не может быть меньше чем %d.", 4)
            );
        }
        // Null is allowed for operator and webhook; only an explicitly empty string is rejected.
        if (operator != null && operator.isEmpty()) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_OPERATOR);
        }
        if (webhookUrl != null && webhookUrl.isEmpty()) {
            throw new SMSActivateWrongParameterException(
                    "Parameter url-webhook can't be empty.",
                    "Параметр url-webhook не может быть пустым."
            );
        }

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivateAction.GET_RENT_NUMBER);
        // MARKET_ID comes from the static holder set through setMarketId, so it is shared by all
        // instances.
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5))
                .append(SMSActivatePrivacyURLKey.MARKET_ID, String.valueOf(SMSActivatePrivacyMagicConstant.getMarketId()))
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.RENT_TIME, String.valueOf(rentHours))
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.OPERATOR, operator)
                .append(SMSActivateURLKey.URL, webhookUrl)
                .append(SMSActivateURLKey.SERVICE, service);

        String jsonResponse = webClient.download(urlBuilder);

        // On a reply without a success status, the error body is parsed. Its message is tried
        // against the privacy names first, then the base validator.
        if (validator.checkOnNotContainsSuccessStatus(jsonResponse)) {
            SMSActivateErrorResponse errorResponse = jsonParser.tryParseJson(jsonResponse,
                    new TypeToken<SMSActivateErrorResponse>(){}.getType(), validator);

            privacyValidator.throwCommonExceptionByName(errorResponse.getMessage());
            throw validator.getBaseExceptionByErrorNameOrUnknown(errorResponse.getMessage(), null);
        }

        // Only a reply judged successful reaches this parse.
        SMSActivateGetRentNumberResponse rentNumberResponse = jsonParser.tryParseJson(
                jsonResponse,
                new TypeToken<SMSActivateGetRentNumberResponse>(){}.getType(),
                validator
        );

        return rentNumberResponse.getSMSmsActivateGetRentNumber();
    }

    /**
     *
     * @return {@link SMSActivateRentRange}
     */
    @NotNull
    public SMSActivateRentRange getRentRange() {
        SMSActivateURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/rent.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_RENT_RANGE);
        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse,  new TypeToken<SMSActivateRentRange>(){}.getType());
    }

    /**
     * Get the services and countries available for renting.
     *
     * @param country ID of country.
     * @param operators Mobile operators, may be null; empty names are removed.
     * @param rent_time Hours.
     * @return {@link SMSActivateGetRentServicesAndCountriesResponseV2}
     * @throws SMSActivateUnknownException Throws if got errors code from the server
     * @throws SMSActivateWrongParameterException Throws if country < 0
     */
    @NotNull
    public SMSActivateGetRentServicesAndCountriesResponseV2 getRentServicesAndCountriesV2(
            int country,
            @Nullable Set<String> operators, int rent_time) throws SMSActivateUnknownException, SMSActivateWrongParameterException {
        if (country < 0) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_COUNTRY_ID);
        }
        String strOperators = null;
        // Empty names are removed from the caller's set. If none remain, strOperators stays null
        // instead of becoming "".
        if (operators != null) {
            operators.removeIf(String::isEmpty);

            if (!operators.isEmpty()) strOperators = String.join(",", operators);
        }

        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(getApiKey(), SMSActivateAction.GET_RENT_SERVICES_AND_COUNTRIES)
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.OPERATOR, strOperators)
                .append(SMSActivateURLKey.RENT_TIME, String.valueOf(rent_time));
        // This local variable shadows the field: a fresh base web client with the current
        // listener, whose getOrThrowCommonException raises the common errors.
        SMSActivateWebClient webClient = new SMSActivateWebClient(smsActivateWebClientListener);
        String webResultString = webClient.getOrThrowCommonException(urlBuilder, validator);

        SMSActivateJsonParser responseParser = new SMSActivateJsonParser();

        return responseParser.tryParseJson(webResultString, new TypeToken<SMSActivateGetRentServicesAndCountriesResponseV2>(){}.getType(), validator);
    }

    /**
     * Takes the status of activation from the service.
     *
     * @param activationId ID activation(to search)
     * @return {@link SMSActivateGetStatusResponse}
     */
    @NotNull
    @Override
    @SneakyThrows
    public SMSActivateGetStatusResponse getStatus(int activationId) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivateAction.GET_STATUS);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5))
                .append(SMSActivatePrivacyURLKey.MARKET_ID, String.valueOf(SMSActivatePrivacyMagicConstant.getMarketId()))
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.ID, String.valueOf(activationId));

        // A fresh base client with the current listener; getOrThrowCommonException raises the
        // common errors before status parsing.
        SMSActivateWebClient webClient = new SMSActivateWebClient(smsActivateWebClientListener);

        String webResultString = webClient.getOrThrowCommonException(urlBuilder, validator);

        String status;
        String statusText = null;

        // A reply with a colon is split into status and text, e.g. "A:B" gives status "A" and text
        // "B". A reply without a colon leaves the text null.
        if (webResultString.contains(":")) {
            String[] arrayResultString = webResultString.split(":", 2);

            status = arrayResultString[0];
            statusText = arrayResultString[1];
        } else {
            status = webResultString;
        }

        SMSActivateGetStatusActivation statusActivation = SMSActivateGetStatusActivation.getStatusByName(status);

        // Names the status enum does not know are handed to the validator, which maps them to an
        // error or an unknown exception.
        if (statusActivation == SMSActivateGetStatusActivation.UNKNOWN) {
            throw validator.getBaseExceptionByErrorNameOrUnknown(status, null);
        }

        return new SMSActivateGetStatusResponse(statusActivation, statusText);
    }

    /**
     * Get a array of top countries by service short name.
     *
     * @param service Abbreviation for the SMS service in calvevel.
     * @return {@link SMSActivateGetTopCountries}
     * @throws SMSActivateWrongParameterException Throws if service is empty
     */
    @NotNull
    public SMSActivateGetTopCountries getTopCountriesByServiceShortName(@NotNull String service) throws SMSActivateWrongParameterException {
        return getTopCountriesByServiceShortName(service, false);
    }

    /**
     * Get a array of top countries by service short name.
     *
     * @param service Abbreviation for the SMS service in calvevel.
     * @param forward forward flag for the request.
     * @return {@link SMSActivateGetTopCountries}
     * @throws SMSActivateWrongParameterException   Throws if service is empty
     */
    @NotNull
    public SMSActivateGetTopCountries getTopCountriesByServiceShortName(@NotNull String service, boolean forward) throws SMSActivateWrongParameterException {
        if (service.isEmpty()) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_SERVICE);
        }

        SMSActivateURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/apiMobile.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.GET_TOP_COUNTRIES_BY_SERVICE);
        urlBuilder
                .append(SMSActivateURLKey.SERVICE, service)
                .append(SMSActivateURLKey.FORWARD, forward ? "1" : "0");

        String jsonResponse = webClient.download(urlBuilder);

        List<SMSActivateTopCountry> data = jsonParser.parseJsonByType(jsonResponse, new TypeToken<List<SMSActivateTopCountry>>(){}.getType());

        // The requested service and forward flag are stored alongside the list.
        return new SMSActivateGetTopCountries(data, service, forward);
    }

    /**
     * Get the activation templates of the user.
     *
     * @return {@link SMSActivateGetUserActivationTemplates}
     */
    @NotNull
    public SMSActivateGetUserActivationTemplates getUserActivationTemplates() {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.GET_USER_ACTIVATION_TEMPLATES);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, SMSActivateGetUserActivationTemplates.class);
    }

    /**
     * Buy a product from mobile app.
     * @param email user email (from calvevel) for which payment will be added.
     * @param jsonObject the model of buy product
     * @return true if purchase was succeeded.
     * @throws SMSActivateBaseException if the server did not confirm the payment.
     */
    public boolean innAppPurchase(@NotNull String email, @NotNull Object jsonObject) throws SMSActivateBaseException {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(
                "https://sms-activate.ru/inc/pay/googlePayHook.php?",
                SMSActivateURLKey.ACTION,
                SMSActivatePrivacyAction.PRODUCT)
                .append(SMSActivatePrivacyURLKey.EMAIL, email)
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId());

        // jsonObject is sent as the POST body, with email and session id in the query.
        String webResponseMessage = webClient.postOrThrowCommonException(urlBuilder, jsonObject);

        // Only the exact reply SUCCESS_PAYMENT counts as success. Any other reply becomes an
        // exception carrying the server text, so this method never returns false.
        if (!webResponseMessage.equals("SUCCESS_PAYMENT")) {
            throw new SMSActivateBaseException(webResponseMessage, "Проверка неуспешна: " + webResponseMessage);
        } else {
            return true;
        }
    }

    /**
     * Check the email for validity.
     *
     * @param email the mail that will be checked
     * @return The validity of the entered mail
     */
    public boolean isValidEmail(String email) {
        // Any exception thrown while parsing or validating the address yields false instead of
        // propagating.
        try {
            new InternetAddress(email).validate();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Authorize or register by mail.
     * <p>
     *     The code that will be received by mail must be confirmed with {@link #confirmEmailByCode}.
     * </p>
     *
     * @param email Mail to which the code we use to log in will be sent
     * @return value of the operation code
     * @throws SMSActivateAuthException Throws if mail is invalid format
     */
    public SMSActivateSuccessCode login(@NotNull String email) throws SMSActivateAuthException {
        // Trimmed first, so surrounding whitespace neither fails the check nor is sent to the
        // server.
        email = email.trim();

        if (!isValidEmail(email)) throw new SMSActivateAuthException(SMSActivatePrivacyTypeError.BAD_EMAIL);

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/handler_auth.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.LOGIN_OR_REGISTRATION);
        urlBuilder.append(SMSActivatePrivacyURLKey.EMAIL, email)
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5));

        String downloadResult = webClient.download(urlBuilder);

        // The raw reply text is mapped to a success code by name.
        return SMSActivateSuccessCode.getByName(downloadResult);
    }

    /**
     * Set the favorite activation templates.
     *
     * @param templateList the list of activation templates.
     * @return the execution status of the function
     */
    @NotNull
    public SMSActivateResponseResult setFavoriteTemplates(List<UserActivationTemplateForSetting> templateList) throws SMSActivateUnknownException {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.SET_FAVORITE_TEMPLATES);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        // The template list is sent as the POST body; common errors are thrown by the web client.
        String jsonResponse = webClient.postOrThrowCommonException(urlBuilder, templateList);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateResponseResult>(){}.getType());
    }

    /**
     * Link a forward number to a mail.
     *
     * @param email Mail to which the number will be linked
     * @param number Mobile number to link
     * @return true if the server answered CHANGE_SUCCESS
     * @throws SMSActivateBadNumberException Throws if the number is out of the allowed range
     */
    public boolean setForwardNumber(@NotNull String email, long number) throws SMSActivateBadNumberException {
        // Accepted range is 100,001 to 999,999,999,999, that is 6 to 12 digits; 100000 and
        // 1000000000000 are both rejected.
        if (number >= 1000000000000L || number <= 100000L) {
            throw new SMSActivateBadNumberException(number);
        }

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder("https://sms-activate.ru/stubs/handler_auth.php?", SMSActivateURLKey.ACTION, SMSActivatePrivacyAction.UPDATE_FORWARD_NUMBER);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.EMAIL, email)
                .append(SMSActivatePrivacyURLKey.NUMBER, String.valueOf(number));

        String strResponse = webClient.download(urlBuilder);

        // The reply is compared without regard to case, so "change_success" also counts.
        return strResponse.equalsIgnoreCase("CHANGE_SUCCESS");
    }

    /**
     * Set a forward phone number for an already created activation.
     *
     * @param activationId activation ID to which the forward number will be associated
     * @param phone Phone number to which the code will be sent
     * @return the execution status of the function
     */
    @NotNull
    public SMSActivateResponseResult setForwardPhoneForActivation(long activationId, long phone) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.SET_FORWARD_PHONE_FOR_ACTIVATION);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.NUMBER, String.valueOf(phone))
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activationId))
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        String jsonResponse = webClient.download(urlBuilder);

        return jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateResponseResult>(){}.getType());
    }

    /**
     * Mark activation.
     *
     * @param activationId Activation ID to mark
     * @param markerType type of marker from {@link MarkerTypeColor}
     * @param text text for the marker
     * @return true if mark was set successfully for activation
     */
    public boolean setMarkForActivation(long activationId, @NotNull MarkerTypeColor markerType, @NotNull String text) {
        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivatePrivacyAction.SET_MARK_FOR_ACTIVATION);
        urlBuilder
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.ACTIVATION_ID, String.valueOf(activationId))
                .append(SMSActivatePrivacyURLKey.MARKER_TYPE, String.valueOf(markerType.getId()))
                .append(SMSActivatePrivacyURLKey.TEXT, text)
                .append(SMSActivateURLKey.API_KEY, getApiKey());

        SMSActivateJsonResponse jsonResponse = getAndValidateJsonResponse(urlBuilder, SMSActivateJsonResponse.class);

        return jsonResponse.isSuccess();
    }

    /**
     * Set a user market ID.
     *
     * @param marketId the market of the user.
     */
    public void setMarketId(int marketId) {
        // Stored statically, so it changes the MARKET_ID sent by getRentNumber and getStatus for
        // every instance.
        SMSActivatePrivacyMagicConstant.setMarketId(marketId);
    }

    /**
     * Set the status of the lease.
     * @param id id of rent number.
     * @param status status of the rent you want to set.
     * @return {@link SMSActivateRentStatus} status of the set.
     */
    @NotNull
    @Override
    @SneakyThrows
    public SMSActivateRentStatus setRentStatus(int id, @NotNull SMSActivateClientRentStatus status) {
        SMSActivateURLBuilder builder = new SMSActivatePrivacyURLBuilder(SMSActivateAction.SET_RENT_STATUS)
                .append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5))
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.ID, String.valueOf(id))
                .append(SMSActivateURLKey.STATUS, String.valueOf(status.getId()));

        String jsonResponse = webClient.download(builder);

        // Any reply containing a success status yields SUCCESS. Otherwise the error body's message
        // is mapped to an exception.
        if (validator.checkOnNotContainsSuccessStatus(jsonResponse)) {
            SMSActivateErrorResponse errorResponse = jsonParser.parseJsonByType(jsonResponse, new TypeToken<SMSActivateErrorResponse>(){}.getType());

            throw validator.getBaseExceptionByErrorNameOrUnknown(errorResponse.getMessage(), null);
        } else {
            return SMSActivateRentStatus.SUCCESS;
        }
    }

    /**
     * The privacy web client was given the listener at construction, so it is updated together
     * with the base listener.
     */
    @Override
    public void setSmsActivateWebClientListener(SMSActivateWebClientListener smsActivateWebClientListener) {
        super.setSmsActivateWebClientListener(smsActivateWebClientListener);
        webClient.setSmsActivateWebClientListener(smsActivateWebClientListener);
    }

    /**
     * Set the status of an activation.
     *
     * @param id           ID of the activation.
     * @param clientStatus Status code.
     * @param marketId     forward phone number; sent only when not null.
     * @return {@link SMSActivateSetStatusResponse}
     */
    @NotNull
    @Override
    @SneakyThrows
    public SMSActivateSetStatusResponse setStatusWithForwardPhone(
            int id,
            @NotNull SMSActivateClientStatus clientStatus,
            @Nullable Long marketId) {
        // Activation ids must be positive; 0 is rejected as well as negatives.
        if (id <= 0) {
            throw new SMSActivateWrongParameterException(SMSActivateWrongParameter.WRONG_ACTIVATION_ID);
        }

        SMSActivatePrivacyURLBuilder urlBuilder = new SMSActivatePrivacyURLBuilder(SMSActivateAction.SET_STATUS);
        urlBuilder.append(SMSActivatePrivacyURLKey.SESSION_ID, SMSActivatePrivacyMagicConstant.getUserSessionId())
                .append(SMSActivatePrivacyURLKey.OWNER, String.valueOf(5))
                .append(SMSActivateURLKey.API_KEY, getApiKey())
                .append(SMSActivateURLKey.ID, String.valueOf(id))
                .append(SMSActivateURLKey.STATUS, String.valueOf(clientStatus.getId()));

        // marketId is sent under the FORWARD key and only when not null.
        if (marketId != null) urlBuilder.append(SMSActivateURLKey.FORWARD, String.valueOf(marketId));

        String webResult = webClient.download(urlBuilder);

        // Only reply names known to the server-status enum are accepted; anything else is mapped
        // to an exception by the validator.
        SMSActivateServerStatus serverStatus = SMSActivateServerStatus.getStatusByName(webResult);
        if (serverStatus == SMSActivateServerStatus.UNKNOWN) {
            throw validator.getBaseExceptionByErrorNameOrUnknown(webResult, null);
        }

        return new SMSActivateSetStatusResponse(serverStatus);
    }

    /**
     * Set the user session id.
     *
     * @param userSessionId session id.
     */
    public void setUserSessionId(String userSessionId) {
        // Stored statically: every instance sends this session id in subsequent requests.
        SMSActivatePrivacyMagicConstant.setUserSessionId(userSessionId);
    }
}
