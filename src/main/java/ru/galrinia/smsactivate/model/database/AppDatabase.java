/*
 * Declares the app's Room database as an abstract class with one abstract getter per DAO. These
 * cover services, countries, live and rent activations, multi-service and favorite activations,
 * push lists and activation history. Room generates the concrete subclass and the DAO
 * implementations, so callers reach every table through these getters.
 */
package ru.galrinia.smsactivate.model.database;

import androidx.room.RoomDatabase;

import app.client.core.database.dao.ServiceDao;
import app.client.core.database.dao.CountryDao;
import app.client.core.database.dao.LiveActivationsDao;
import app.client.core.database.dao.LiveActivationsRentDao;
import app.client.core.database.dao.CountryToRentDao;
import app.client.core.database.dao.ServiceToRentDao;
import app.client.core.database.dao.MultiServiceActivationDao;
import app.client.core.database.dao.FavoriteActivationDao;
import app.client.core.database.dao.PushListDao;
import app.client.core.database.dao.HistoryRentActivationDao;
import app.client.core.database.dao.HistoryActivationDao;

/**
 * Must stay abstract, because Room builds the subclass itself. Adding a DAO means declaring
 * another abstract getter here for Room to implement.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Each getter takes no arguments and returns the Room-generated implementation of that DAO
     * interface.
     */
    public abstract ServiceDao getServiceDao();
    public abstract CountryDao getCountryDao();
    public abstract LiveActivationsDao getLiveActivationsDao();
    public abstract LiveActivationsRentDao getLiveActivationsRentDao();
    public abstract CountryToRentDao getCountryToRentDao();
    public abstract ServiceToRentDao getServiceToRentDao();
    public abstract MultiServiceActivationDao getMultiServiceActivationDao();
    public abstract FavoriteActivationDao getFavoriteActivationDao();
    public abstract PushListDao getPushListDao();
    public abstract HistoryRentActivationDao getHistoryRentActivationDao();
    public abstract HistoryActivationDao getHistoryActivationDao();

}
