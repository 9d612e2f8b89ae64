/*
 * Catalogue reply filled from the JSON shown below and exposed through getters only. The nested
 * Service and Country types mirror the two arrays. Country is reused as the country element of the
 * rent offer reply, so changing it changes that reply too.
 */
package ru.calvevel.response;

import lombok.Getter;

import java.util.List;

/**
 * The catalogue:
 * {"services":[{"code":"tg","nameRu":"Телеграм","nameEn":"Telegram"}],
 *  "countries":[{"id":0,"nameRu":"Россия","nameEn":"Russia","nameCh":"俄罗斯"}]}
 */
@Getter
public class SMSActivateAllServicesAndCountries {
    private List<Service> services;
    private List<Country> countries;

    /**
     * A service of the catalogue.
     */
    @Getter
    public static class Service {
        private String code;
        private String nameRu;
        private String nameEn;
    }

    /**
     * A country of the catalogue.
     */
    @Getter
    public static class Country {
        private int id;
        private String nameRu;
        private String nameEn;
        private String nameCh;
    }
}
