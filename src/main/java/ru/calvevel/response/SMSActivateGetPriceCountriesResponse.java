/*
 * Immutable wrapper over a list of SMSActivatePriceCountry, one per country, set once through the
 * generated constructor.
 */
package ru.calvevel.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

/**
 * Prices and counts of a service by country.
 */
@Getter
@AllArgsConstructor
public class SMSActivateGetPriceCountriesResponse {
    private final List<SMSActivatePriceCountry> countries;
}
