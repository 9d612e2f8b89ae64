package app.client.core.database.dao;

import androidx.room.Dao;

/**
 * DAO of AppDatabase; nothing in the app queries its table yet.
 */
@Dao
public interface HistoryActivationDao {
}
