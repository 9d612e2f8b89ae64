/*
 * A country entry of SMSActivateGetTopCountries: its id, three names, number count, and both price
 * and retailPrice kept as BigDecimal.
 */
package ru.calvevel.response.extra;

import lombok.Getter;

import java.math.BigDecimal;

/**
 * {"country":0,"nameRu":"Россия","nameEn":"Russia","nameCh":"俄罗斯","count":1240,"price":35.00,"retailPrice":40.00}
 */
@Getter
public class SMSActivateTopCountry {
    private int country;
    private String nameRu;
    private String nameEn;
    private String nameCh;
    private int count;
    private BigDecimal price;
    private BigDecimal retailPrice;
}
