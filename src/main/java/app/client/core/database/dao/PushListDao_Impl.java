/*
 * Implements PushListDao over the RoomDatabase it is given. insert binds one PushList to INSERT OR
 * REPLACE inside a transaction, storing its booleans as 1 or 0. Both reads acquire a pooled
 * statement, bind their arguments and pass it to __readPushList. That helper runs the query, maps
 * every row back to a PushList and releases the statement, so ownership of each acquired statement
 * passes to it.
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
import ru.galrinia.smsactivate.model.entity.PushList;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PushListDao_Impl implements PushListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PushList> __insertionAdapterOfPushList;

  public PushListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushList = new EntityInsertionAdapter<PushList>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PushList` (`PushId`,`liveActivations_id`,`phoneNumber`,`pushShow`,`pushText`,`isRent`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushList value) {
        // The two ids are primitives and are bound directly; the text fields may be null and go in
        // as SQL NULL, because bindString takes no null.
        stmt.bindLong(1, value.pushId);
        stmt.bindLong(2, value.liveActivationsId);
        if (value.phoneNumber == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phoneNumber);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; __readPushList turns
        // them back into booleans.
        _tmp = value.pushShow ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.pushText == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.pushText);
        }
        final int _tmp_1;
        _tmp_1 = value.isRent ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
  }

  @Override
  public void insert(final PushList push) {
    __db.assertNotSuspendingTransaction();
    // Each insert gets its own transaction; a failed bind or write is rolled back by
    // endTransaction in the finally block.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushList.insert(push);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PushList> getAll() {
    final String _sql = "SELECT * FROM PushList";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __readPushList(_statement);
  }

  @Override
  public List<PushList> getByActivationId(final int liveActivationsId, final boolean isRent) {
    final String _sql = "SELECT * FROM PushList WHERE liveActivations_id = ? AND isRent = ?";
    // Two arguments are bound by position. For id 42 and a rent, the query becomes
    // liveActivations_id = 42 AND isRent = 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, liveActivationsId);
    _argIndex = 2;
    final int _tmp;
    _tmp = isRent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return __readPushList(_statement);
  }

  // Shared by both reads. It owns the statement its caller acquired and always releases it
  // together with the cursor, even when a column is missing.
  private List<PushList> __readPushList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // The query runs here, after the caller has bound its arguments. false asks for no copy of the
    // cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "PushId");
      final int _cursorIndexOfLiveActivationsId = CursorUtil.getColumnIndexOrThrow(_cursor, "liveActivations_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfPushShow = CursorUtil.getColumnIndexOrThrow(_cursor, "pushShow");
      final int _cursorIndexOfPushText = CursorUtil.getColumnIndexOrThrow(_cursor, "pushText");
      final int _cursorIndexOfIsRent = CursorUtil.getColumnIndexOrThrow(_cursor, "isRent");
      // A query that matches nothing yields an empty list, not null.
      final List<PushList> _result = new ArrayList<PushList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PushList _item;
        final int _tmpPushId;
        _tmpPushId = _cursor.getInt(_cursorIndexOfPushId);
        final int _tmpLiveActivationsId;
        _tmpLiveActivationsId = _cursor.getInt(_cursorIndexOfLiveActivationsId);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final boolean _tmpPushShow;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPushShow);
        // Any non-zero cell reads as true, so a stored 2 would count as true as well.
        _tmpPushShow = _tmp != 0;
        final String _tmpPushText;
        _tmpPushText = _cursor.getString(_cursorIndexOfPushText);
        final boolean _tmpIsRent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRent);
        _tmpIsRent = _tmp_1 != 0;
        _item = new PushList(_tmpPushId,_tmpLiveActivationsId,_tmpPhoneNumber,_tmpPushShow,_tmpPushText,_tmpIsRent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
