/*
 * Each public method builds a GET URL with SMSActivateURLBuilder (action, API key, then its
 * parameters) and fetches the body through a new SMSActivateWebClient that carries the current
 * listener. It then reads the body in one of two ways: plain-text tokens are split on ':', and
 * JSON goes through SMSActivateJsonParser. The shared validator turns error bodies into
 * exceptions, but each call chooses its own first check. These are the ban prefix, an expected
 * token prefix, the rent success marker, or a status-name lookup. No call keeps state between
 * requests except the key and the listener.
 */
package ru.calvevel;

import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.calvevel.client_enums.SMSActivateClientRentStatus;
import ru.calvevel.client_enums.SMSActivateClientStatus;
import ru.calvevel.error.SMSActivateBannedException;
import ru.calvevel.error.base.SMSActivateBaseException;
import ru.calvevel.error.wrong_parameter.SMSActivateWrongParameterException;
import ru.calvevel.listener.SMSActivateWebClientListener;
import ru.calvevel.response.api_activation.SMSActivateActivation;
import ru.calvevel.response.api_activation.SMSActivateGetCurrentActivations;
import ru.calvevel.response.api_activation.SMSActivateGetMultiServiceNumberResponse;
import ru.calvevel.response.api_activation.SMSActivateGetStatusResponse;
import ru.calvevel.response.api_activation.SMSActivateSetStatusResponse;
import ru.calvevel.response.api_activation.enums.SMSActivateGetStatusActivation;
import ru.calvevel.response.api_activation.enums.SMSActivateServerStatus;
import ru.calvevel.response.api_rent.enums.SMSActivateRentStatus;
import ru.calvevel.response.api_rent.extra.SMSActivateRentActivation;

/**
 * The base API: calls keyed by the API key on the default script.
 */
public class SMSActivateApi {
    /**
     * Referral id sent with multi-service requests (0: none).
     */
    private static final int REF = 0;

    /**
     * One validator for every call, also handed to each JSON parser so that parse failures map to
     * the same error names.
     */
    protected final SMSActivateValidator validator = new SMSActivateValidator();
    /**
     * Read at each request and passed to that request's new web client, where null means nobody is
     * notified.
     */
    protected SMSActivateWebClientListener smsActivateWebClientListener;

    /**
     * May be null, and then appendPair leaves the api_key parameter out of every URL.
     */
    private final String apiKey;

    /**
     * Without an API key: the key is left out of requests.
     */
    public SMSActivateApi() {
        this(null);
    }

    public SMSActivateApi(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * getMultiServiceNumber sends whatever this returns as ref, so a subclass overriding it
     * changes that parameter.
     */
    public int getRef() {
        return REF;
    }

    /**
     * Only requests started after this call see the new listener, since each request builds its
     * web client with the value current then.
     */
    public void setSmsActivateWebClientListener(SMSActivateWebClientListener smsActivateWebClientListener) {
        this.smsActivateWebClientListener = smsActivateWebClientListener;
    }

    /**
     * Get an additional service for an activation (reply ADDITIONAL:id:phone).
     */
    public SMSActivateActivation getAdditionalService(int id, String service) throws SMSActivateBaseException {
        // Example: id 5 and service ab with key k give DEFAULT_URL followed by
        // action=getAdditionalService&api_key=k&id=5&service=ab.
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.GET_ADDITIONAL_SERVICE)
                .append(SMSActivateURLKey.ID, String.valueOf(id))
                .append(SMSActivateURLKey.SERVICE, service);

        String response = download(urlBuilder);
        // No ban check here: any reply not starting with ADDITIONAL goes to the validator, and
        // even unknown text is thrown as an SMSActivateUnknownException.
        if (!response.startsWith("ADDITIONAL")) throw validator.getBaseExceptionByErrorNameOrUnknown(response, null);

        // ADDITIONAL:123:79001234567 splits into [ADDITIONAL, 123, 79001234567]. The phone is
        // parsed as a long because eleven digits exceed int. Fewer than three parts or a
        // non-numeric part ends in the index or parse exception of the next line.
        String[] params = response.split(":");
        return new SMSActivateActivation(Integer.parseInt(params[1]), Long.parseLong(params[2]), service);
    }

    /**
     * Get the first 50 current activations.
     */
    public SMSActivateGetCurrentActivations getCurrentActivations() throws SMSActivateWrongParameterException {
        // A fixed window from offset 0 with 50 entries.
        return getCurrentActivations(0, 50);
    }

    /**
     * Get the current activations.
     */
    public SMSActivateGetCurrentActivations getCurrentActivations(int start, int length) throws SMSActivateWrongParameterException {
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.GET_CURRENT_ACTIVATIONS)
                .append(SMSActivateURLKey.START, String.valueOf(start))
                .append(SMSActivateURLKey.LENGTH, String.valueOf(length));

        // The anonymous TypeToken subclass keeps the target type for Gson. A reply that is not
        // such JSON is thrown by the validator when it is a known error name, and otherwise as
        // SMSActivateUnknownException.
        return new SMSActivateJsonParser().tryParseJson(download(urlBuilder),
                new TypeToken<SMSActivateGetCurrentActivations>(){}.getType(), validator);
    }

    /**
     * Get one number for several services (services mapped to their forward flag).
     */
    public SMSActivateGetMultiServiceNumberResponse getMultiServiceNumber(
            int country,
            Map<String, Boolean> forwardsMap,
            @Nullable Set<String> operators) throws SMSActivateBannedException, SMSActivateWrongParameterException {
        // Entries with null or empty keys or null flags are dropped, and the rest are collected
        // once so that the two joined strings below stay paired in the same order. Example:
        // {a=true, b=false} gives multi_service a,b and multi_forward true,false, in the map's
        // iteration order. An empty result still sends both keys with empty values.
        List<Map.Entry<String, Boolean>> entries = forwardsMap.entrySet().stream()
                .filter(entry -> entry.getKey() != null && !entry.getKey().isEmpty() && entry.getValue() != null)
                .collect(Collectors.toList());

        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.GET_MULTI_SERVICE_NUMBER)
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.MULTI_SERVICE, entries.stream().map(Map.Entry::getKey).collect(Collectors.joining(",")))
                .append(SMSActivateURLKey.MULTI_FORWARD, entries.stream().map(entry -> entry.getValue().toString()).collect(Collectors.joining(",")))
                .append(SMSActivateURLKey.OPERATOR, operators != null ? String.join(",", operators) : null)
                .append(SMSActivateURLKey.REF, String.valueOf(getRef()));

        String response = download(urlBuilder);
        // The ban test runs before parsing, so a BANNED reply raises SMSActivateBannedException
        // rather than going down the parse-failure path.
        validator.throwExceptionWithBan(response);

        // A JSON array of activations, one per requested service.
        List<SMSActivateActivation> activations = new SMSActivateJsonParser().tryParseJson(
                response, new TypeToken<List<SMSActivateActivation>>(){}.getType(), validator);
        return new SMSActivateGetMultiServiceNumberResponse(activations);
    }

    /**
     * Get a number for activation (reply ACCESS:id:phone).
     */
    public SMSActivateActivation getNumber(
            int country,
            String service,
            boolean forward,
            @Nullable Set<String> operators,
            @Nullable Set<String> phoneExceptions) throws SMSActivateBaseException {
        // forward is written as 1 or 0. A null operators or phoneExceptions set leaves its key
        // out.
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.GET_NUMBER)
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.SERVICE, service)
                .append(SMSActivateURLKey.FORWARD, forward ? "1" : "0")
                .append(SMSActivateURLKey.OPERATOR, operators != null ? String.join(",", operators) : null)
                .append(SMSActivateURLKey.PHONE_EXCEPTION, phoneExceptions != null ? String.join(",", phoneExceptions) : null);

        String response = download(urlBuilder);
        // The order matters: ban first, then the ACCESS prefix, and any other text is mapped by
        // error name or thrown as unknown.
        validator.throwExceptionWithBan(response);
        if (!response.startsWith("ACCESS")) throw validator.getBaseExceptionByErrorNameOrUnknown(response, null);

        // The same three-part split as getAdditionalService. The activation carries the service
        // that was asked for, not one read from the reply.
        String[] params = response.split(":");
        return new SMSActivateActivation(Integer.parseInt(params[1]), Long.parseLong(params[2]), service);
    }

    /**
     * Rent a number.
     */
    public SMSActivateRentActivation getRentNumber(
            int country,
            String service,
            @Nullable String operator,
            int rentHours,
            @Nullable String webhookUrl) throws SMSActivateBaseException {
        // rentHours goes out unchecked. A null operator or webhookUrl leaves its key out, and the
        // webhook URL is percent-encoded as a value.
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.GET_RENT_NUMBER)
                .append(SMSActivateURLKey.RENT_TIME, String.valueOf(rentHours))
                .append(SMSActivateURLKey.COUNTRY, String.valueOf(country))
                .append(SMSActivateURLKey.OPERATOR, operator)
                .append(SMSActivateURLKey.URL, webhookUrl)
                .append(SMSActivateURLKey.SERVICE, service);

        String response = download(urlBuilder);
        SMSActivateJsonParser parser = new SMSActivateJsonParser();
        // Success means the body contains the quoted word success anywhere, since status is not
        // parsed first. An error body is parsed for its message, which is mapped by name. A
        // plain-text error name fails JSON parsing and is thrown by the parser's validator call
        // instead. A null message becomes an unknown error with the text null.
        if (validator.checkOnNotContainsSuccessStatus(response)) {
            SMSActivateErrorResponse errorResponse = parser.tryParseJson(response,
                    new TypeToken<SMSActivateErrorResponse>(){}.getType(), validator);
            throw validator.getBaseExceptionByErrorNameOrUnknown(errorResponse.getMessage(), null);
        }

        SMSActivateGetRentNumberResponse rentNumberResponse = parser.tryParseJson(response,
                new TypeToken<SMSActivateGetRentNumberResponse>(){}.getType(), validator);
        // Only the phone part is returned, because status was already vetted by the marker test.
        return rentNumberResponse.getSMSmsActivateGetRentNumber();
    }

    /**
     * Get the status of an activation (reply NAME or NAME:text).
     */
    public SMSActivateGetStatusResponse getStatus(int activationId) throws SMSActivateBaseException {
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.GET_STATUS)
                .append(SMSActivateURLKey.ID, String.valueOf(activationId));

        // getOrThrowCommonException throws first when the whole reply is a known error name, and
        // there is no ban check.
        String response = new SMSActivateWebClient(smsActivateWebClientListener).getOrThrowCommonException(urlBuilder, validator);
        // The limit of 2 keeps colons inside the text part: NAME:12:34 gives [NAME, 12:34].
        String[] parts = response.split(":", 2);

        SMSActivateGetStatusActivation status = SMSActivateGetStatusActivation.getStatusByName(parts[0]);
        // A first part that is not a status name is mapped as an error name, or thrown as unknown.
        if (status == SMSActivateGetStatusActivation.UNKNOWN) throw validator.getBaseExceptionByErrorNameOrUnknown(parts[0], null);

        // The text is null when the reply had no colon.
        return new SMSActivateGetStatusResponse(status, parts.length > 1 ? parts[1] : null);
    }

    /**
     * Set the status of a rent.
     */
    public SMSActivateRentStatus setRentStatus(int id, SMSActivateClientRentStatus status) throws SMSActivateBaseException {
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.SET_RENT_STATUS)
                .append(SMSActivateURLKey.ID, String.valueOf(id))
                .append(SMSActivateURLKey.STATUS, String.valueOf(status.getId()));

        String response = download(urlBuilder);
        // The same success-marker rule and error-body handling as getRentNumber. On success the
        // body is not read any further.
        if (validator.checkOnNotContainsSuccessStatus(response)) {
            SMSActivateErrorResponse errorResponse = new SMSActivateJsonParser().tryParseJson(response,
                    new TypeToken<SMSActivateErrorResponse>(){}.getType(), validator);
            throw validator.getBaseExceptionByErrorNameOrUnknown(errorResponse.getMessage(), null);
        }
        return SMSActivateRentStatus.SUCCESS;
    }

    /**
     * Set the status of an activation; the forward phone is sent only when not null.
     */
    public SMSActivateSetStatusResponse setStatusWithForwardPhone(
            int id,
            SMSActivateClientStatus clientStatus,
            @Nullable Long forwardPhone) throws SMSActivateBaseException {
        SMSActivateURLBuilder urlBuilder = new SMSActivateURLBuilder(apiKey, SMSActivateAction.SET_STATUS)
                .append(SMSActivateURLKey.ID, String.valueOf(id))
                .append(SMSActivateURLKey.STATUS, String.valueOf(clientStatus.getId()))
                .append(SMSActivateURLKey.FORWARD, forwardPhone != null ? String.valueOf(forwardPhone) : null);

        String response = download(urlBuilder);
        // The whole reply must resolve to a server status. When it resolves to UNKNOWN, including
        // for error names, the validator maps it.
        SMSActivateServerStatus serverStatus = SMSActivateServerStatus.getStatusByName(response);
        if (serverStatus == SMSActivateServerStatus.UNKNOWN) throw validator.getBaseExceptionByErrorNameOrUnknown(response, null);

        return new SMSActivateSetStatusResponse(serverStatus);
    }

    /**
     * Returns the raw body whatever the HTTP status. Every caller applies its own error checks,
     * and each call gets a new client with the current listener.
     */
    private String download(SMSActivateURLBuilder urlBuilder) {
        return new SMSActivateWebClient(smsActivateWebClientListener).download(urlBuilder);
    }
}
