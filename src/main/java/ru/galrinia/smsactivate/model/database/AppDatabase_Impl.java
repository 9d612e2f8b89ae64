/*
 * Builds and maintains a local SQLite database of twelve tables through the Room library, and
 * hands out one lazily created data-access object per DAO type. The open helper made in
 * createOpenHelper drives a schema delegate that creates, drops and checks the tables when the
 * database is created, migrated or opened. createInvalidationTracker registers the same twelve
 * table names so that writes can be observed, and clearAllTables empties each of them in one
 * transaction. Every DAO getter shares the same double-checked lock on this instance, and each DAO
 * is built against this database object.
 */
package ru.galrinia.smsactivate.model.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.client.core.database.dao.CountryDao;
import app.client.core.database.dao.CountryDao_Impl;
import app.client.core.database.dao.CountryToRentDao;
import app.client.core.database.dao.CountryToRentDao_Impl;
import app.client.core.database.dao.FavoriteActivationDao;
import app.client.core.database.dao.FavoriteActivationDao_Impl;
import app.client.core.database.dao.HistoryActivationDao;
import app.client.core.database.dao.HistoryActivationDao_Impl;
import app.client.core.database.dao.HistoryRentActivationDao;
import app.client.core.database.dao.HistoryRentActivationDao_Impl;
import app.client.core.database.dao.LiveActivationsDao;
import app.client.core.database.dao.LiveActivationsDao_Impl;
import app.client.core.database.dao.LiveActivationsRentDao;
import app.client.core.database.dao.LiveActivationsRentDao_Impl;
import app.client.core.database.dao.MultiServiceActivationDao;
import app.client.core.database.dao.MultiServiceActivationDao_Impl;
import app.client.core.database.dao.PushListDao;
import app.client.core.database.dao.PushListDao_Impl;
import app.client.core.database.dao.ServiceDao;
import app.client.core.database.dao.ServiceDao_Impl;
import app.client.core.database.dao.ServiceToRentDao;
import app.client.core.database.dao.ServiceToRentDao_Impl;

/**
 * Concrete database behind AppDatabase: each abstract hook of the parent is answered here with
 * fixed SQL, a fixed table list and cached DAO instances, so any change to an entity's columns
 * must be mirrored in the create SQL, the validation maps and the table lists below.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field starts null and is filled at most once by its getter; volatile lets the
     * getter's unlocked first read see a fully built DAO that another thread has just published.
     */
    public volatile LiveActivationsDao liveActivationsDao;
    public volatile LiveActivationsRentDao liveActivationsRentDao;
    public volatile CountryDao countryDao;
    public volatile ServiceDao serviceDao;
    public volatile CountryToRentDao countryToRentDao;
    public volatile ServiceToRentDao serviceToRentDao;
    public volatile HistoryRentActivationDao historyRentActivationDao;
    public volatile HistoryActivationDao historyActivationDao;
    public volatile FavoriteActivationDao favoriteActivationDao;
    public volatile MultiServiceActivationDao multiServiceActivationDao;
    public volatile PushListDao pushListDao;

    /**
     * Returns the helper that opens the database file, wiring in a delegate whose callbacks run
     * when the file is first created, migrated or opened.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built with schema version 6; the first string passed after it is the
        // same value that createAllTables stores in room_master_table, and the library compares
        // the stored value with it on open to detect a schema change that no version bump
        // announced.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // SQLite column definitions here must agree exactly with the maps in
                // validateMigration: for example name_service is nullable while name_service_ru is
                // NOT NULL, and the same split is checked below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LiveActivations` (`shortNameService` TEXT NOT NULL, `name_service` TEXT, `name_service_ru` TEXT NOT NULL, `name_service_en` TEXT NOT NULL, `liveActivations_id` INTEGER NOT NULL, `idCountry` INTEGER NOT NULL, `isForward` INTEGER NOT NULL, `phoneNumber` INTEGER, `statusActivation` TEXT NOT NULL, `additionalStatusActivation` INTEGER NOT NULL, `kodSms` TEXT, `createTime` INTEGER, `totalSms` INTEGER, `forwardNumber` INTEGER, PRIMARY KEY(`liveActivations_id`))");
                // Unlike LiveActivations, phoneNumber here is TEXT and createDate, endDate and
                // status are all nullable; the two tables share a primary key column name but are
                // otherwise separate.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LiveActivationsRent` (`shortNameService` TEXT NOT NULL, `name_service` TEXT, `name_service_ru` TEXT NOT NULL, `name_service_en` TEXT NOT NULL, `liveActivations_id` INTEGER NOT NULL, `idCountry` INTEGER NOT NULL, `phoneNumber` TEXT, `createDate` INTEGER, `endDate` INTEGER, `status` INTEGER, `kodSms` TEXT, PRIMARY KEY(`liveActivations_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Country` (`idCountry` INTEGER NOT NULL, `name_ru` TEXT NOT NULL, `name_en` TEXT NOT NULL, `name_ch` TEXT NOT NULL, PRIMARY KEY(`idCountry`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Service` (`idService` TEXT NOT NULL, `name_service_ru` TEXT NOT NULL, `name_service_en` TEXT NOT NULL, PRIMARY KEY(`idService`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CountryToRent` (`idCountry` INTEGER NOT NULL, `name_country` TEXT, `name_country_ru` TEXT NOT NULL, `name_country_en` TEXT NOT NULL, `name_country_ch` TEXT NOT NULL, PRIMARY KEY(`idCountry`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ServiceToRent` (`idService` TEXT NOT NULL, `name_service` TEXT, `name_service_ru` TEXT NOT NULL, `name_service_en` TEXT NOT NULL, `current_count_phone_numbers` INTEGER, `total_count_phone_numbers` INTEGER, `price` TEXT, `retail_price` TEXT, PRIMARY KEY(`idService`))");
                // This table is created, dropped, validated, cleared and tracked like the others
                // even though no getter in this class returns a DAO for it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ServiceAndMinPrice` (`idService` TEXT NOT NULL, `name_service` TEXT, `name_service_ru` TEXT NOT NULL, `name_service_en` TEXT NOT NULL, `is_forward` INTEGER NOT NULL, `total_count` INTEGER NOT NULL, `min_price` TEXT, PRIMARY KEY(`idService`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryRentActivation` (`idRentActivation` INTEGER NOT NULL, `date` TEXT NOT NULL, `country_id` INTEGER NOT NULL, `service_short_name` TEXT NOT NULL, `phone_number` INTEGER NOT NULL, `price` TEXT NOT NULL, `status` INTEGER NOT NULL, `sms` TEXT NOT NULL, PRIMARY KEY(`idRentActivation`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryActivation` (`idActivation` INTEGER NOT NULL, `date` TEXT NOT NULL, `country_id` INTEGER NOT NULL, `service_short_name` TEXT NOT NULL, `name_service_local` TEXT, `name_service_ru` TEXT NOT NULL, `name_service_en` TEXT NOT NULL, `phone_number` INTEGER NOT NULL, `price` TEXT NOT NULL, `sms` TEXT NOT NULL, `forward` INTEGER NOT NULL, `status` INTEGER NOT NULL, `noteUser` TEXT NOT NULL, `markerType` INTEGER NOT NULL, PRIMARY KEY(`idActivation`))");
                // liveActivations_id is a plain NOT NULL integer with no REFERENCES clause, so no
                // foreign key ties a push row to an activation row and deleting an activation
                // leaves its pushes in place.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PushList` (`PushId` INTEGER NOT NULL, `liveActivations_id` INTEGER NOT NULL, `phoneNumber` TEXT, `pushShow` INTEGER NOT NULL, `pushText` TEXT NOT NULL, `isRent` INTEGER NOT NULL, PRIMARY KEY(`PushId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MultiServiceActivation` (`idMultiServiceActivation` INTEGER NOT NULL, `list_service_short_name` TEXT NOT NULL, `country_id` INTEGER NOT NULL, `price` TEXT NOT NULL, `count` TEXT NOT NULL, `forward` INTEGER NOT NULL, PRIMARY KEY(`idMultiServiceActivation`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoriteActivation` (`idFavoriteActivation` INTEGER NOT NULL, `service_short_name` TEXT NOT NULL, `service_name_local` TEXT NOT NULL, `country_id` INTEGER NOT NULL, `country_name_local` TEXT NOT NULL, `price` TEXT NOT NULL, `count` TEXT NOT NULL, `forward` INTEGER NOT NULL, PRIMARY KEY(`idFavoriteActivation`))");
                // Bookkeeping table used by the library itself; it is not in the drop, clear or
                // tracker lists, so its row survives clearAllTables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one row, so running
                // createAllTables again overwrites the stored hash instead of adding a second one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43db6289dbb455d787a6872b0f2684fd')");
            }

            // Drops the twelve entity tables; with no foreign keys declared the order does not
            // matter. room_master_table is left in place.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `LiveActivations`");
                _db.execSQL("DROP TABLE IF EXISTS `LiveActivationsRent`");
                _db.execSQL("DROP TABLE IF EXISTS `Country`");
                _db.execSQL("DROP TABLE IF EXISTS `Service`");
                _db.execSQL("DROP TABLE IF EXISTS `CountryToRent`");
                _db.execSQL("DROP TABLE IF EXISTS `ServiceToRent`");
                _db.execSQL("DROP TABLE IF EXISTS `ServiceAndMinPrice`");
                _db.execSQL("DROP TABLE IF EXISTS `HistoryRentActivation`");
                _db.execSQL("DROP TABLE IF EXISTS `HistoryActivation`");
                _db.execSQL("DROP TABLE IF EXISTS `PushList`");
                _db.execSQL("DROP TABLE IF EXISTS `MultiServiceActivation`");
                _db.execSQL("DROP TABLE IF EXISTS `FavoriteActivation`");
            }

            // Runs once after createAllTables on a brand-new database.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // A null callback list means none were registered, and the loop is skipped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // callbacks do nothing on create, only a missing entry fails
                        if (AppDatabase_Impl.this.mCallbacks.get(_i) == null) {
                            throw null;
                        }
                    }
                }
            }

            // Runs on every open, after any create or migration step.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and the invalidation tracker are set before the callbacks
                // run, so a callback that queries through this object finds the database attached
                // and the tracker watching its tables.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing needs to happen before a migration runs.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // Removes the triggers the library adds for full-text-search syncing, so that the
            // tracker can install fresh ones against the migrated schema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Runs after migrations and compares each table's actual shape with the shape the
            // entities expect, stopping at the first table that differs; because the tables are
            // checked in a fixed order, an earlier mismatch hides any later one.
            @Override
            public void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column holds name, declared type, whether it is NOT NULL, and its position
                // in the primary key, with 0 meaning not part of the key; the initial capacity
                // equals the table's column count, 14 here.
                HashMap<String, TableInfo.Column> hashMap = new HashMap(14);
                hashMap.put("shortNameService", new TableInfo.Column("shortNameService", "TEXT", true, 0));
                hashMap.put("name_service", new TableInfo.Column("name_service", "TEXT", false, 0));
                hashMap.put("name_service_ru", new TableInfo.Column("name_service_ru", "TEXT", true, 0));
                hashMap.put("name_service_en", new TableInfo.Column("name_service_en", "TEXT", true, 0));
                // Position 1 marks the single-column primary key, matching PRIMARY
                // KEY(`liveActivations_id`) in the create SQL.
                hashMap.put("liveActivations_id", new TableInfo.Column("liveActivations_id", "INTEGER", true, 1));
                hashMap.put("idCountry", new TableInfo.Column("idCountry", "INTEGER", true, 0));
                hashMap.put("isForward", new TableInfo.Column("isForward", "INTEGER", true, 0));
                hashMap.put("phoneNumber", new TableInfo.Column("phoneNumber", "INTEGER", false, 0));
                hashMap.put("statusActivation", new TableInfo.Column("statusActivation", "TEXT", true, 0));
                hashMap.put("additionalStatusActivation", new TableInfo.Column("additionalStatusActivation", "INTEGER", true, 0));
                hashMap.put("kodSms", new TableInfo.Column("kodSms", "TEXT", false, 0));
                hashMap.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0));
                hashMap.put("totalSms", new TableInfo.Column("totalSms", "INTEGER", false, 0));
                hashMap.put("forwardNumber", new TableInfo.Column("forwardNumber", "INTEGER", false, 0));
                // The two empty sets say this table is expected to have no foreign keys and no
                // indices, so a migration that adds either one makes the check fail.
                TableInfo _infoLiveActivations = new TableInfo("LiveActivations", hashMap, new HashSet(0), new HashSet(0));
                // Reads the live schema of the table from the open database.
                TableInfo _existingLiveActivations = TableInfo.read(_db, "LiveActivations");
                // Any difference in a column's name, type, nullability or key position fails: for
                // example, a migration that left phoneNumber as TEXT would fail here, because the
                // expected type is INTEGER.
                if (!_infoLiveActivations.equals(_existingLiveActivations)) {
                    throw new IllegalStateException("Migration didn't properly handle LiveActivations(ru.galrinia.smsactivate.model.entity.LiveActivations).\n Expected:\n" + _infoLiveActivations + "\n Found:\n" + _existingLiveActivations);
                }
                // The same map variable is reused for each table; a fresh map is assigned each
                // time so that columns from the previous table are not carried over.
                hashMap = new HashMap(11);
                hashMap.put("shortNameService", new TableInfo.Column("shortNameService", "TEXT", true, 0));
                hashMap.put("name_service", new TableInfo.Column("name_service", "TEXT", false, 0));
                hashMap.put("name_service_ru", new TableInfo.Column("name_service_ru", "TEXT", true, 0));
                hashMap.put("name_service_en", new TableInfo.Column("name_service_en", "TEXT", true, 0));
                hashMap.put("liveActivations_id", new TableInfo.Column("liveActivations_id", "INTEGER", true, 1));
                hashMap.put("idCountry", new TableInfo.Column("idCountry", "INTEGER", true, 0));
                // TEXT here, unlike the INTEGER phoneNumber of LiveActivations, so the two must
                // not be copied across when editing either table.
                hashMap.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
                hashMap.put("createDate", new TableInfo.Column("createDate", "INTEGER", false, 0));
                hashMap.put("endDate", new TableInfo.Column("endDate", "INTEGER", false, 0));
                hashMap.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
                hashMap.put("kodSms", new TableInfo.Column("kodSms", "TEXT", false, 0));
                TableInfo _infoLiveActivationsRent = new TableInfo("LiveActivationsRent", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingLiveActivationsRent = TableInfo.read(_db, "LiveActivationsRent");
                if (!_infoLiveActivationsRent.equals(_existingLiveActivationsRent)) {
                    throw new IllegalStateException("Migration didn't properly handle LiveActivationsRent(ru.galrinia.smsactivate.model.entity.LiveActivationsRent).\n Expected:\n" + _infoLiveActivationsRent + "\n Found:\n" + _existingLiveActivationsRent);
                }
                hashMap = new HashMap(4);
                // Country's key column idCountry has position 1, and every one of its name columns
                // must be NOT NULL.
                hashMap.put("idCountry", new TableInfo.Column("idCountry", "INTEGER", true, 1));
                hashMap.put("name_ru", new TableInfo.Column("name_ru", "TEXT", true, 0));
                hashMap.put("name_en", new TableInfo.Column("name_en", "TEXT", true, 0));
                hashMap.put("name_ch", new TableInfo.Column("name_ch", "TEXT", true, 0));
                TableInfo _infoCountry = new TableInfo("Country", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingCountry = TableInfo.read(_db, "Country");
                if (!_infoCountry.equals(_existingCountry)) {
                    throw new IllegalStateException("Migration didn't properly handle Country(ru.galrinia.smsactivate.model.entity.Country).\n Expected:\n" + _infoCountry + "\n Found:\n" + _existingCountry);
                }
                hashMap = new HashMap(3);
                hashMap.put("idService", new TableInfo.Column("idService", "TEXT", true, 1));
                hashMap.put("name_service_ru", new TableInfo.Column("name_service_ru", "TEXT", true, 0));
                hashMap.put("name_service_en", new TableInfo.Column("name_service_en", "TEXT", true, 0));
                TableInfo _infoService = new TableInfo("Service", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingService = TableInfo.read(_db, "Service");
                if (!_infoService.equals(_existingService)) {
                    throw new IllegalStateException("Migration didn't properly handle Service(ru.galrinia.smsactivate.model.entity.Service).\n Expected:\n" + _infoService + "\n Found:\n" + _existingService);
                }
                // The country name columns in CountryToRent keep the same split as the create SQL:
                // name_country is the only nullable one.
                hashMap = new HashMap(5);
                hashMap.put("idCountry", new TableInfo.Column("idCountry", "INTEGER", true, 1));
                hashMap.put("name_country", new TableInfo.Column("name_country", "TEXT", false, 0));
                hashMap.put("name_country_ru", new TableInfo.Column("name_country_ru", "TEXT", true, 0));
                hashMap.put("name_country_en", new TableInfo.Column("name_country_en", "TEXT", true, 0));
                hashMap.put("name_country_ch", new TableInfo.Column("name_country_ch", "TEXT", true, 0));
                TableInfo _infoCountryToRent = new TableInfo("CountryToRent", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingCountryToRent = TableInfo.read(_db, "CountryToRent");
                if (!_infoCountryToRent.equals(_existingCountryToRent)) {
                    throw new IllegalStateException("Migration didn't properly handle CountryToRent(ru.galrinia.smsactivate.model.entity.CountryToRent).\n Expected:\n" + _infoCountryToRent + "\n Found:\n" + _existingCountryToRent);
                }
                // Both count columns and both price columns here are nullable, unlike the NOT NULL
                // price columns of the history tables below.
                hashMap = new HashMap(8);
                hashMap.put("idService", new TableInfo.Column("idService", "TEXT", true, 1));
                hashMap.put("name_service", new TableInfo.Column("name_service", "TEXT", false, 0));
                hashMap.put("name_service_ru", new TableInfo.Column("name_service_ru", "TEXT", true, 0));
                hashMap.put("name_service_en", new TableInfo.Column("name_service_en", "TEXT", true, 0));
                hashMap.put("current_count_phone_numbers", new TableInfo.Column("current_count_phone_numbers", "INTEGER", false, 0));
                hashMap.put("total_count_phone_numbers", new TableInfo.Column("total_count_phone_numbers", "INTEGER", false, 0));
                hashMap.put("price", new TableInfo.Column("price", "TEXT", false, 0));
                hashMap.put("retail_price", new TableInfo.Column("retail_price", "TEXT", false, 0));
                TableInfo _infoServiceToRent = new TableInfo("ServiceToRent", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingServiceToRent = TableInfo.read(_db, "ServiceToRent");
                if (!_infoServiceToRent.equals(_existingServiceToRent)) {
                    throw new IllegalStateException("Migration didn't properly handle ServiceToRent(ru.galrinia.smsactivate.model.entity.ServiceToRent).\n Expected:\n" + _infoServiceToRent + "\n Found:\n" + _existingServiceToRent);
                }
                // is_forward and total_count are NOT NULL integers while min_price is nullable
                // TEXT.
                hashMap = new HashMap(7);
                hashMap.put("idService", new TableInfo.Column("idService", "TEXT", true, 1));
                hashMap.put("name_service", new TableInfo.Column("name_service", "TEXT", false, 0));
                hashMap.put("name_service_ru", new TableInfo.Column("name_service_ru", "TEXT", true, 0));
                hashMap.put("name_service_en", new TableInfo.Column("name_service_en", "TEXT", true, 0));
                hashMap.put("is_forward", new TableInfo.Column("is_forward", "INTEGER", true, 0));
                hashMap.put("total_count", new TableInfo.Column("total_count", "INTEGER", true, 0));
                hashMap.put("min_price", new TableInfo.Column("min_price", "TEXT", false, 0));
                TableInfo _infoServiceAndMinPrice = new TableInfo("ServiceAndMinPrice", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingServiceAndMinPrice = TableInfo.read(_db, "ServiceAndMinPrice");
                if (!_infoServiceAndMinPrice.equals(_existingServiceAndMinPrice)) {
                    throw new IllegalStateException("Migration didn't properly handle ServiceAndMinPrice(ru.galrinia.smsactivate.model.entity.ServiceAndMinPrice).\n Expected:\n" + _infoServiceAndMinPrice + "\n Found:\n" + _existingServiceAndMinPrice);
                }
                // In this table every column is NOT NULL, including phone_number as an INTEGER, so
                // a migration that allows nulls in any of them fails the check.
                hashMap = new HashMap(8);
                hashMap.put("idRentActivation", new TableInfo.Column("idRentActivation", "INTEGER", true, 1));
                hashMap.put("date", new TableInfo.Column("date", "TEXT", true, 0));
                hashMap.put("country_id", new TableInfo.Column("country_id", "INTEGER", true, 0));
                hashMap.put("service_short_name", new TableInfo.Column("service_short_name", "TEXT", true, 0));
                hashMap.put("phone_number", new TableInfo.Column("phone_number", "INTEGER", true, 0));
                hashMap.put("price", new TableInfo.Column("price", "TEXT", true, 0));
                hashMap.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                hashMap.put("sms", new TableInfo.Column("sms", "TEXT", true, 0));
                TableInfo _infoHistoryRentActivation = new TableInfo("HistoryRentActivation", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingHistoryRentActivation = TableInfo.read(_db, "HistoryRentActivation");
                if (!_infoHistoryRentActivation.equals(_existingHistoryRentActivation)) {
                    throw new IllegalStateException("Migration didn't properly handle HistoryRentActivation(ru.galrinia.smsactivate.model.entity.HistoryRentActivation).\n Expected:\n" + _infoHistoryRentActivation + "\n Found:\n" + _existingHistoryRentActivation);
                }
                // Fourteen columns are expected here, and name_service_local is the only nullable
                // one.
                hashMap = new HashMap(14);
                hashMap.put("idActivation", new TableInfo.Column("idActivation", "INTEGER", true, 1));
                hashMap.put("date", new TableInfo.Column("date", "TEXT", true, 0));
                hashMap.put("country_id", new TableInfo.Column("country_id", "INTEGER", true, 0));
                hashMap.put("service_short_name", new TableInfo.Column("service_short_name", "TEXT", true, 0));
                hashMap.put("name_service_local", new TableInfo.Column("name_service_local", "TEXT", false, 0));
                hashMap.put("name_service_ru", new TableInfo.Column("name_service_ru", "TEXT", true, 0));
                hashMap.put("name_service_en", new TableInfo.Column("name_service_en", "TEXT", true, 0));
                hashMap.put("phone_number", new TableInfo.Column("phone_number", "INTEGER", true, 0));
                hashMap.put("price", new TableInfo.Column("price", "TEXT", true, 0));
                hashMap.put("sms", new TableInfo.Column("sms", "TEXT", true, 0));
                hashMap.put("forward", new TableInfo.Column("forward", "INTEGER", true, 0));
                hashMap.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                hashMap.put("noteUser", new TableInfo.Column("noteUser", "TEXT", true, 0));
                hashMap.put("markerType", new TableInfo.Column("markerType", "INTEGER", true, 0));
                TableInfo _infoHistoryActivation = new TableInfo("HistoryActivation", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingHistoryActivation = TableInfo.read(_db, "HistoryActivation");
                if (!_infoHistoryActivation.equals(_existingHistoryActivation)) {
                    throw new IllegalStateException("Migration didn't properly handle HistoryActivation(ru.galrinia.smsactivate.model.entity.HistoryActivation).\n Expected:\n" + _infoHistoryActivation + "\n Found:\n" + _existingHistoryActivation);
                }
                // PushList stores phoneNumber as nullable TEXT, while isRent and pushShow are NOT
                // NULL integers.
                hashMap = new HashMap(6);
                hashMap.put("PushId", new TableInfo.Column("PushId", "INTEGER", true, 1));
                hashMap.put("liveActivations_id", new TableInfo.Column("liveActivations_id", "INTEGER", true, 0));
                hashMap.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
                hashMap.put("pushShow", new TableInfo.Column("pushShow", "INTEGER", true, 0));
                hashMap.put("pushText", new TableInfo.Column("pushText", "TEXT", true, 0));
                hashMap.put("isRent", new TableInfo.Column("isRent", "INTEGER", true, 0));
                TableInfo _infoPushList = new TableInfo("PushList", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingPushList = TableInfo.read(_db, "PushList");
                if (!_infoPushList.equals(_existingPushList)) {
                    throw new IllegalStateException("Migration didn't properly handle PushList(ru.galrinia.smsactivate.model.entity.PushList).\n Expected:\n" + _infoPushList + "\n Found:\n" + _existingPushList);
                }
                // count is declared as TEXT rather than INTEGER, and the same holds in
                // FavoriteActivation below, so validation expects TEXT in both.
                hashMap = new HashMap(6);
                hashMap.put("idMultiServiceActivation", new TableInfo.Column("idMultiServiceActivation", "INTEGER", true, 1));
                hashMap.put("list_service_short_name", new TableInfo.Column("list_service_short_name", "TEXT", true, 0));
                hashMap.put("country_id", new TableInfo.Column("country_id", "INTEGER", true, 0));
                hashMap.put("price", new TableInfo.Column("price", "TEXT", true, 0));
                hashMap.put("count", new TableInfo.Column("count", "TEXT", true, 0));
                hashMap.put("forward", new TableInfo.Column("forward", "INTEGER", true, 0));
                TableInfo _infoMultiServiceActivation = new TableInfo("MultiServiceActivation", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingMultiServiceActivation = TableInfo.read(_db, "MultiServiceActivation");
                if (!_infoMultiServiceActivation.equals(_existingMultiServiceActivation)) {
                    throw new IllegalStateException("Migration didn't properly handle MultiServiceActivation(ru.galrinia.smsactivate.model.entity.MultiServiceActivation).\n Expected:\n" + _infoMultiServiceActivation + "\n Found:\n" + _existingMultiServiceActivation);
                }
                // Last table checked; if it matches too, the method returns normally and the open
                // goes ahead.
                hashMap = new HashMap(8);
                hashMap.put("idFavoriteActivation", new TableInfo.Column("idFavoriteActivation", "INTEGER", true, 1));
                hashMap.put("service_short_name", new TableInfo.Column("service_short_name", "TEXT", true, 0));
                hashMap.put("service_name_local", new TableInfo.Column("service_name_local", "TEXT", true, 0));
                hashMap.put("country_id", new TableInfo.Column("country_id", "INTEGER", true, 0));
                hashMap.put("country_name_local", new TableInfo.Column("country_name_local", "TEXT", true, 0));
                hashMap.put("price", new TableInfo.Column("price", "TEXT", true, 0));
                hashMap.put("count", new TableInfo.Column("count", "TEXT", true, 0));
                hashMap.put("forward", new TableInfo.Column("forward", "INTEGER", true, 0));
                TableInfo _infoFavoriteActivation = new TableInfo("FavoriteActivation", hashMap, new HashSet(0), new HashSet(0));
                TableInfo _existingFavoriteActivation = TableInfo.read(_db, "FavoriteActivation");
                if (!_infoFavoriteActivation.equals(_existingFavoriteActivation)) {
                    throw new IllegalStateException("Migration didn't properly handle FavoriteActivation(ru.galrinia.smsactivate.model.entity.FavoriteActivation).\n Expected:\n" + _infoFavoriteActivation + "\n Found:\n" + _existingFavoriteActivation);
                }
            }
        }, "43db6289dbb455d787a6872b0f2684fd", "9930dfc4a7e3fa8bbde5d5f62948a659");
        // The file name comes from the configuration unchanged and is passed straight into the
        // helper configuration.
        Context context = configuration.context;
        String name = configuration.name;
        // The helper is built only with a non-null context, by the factory taken from the
        // configuration, with the delegate above as its callback.
        if (context != null) {
            return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build());
        }
        // Reached only when the configuration carries no context.
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    /**
     * Tells the tracker which tables to watch for changes.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> hashMap = new HashMap(0);
        // The two empty maps mean there are no shadow tables and no views; the table names must
        // list the same twelve entity tables as the create and drop SQL, or writes to an unlisted
        // table would not notify observers.
        return new InvalidationTracker(this, hashMap, new HashMap(0), "LiveActivations", "LiveActivationsRent", "Country", "Service", "CountryToRent", "ServiceToRent", "ServiceAndMinPrice", "HistoryRentActivation", "HistoryActivation", "PushList", "MultiServiceActivation", "FavoriteActivation");
    }

    /**
     * Deletes every row from each entity table but keeps the tables and their schema.
     */
    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, since the deletes, checkpoint and vacuum below all
        // block.
        super.assertNotMainThread();
        // Obtains the writable database first, so an open failure surfaces before any transaction
        // begins.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The deletes run in one transaction, so either all twelve tables are emptied or, on
            // an exception, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `LiveActivations`");
            _db.execSQL("DELETE FROM `LiveActivationsRent`");
            _db.execSQL("DELETE FROM `Country`");
            _db.execSQL("DELETE FROM `Service`");
            _db.execSQL("DELETE FROM `CountryToRent`");
            _db.execSQL("DELETE FROM `ServiceToRent`");
            _db.execSQL("DELETE FROM `ServiceAndMinPrice`");
            _db.execSQL("DELETE FROM `HistoryRentActivation`");
            _db.execSQL("DELETE FROM `HistoryActivation`");
            _db.execSQL("DELETE FROM `PushList`");
            _db.execSQL("DELETE FROM `MultiServiceActivation`");
            _db.execSQL("DELETE FROM `FavoriteActivation`");
            // Only reached when all deletes succeed; without this mark endTransaction rolls the
            // deletes back.
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction in every case, committing when marked successful and rolling
            // back otherwise.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint so that the deletions reach the main
            // database file before it is compacted; the returned cursor is closed at once because
            // only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so the compaction is skipped when an
            // outer transaction is still open, for example when this call is nested in one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Returns the single CountryDao for this database, creating it on first call.
     */
    @Override
    public CountryDao getCountryDao() {
        CountryDao dao;
        // Fast path without the lock: once the field is set, later calls return at once.
        if (this.countryDao != null) {
            return this.countryDao;
        }
        // Locking on this instance serialises first-time creation across every DAO getter here.
        synchronized (this) {
            // Checked again under the lock because another thread may have created the DAO between
            // the unlocked read and entering this block; without it two instances could be built.
            if (this.countryDao == null) {
                this.countryDao = new CountryDao_Impl(this);
            }
            // Reads the field inside the lock so the value returned is the one stored, whichever
            // thread built it.
            dao = this.countryDao;
        }
        return dao;
    }

    /**
     * Same double-checked creation as getCountryDao, for CountryToRentDao.
     */
    @Override
    public CountryToRentDao getCountryToRentDao() {
        CountryToRentDao dao;
        if (this.countryToRentDao != null) {
            return this.countryToRentDao;
        }
        synchronized (this) {
            if (this.countryToRentDao == null) {
                this.countryToRentDao = new CountryToRentDao_Impl(this);
            }
            dao = this.countryToRentDao;
        }
        return dao;
    }

    /**
     * Lazily builds one PushListDao per database object, using the same lock and recheck as the
     * other getters.
     */
    @Override
    public PushListDao getPushListDao() {
        PushListDao dao;
        if (this.pushListDao != null) {
            return this.pushListDao;
        }
        synchronized (this) {
            if (this.pushListDao == null) {
                this.pushListDao = new PushListDao_Impl(this);
            }
            dao = this.pushListDao;
        }
        return dao;
    }

    /**
     * Returns the cached HistoryRentActivationDao, or builds it under the shared lock on first
     * use.
     */
    @Override
    public HistoryRentActivationDao getHistoryRentActivationDao() {
        HistoryRentActivationDao dao;
        if (this.historyRentActivationDao != null) {
            return this.historyRentActivationDao;
        }
        synchronized (this) {
            if (this.historyRentActivationDao == null) {
                this.historyRentActivationDao = new HistoryRentActivationDao_Impl(this);
            }
            dao = this.historyRentActivationDao;
        }
        return dao;
    }

    /**
     * Same pattern for HistoryActivationDao; every caller after the first gets the same instance.
     */
    @Override
    public HistoryActivationDao getHistoryActivationDao() {
        HistoryActivationDao dao;
        if (this.historyActivationDao != null) {
            return this.historyActivationDao;
        }
        synchronized (this) {
            if (this.historyActivationDao == null) {
                this.historyActivationDao = new HistoryActivationDao_Impl(this);
            }
            dao = this.historyActivationDao;
        }
        return dao;
    }

    /**
     * Returns one shared LiveActivationsDao, built on first request with this database passed in.
     */
    @Override
    public LiveActivationsDao getLiveActivationsDao() {
        LiveActivationsDao dao;
        if (this.liveActivationsDao != null) {
            return this.liveActivationsDao;
        }
        synchronized (this) {
            if (this.liveActivationsDao == null) {
                this.liveActivationsDao = new LiveActivationsDao_Impl(this);
            }
            dao = this.liveActivationsDao;
        }
        return dao;
    }

    /**
     * Same lazy, locked creation for LiveActivationsRentDao.
     */
    @Override
    public LiveActivationsRentDao getLiveActivationsRentDao() {
        LiveActivationsRentDao dao;
        if (this.liveActivationsRentDao != null) {
            return this.liveActivationsRentDao;
        }
        synchronized (this) {
            if (this.liveActivationsRentDao == null) {
                this.liveActivationsRentDao = new LiveActivationsRentDao_Impl(this);
            }
            dao = this.liveActivationsRentDao;
        }
        return dao;
    }

    /**
     * Returns the single MultiServiceActivationDao, creating it under the shared lock if the field
     * is still null.
     */
    @Override
    public MultiServiceActivationDao getMultiServiceActivationDao() {
        MultiServiceActivationDao dao;
        if (this.multiServiceActivationDao != null) {
            return this.multiServiceActivationDao;
        }
        synchronized (this) {
            if (this.multiServiceActivationDao == null) {
                this.multiServiceActivationDao = new MultiServiceActivationDao_Impl(this);
            }
            dao = this.multiServiceActivationDao;
        }
        return dao;
    }

    /**
     * Same double-checked creation for FavoriteActivationDao.
     */
    @Override
    public FavoriteActivationDao getFavoriteActivationDao() {
        FavoriteActivationDao dao;
        if (this.favoriteActivationDao != null) {
            return this.favoriteActivationDao;
        }
        synchronized (this) {
            if (this.favoriteActivationDao == null) {
                this.favoriteActivationDao = new FavoriteActivationDao_Impl(this);
            }
            dao = this.favoriteActivationDao;
        }
        return dao;
    }

    /**
     * Returns the cached ServiceDao or builds it once under the lock on this instance.
     */
    @Override
    public ServiceDao getServiceDao() {
        ServiceDao dao;
        if (this.serviceDao != null) {
            return this.serviceDao;
        }
        synchronized (this) {
            if (this.serviceDao == null) {
                this.serviceDao = new ServiceDao_Impl(this);
            }
            dao = this.serviceDao;
        }
        return dao;
    }

    /**
     * Last getter, with the same pattern for ServiceToRentDao; because every getter locks the same
     * object, first calls to different getters wait for one another.
     */
    @Override
    public ServiceToRentDao getServiceToRentDao() {
        ServiceToRentDao dao;
        if (this.serviceToRentDao != null) {
            return this.serviceToRentDao;
        }
        synchronized (this) {
            if (this.serviceToRentDao == null) {
                this.serviceToRentDao = new ServiceToRentDao_Impl(this);
            }
            dao = this.serviceToRentDao;
        }
        return dao;
    }
}
