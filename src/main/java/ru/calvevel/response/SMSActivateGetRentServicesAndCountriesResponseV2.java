/*
 * Rent offer reply built from types defined elsewhere. Countries are catalogue Country objects and
 * services are RentService entries from SMSActivateGetCountRent, so editing either type reshapes
 * this reply; operators stay plain strings.
 */
package ru.calvevel.response;

import lombok.Getter;
import ru.calvevel.response.api_rent.SMSActivateGetCountRent;

import java.util.List;

/**
 * Rent offer of a country:
 * {"countries":[{"id":0,"nameRu":..,"nameEn":..,"nameCh":..}],"operators":["any","mts"],
 *  "services":[{"code":"tg","nameRu":..,"nameEn":..,"currentCount":5,"totalCount":9,"price":90.00,"retailPrice":99.00}]}
 */
@Getter
public class SMSActivateGetRentServicesAndCountriesResponseV2 {
    private List<SMSActivateAllServicesAndCountries.Country> countries;
    private List<String> operators;
    private List<SMSActivateGetCountRent.RentService> services;
}
