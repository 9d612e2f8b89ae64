/*
 * Declares the PushList table's access: inserts that replace a row with the same key, a read of
 * all rows, and a read by activation.
 */
package app.client.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.galrinia.smsactivate.model.entity.PushList;

/**
 * The notifications the push service has shown, so that an SMS is not announced twice.
 */
@Dao
public interface PushListDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PushList push);

    @Query("SELECT * FROM PushList")
    List<PushList> getAll();

    /**
     * The rent flag must match too, so an activation and a rent with the same id are kept apart.
     */
    @Query("SELECT * FROM PushList WHERE liveActivations_id = ? AND isRent = ?")
    List<PushList> getByActivationId(int liveActivationsId, boolean isRent);
}
