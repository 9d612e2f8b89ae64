package ru.galrinia.smsactivate.model.database;

import h.w.RoomDatabase;

import app.main.core.data.dao.ServiceDao;
import app.main.core.data.dao.CountryDao;
import app.main.core.data.dao.ActivationDao;
import app.main.core.data.dao.NumberDao;
import app.main.core.data.dao.OrderDao;
import app.main.core.data.dao.PriceDao;
import app.main.core.data.dao.TariffDao;
import app.main.core.data.dao.UserDao;
import app.main.core.data.dao.LogDao;
import app.main.core.data.dao.SettingDao;
import app.main.core.data.dao.HistoryDao;

/**
 * Room generates the concrete subclass, including the body of every DAO getter below. Call the
 * getters on the built database instance.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract ServiceDao getServiceDao();
    public abstract CountryDao getCountryDao();
    public abstract ActivationDao getActivationDao();
    public abstract NumberDao getNumberDao();
    public abstract OrderDao getOrderDao();
    public abstract PriceDao getPriceDao();
    public abstract TariffDao getTariffDao();
    public abstract UserDao getUserDao();
    public abstract LogDao getLogDao();
    public abstract SettingDao getSettingDao();
    public abstract HistoryDao getHistoryDao();

}
