/*
 * Implements a DAO interface that declares no methods, so it only keeps the database it is given.
 */
package app.client.core.database.dao;

import androidx.room.RoomDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LiveActivationsRentDao_Impl implements LiveActivationsRentDao {
  private final RoomDatabase __db;

  public LiveActivationsRentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
