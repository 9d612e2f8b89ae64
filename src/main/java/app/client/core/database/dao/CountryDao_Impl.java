/*
 * Implements CountryDao over the RoomDatabase it is given. Inserts bind each Country to one INSERT
 * OR REPLACE statement inside a transaction. The read maps every cursor row to a new Country by
 * column name, then closes the cursor and releases the pooled statement.
 */
package app.client.core.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;
import ru.galrinia.smsactivate.model.entity.Country;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CountryDao_Impl implements CountryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Country> __insertionAdapterOfCountry;

  public CountryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused for every insert; the bind positions must follow the column order in
    // createQuery.
    this.__insertionAdapterOfCountry = new EntityInsertionAdapter<Country>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Country` (`idCountry`,`name_ru`,`name_en`,`name_ch`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Country value) {
        stmt.bindLong(1, value.idCountry);
        // bindString takes no null, so a null name is bound as SQL NULL; the id is a primitive and
        // is bound directly.
        if (value.nameRu == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nameRu);
        }
        if (value.nameEn == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nameEn);
        }
        if (value.nameCh == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nameCh);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<Country> countries) {
    __db.assertNotSuspendingTransaction();
    // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls every row back. An empty list writes no row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCountry.insert(countries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Country> getAll() {
    final String _sql = "SELECT * FROM Country";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, and a missing one throws, so a schema mismatch fails here
      // instead of filling the wrong fields.
      final int _cursorIndexOfIdCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "idCountry");
      final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "name_ru");
      final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "name_en");
      final int _cursorIndexOfNameCh = CursorUtil.getColumnIndexOrThrow(_cursor, "name_ch");
      final List<Country> _result = new ArrayList<Country>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Country _item;
        final int _tmpIdCountry;
        // getString gives null for a NULL cell, and Country receives it as is; an empty table
        // yields an empty list, not null.
        _tmpIdCountry = _cursor.getInt(_cursorIndexOfIdCountry);
        final String _tmpNameRu;
        _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
        final String _tmpNameEn;
        _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
        final String _tmpNameCh;
        _tmpNameCh = _cursor.getString(_cursorIndexOfNameCh);
        _item = new Country(_tmpIdCountry,_tmpNameRu,_tmpNameEn,_tmpNameCh);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, and returns the statement to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
