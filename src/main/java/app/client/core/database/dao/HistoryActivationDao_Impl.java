/*
 * Implements a DAO interface that declares no methods, so it only keeps the database it is given.
 */
package app.client.core.database.dao;

import androidx.room.RoomDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryActivationDao_Impl implements HistoryActivationDao {
  private final RoomDatabase __db;

  public HistoryActivationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
