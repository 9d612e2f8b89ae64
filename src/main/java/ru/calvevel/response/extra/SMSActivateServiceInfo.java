/*
 * A service entry of SMSActivateAllServices: code, names, forward flag, total count and minimal
 * price, with the money held as BigDecimal.
 */
package ru.calvevel.response.extra;

import lombok.Getter;

import java.math.BigDecimal;

/**
 * {"code":"tg","nameRu":"Телеграм","nameEn":"Telegram","forward":false,"totalCount":4295,"minPrice":12.00}
 */
@Getter
public class SMSActivateServiceInfo {
    private String code;
    private String nameRu;
    private String nameEn;
    private boolean forward;
    private int totalCount;
    private BigDecimal minPrice;
}
