/*
 * Implements ServiceDao over the RoomDatabase it is given. Inserts bind each Service to one INSERT
 * OR REPLACE statement inside a transaction. The read maps every cursor row to a new Service by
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
import ru.galrinia.smsactivate.model.entity.Service;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServiceDao_Impl implements ServiceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Service> __insertionAdapterOfService;

  public ServiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused for every insert; the bind positions must follow the column order in
    // createQuery.
    this.__insertionAdapterOfService = new EntityInsertionAdapter<Service>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Service` (`idService`,`name_service_ru`,`name_service_en`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Service value) {
        // idService is a String, so even this field may be bound as SQL NULL; bindString itself
        // takes no null.
        if (value.idService == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.idService);
        }
        if (value.nameServiceRu == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nameServiceRu);
        }
        if (value.nameServiceEn == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nameServiceEn);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<Service> services) {
    __db.assertNotSuspendingTransaction();
    // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls every row back. An empty list writes no row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfService.insert(services);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Service> getAll() {
    final String _sql = "SELECT * FROM Service";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, and a missing one throws, so a schema mismatch fails here
      // instead of filling the wrong fields.
      final int _cursorIndexOfIdService = CursorUtil.getColumnIndexOrThrow(_cursor, "idService");
      final int _cursorIndexOfNameServiceRu = CursorUtil.getColumnIndexOrThrow(_cursor, "name_service_ru");
      final int _cursorIndexOfNameServiceEn = CursorUtil.getColumnIndexOrThrow(_cursor, "name_service_en");
      final List<Service> _result = new ArrayList<Service>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Service _item;
        final String _tmpIdService;
        // getString gives null for a NULL cell, and Service receives it as is; an empty table
        // yields an empty list.
        _tmpIdService = _cursor.getString(_cursorIndexOfIdService);
        final String _tmpNameServiceRu;
        _tmpNameServiceRu = _cursor.getString(_cursorIndexOfNameServiceRu);
        final String _tmpNameServiceEn;
        _tmpNameServiceEn = _cursor.getString(_cursorIndexOfNameServiceEn);
        _item = new Service(_tmpIdService,_tmpNameServiceRu,_tmpNameServiceEn);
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
