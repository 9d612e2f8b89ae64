package ru.calvevel.listener;

/**
 * Told of every request the web client makes.
 */
public interface SMSActivateWebClientListener {
    /**
     * @param request    the URL requested
     * @param response   the reply body
     * @param statusCode the HTTP status code
     */
    void handle(String request, String response, int statusCode);
}
