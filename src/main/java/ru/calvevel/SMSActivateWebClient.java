/*
 * Makes one HTTP request per call with HttpURLConnection and returns the body as UTF-8 text, never
 * throwing for an HTTP error code. download is a GET, subclasses post through request, and
 * getOrThrowCommonException adds the validator's name check. A system property read on every
 * request can move the target host. An optional listener sees each resolved URL, body and status
 * code.
 */
package ru.calvevel;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.calvevel.listener.SMSActivateWebClientListener;

/**
 * Sends requests to the service and returns the reply body.
 */
public class SMSActivateWebClient {
    /**
     * System property that, when set (for example http://127.0.0.1:8089), replaces scheme://host[:port]
     * of every request URL.
     */
    public static final String SERVICE_URL_PROPERTY = "smsactivate.service.url";

    /**
     * Null means no callback. Protected so that subclasses sending through request report the same
     * way.
     */
    protected SMSActivateWebClientListener smsActivateWebClientListener;

    public SMSActivateWebClient(@Nullable SMSActivateWebClientListener smsActivateWebClientListener) {
        this.smsActivateWebClientListener = smsActivateWebClientListener;
    }

    /**
     * Affects only requests made after this call.
     */
    public void setSmsActivateWebClientListener(@Nullable SMSActivateWebClientListener smsActivateWebClientListener) {
        this.smsActivateWebClientListener = smsActivateWebClientListener;
    }

    /**
     * GET of the URL.
     *
     * @return the reply body, whatever the status code.
     */
    public String download(SMSActivateURLBuilder urlBuilder) {
        return request(urlBuilder, null);
    }

    /**
     * GET of the URL; a reply that is a known error name is thrown by the validator.
     */
    public String getOrThrowCommonException(SMSActivateURLBuilder urlBuilder, SMSActivateValidator validator) {
        String response = download(urlBuilder);
        validator.throwCommonExceptionByName(response);
        return response;
    }

    /**
     * GET, or POST of jsonBody when it is not null.
     */
    @SneakyThrows
    protected String request(SMSActivateURLBuilder urlBuilder, @Nullable String jsonBody) {
        // Resolved at request time, so a change to the system property applies from the next
        // request.
        String url = resolve(urlBuilder.build());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // POST only when a body is given. setDoOutput must come before getOutputStream.
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream ends the body before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request when no body was written and blocks until the status line arrives.
            int statusCode = connection.getResponseCode();
            String response = "";
            // For 4xx and 5xx getInputStream throws, so the error stream is read instead. It may
            // be null when there is no body, leaving the empty string.
            try (InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (in != null) response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The listener gets the resolved URL, including query values such as the API key, and
            // is called only after the body was read.
            if (smsActivateWebClientListener != null) smsActivateWebClientListener.handle(url, response, statusCode);
            return response;
        } finally {
            // Runs even when reading or the listener throws. SneakyThrows lets IOException escape
            // undeclared.
            connection.disconnect();
        }
    }

    /**
     * @return the URL with scheme://host[:port] replaced by the {@link #SERVICE_URL_PROPERTY} value, if set.
     */
    static String resolve(String url) throws MalformedURLException {
        String serviceUrl = System.getProperty(SERVICE_URL_PROPERTY);
        // Unset or empty leaves the URL unchanged.
        if (serviceUrl == null || serviceUrl.isEmpty()) return url;

        URL parsed = new URL(url);
        String origin = parsed.getProtocol() + "://" + parsed.getAuthority();
        return serviceUrl.replaceAll("/+$", "") + url.substring(origin.length());
    }
}
