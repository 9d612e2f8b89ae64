/*
 * Fetches the service and country catalogue in one blocking call and writes it to the local
 * database. The shown code only reads the catalogue here, and the history screen later reads the
 * Service table for names.
 */
package app.shared.common.repository;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import app.sms.activate.model.repository.AppDatabaseHolder;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.response.SMSActivateAllServicesAndCountries;
import ru.galrinia.smsactivate.model.database.AppDatabase;
import ru.galrinia.smsactivate.model.entity.Country;
import ru.galrinia.smsactivate.model.entity.Service;

/**
 * Holds the application for the repository work: the catalogue of services and countries
 * from the service into the database.
 */
public class ApplicationContextHolder {
    private final Application application;

    public ApplicationContextHolder(Application application) {
        this.application = application;
    }

    /**
     * Blocking: loads the catalogue from the service and stores it. Throws when the service or
     * the database fails.
     */
    public Boolean loadServicesAndCountries() {
        // Made with the no-argument constructor, so no stored key or session is sent.
        SMSActivateAllServicesAndCountries catalogue = new SMSActivatePrivacyApi().getAllServicesAndCountries();

        List<Service> services = new ArrayList<>();
        for (SMSActivateAllServicesAndCountries.Service service : catalogue.getServices()) {
            services.add(new Service(service.getCode(), service.getNameRu(), service.getNameEn()));
        }
        List<Country> countries = new ArrayList<>();
        for (SMSActivateAllServicesAndCountries.Country country : catalogue.getCountries()) {
            countries.add(new Country(country.getId(), country.getNameRu(), country.getNameEn(), country.getNameCh()));
        }

        AppDatabase database = AppDatabaseHolder.getDatabase(application);
        // The two inserts are separate calls, so a failure in the country insert leaves the
        // services already stored.
        database.getServiceDao().insertAll(services);
        database.getCountryDao().insertAll(countries);
        // Returns true whenever it returns at all; every failure arrives as an exception.
        return true;
    }
}
