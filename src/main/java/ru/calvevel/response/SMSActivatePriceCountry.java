/*
 * Price and available count of one service in one country; it is the element type of
 * SMSActivateGetPriceCountriesResponse.
 */
package ru.calvevel.response;

import lombok.Getter;

import java.math.BigDecimal;

/**
 * {"country":0,"count":1240,"price":35.00}
 */
@Getter
public class SMSActivatePriceCountry {
    private int country;
    private int count;
    private BigDecimal price;
}
