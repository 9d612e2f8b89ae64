/*
 * Immutable result that pairs the SMSActivateTopCountry list with the service and forward flag it
 * was asked for, so the caller can tell which query produced it.
 */
package ru.calvevel.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import ru.calvevel.response.extra.SMSActivateTopCountry;

import java.util.List;

/**
 * Top countries of a service, with the requested service and forward flag.
 */
@Getter
@AllArgsConstructor
public class SMSActivateGetTopCountries {
    private final List<SMSActivateTopCountry> data;
    private final String service;
    private final boolean forward;
}
