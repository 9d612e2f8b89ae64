/*
 * Rent count reply with one RentService per service, holding the current and total counts plus
 * price and retailPrice. RentService is also the service element of the rent offer reply, so the
 * two replies share its shape.
 */
package ru.calvevel.response.api_rent;

import lombok.Getter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Numbers for rent by service:
 * {"services":[{"code":"tg","nameRu":..,"nameEn":..,"currentCount":5,"totalCount":9,"price":90.00,"retailPrice":99.00}]}
 */
@Getter
public class SMSActivateGetCountRent {
    private List<RentService> services;

    /**
     * A service on offer for rent.
     */
    @Getter
    public static class RentService {
        private String code;
        private String nameRu;
        private String nameEn;
        private int currentCount;
        private int totalCount;
        private BigDecimal price;
        private BigDecimal retailPrice;
    }
}
