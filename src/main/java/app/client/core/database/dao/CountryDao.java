/*
 * Declares the country table's queries: a batch insert whose rows replace stored rows with the
 * same key, and a read of every row.
 */
package app.client.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.galrinia.smsactivate.model.entity.Country;

/**
 * The catalogue's countries.
 */
@Dao
public interface CountryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Country> countries);

    @Query("SELECT * FROM Country")
    List<Country> getAll();
}
