/*
 * Stores Geofence objects in geofences_table through a RoomDatabase. It can insert one or many,
 * update by id, delete every row and read every row back. Both insert and update write their
 * values through bindGeofence, so the column order in both SQL strings must match its indices 1 to
 * 12. Each write runs in a transaction on __db that commits only if no exception came first. Reads
 * turn each cursor row back into a Geofence, keeping SQL NULL as null through getNullableInt.
 */
package android.aldevio.com.gpswoxclientv3.utils.database.daos;

import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence;
import android.aldevio.com.gpswoxclientv3.utils.database.DataConverters;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of GeofenceDao over geofences_table as AppDatabase_Impl creates it.
 * center goes through DataConverters' Any converters (stored as text); radius is stored in its
 * INTEGER column and read back as an integer.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GeofenceDao_Impl extends GeofenceDao {
  // Every method runs through this database, and each write opens and ends its own transaction on
  // it.
  private final RoomDatabase __db;

  // Built once and shared by addGeofence and addAllGeofences; the list form binds and runs the
  // statement once per element, inside the caller's transaction.
  private final EntityInsertionAdapter<Geofence> __insertionAdapterOfGeofence;

  // handle binds 13 placeholders, the 13th being the id for WHERE. With a null id, WHERE `id` =
  // NULL matches no row, so nothing changes.
  private final EntityDeletionOrUpdateAdapter<Geofence> __updateAdapterOfGeofence;

  // One compiled DELETE reused across calls; each use needs an acquire paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGeofences;

  public GeofenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofence = new EntityInsertionAdapter<Geofence>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE drops any existing row that conflicts on a unique key, so adding a geofence
        // again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `geofences_table` (`active`,`center`,`coordinates`,`created_at`,`group_id`,`id`,`name`,`polygon_color`,`radius`,`type`,`updated_at`,`user_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Geofence value) {
        bindGeofence(stmt, value);
      }
    };
    this.__updateAdapterOfGeofence = new EntityDeletionOrUpdateAdapter<Geofence>(__db) {
      @Override
      public String createQuery() {
        // Under OR REPLACE, if the new values collide with a unique key of another row, SQLite
        // removes that other row instead of failing.
        return "UPDATE OR REPLACE `geofences_table` SET `active` = ?,`center` = ?,`coordinates` = ?,`created_at` = ?,`group_id` = ?,`id` = ?,`name` = ?,`polygon_color` = ?,`radius` = ?,`type` = ?,`updated_at` = ?,`user_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Geofence value) {
        bindGeofence(stmt, value);
        // The WHERE id is bound from the same getId as column 6, so the row keeps its id.
        bindNullableLong(stmt, 13, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllGeofences = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofences_table";
        return _query;
      }
    };
  }

  @Override
  public void addAllGeofences(final List<Geofence> geofences) {
    // Room's check that this blocking call is not made from inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction: if one element throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the rows already inserted. An empty list commits
      // nothing.
      __insertionAdapterOfGeofence.insert(geofences);
      // Reached only when the write did not throw; endTransaction in finally commits if this ran
      // and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addGeofence(final Geofence geofence) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofence.insert(geofence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGeofence(final Geofence geofence) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows that handle returns is dropped, so an update that matches
      // nothing passes silently.
      __updateAdapterOfGeofence.handle(geofence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllGeofences() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGeofences.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGeofences.release(_stmt);
    }
  }

  @Override
  public List<Geofence> getAllGeofences() {
    final String _sql = "SELECT * FROM geofences_table";
    // The query has no arguments, hence 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here,
      // before any row is read.
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "center");
      final int _cursorIndexOfCoordinates = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinates");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPolygonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "polygon_color");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<Geofence> _result = new ArrayList<Geofence>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Geofence _item;
        _item = new Geofence();
        // Integer columns go through getNullableInt, so NULL stays null instead of becoming 0.
        _item.setActive(getNullableInt(_cursor, _cursorIndexOfActive));
        // center is stored as text and parsed back through DataConverters.fromAnyJson, the
        // counterpart of toAnyJson in bindGeofence.
        _item.setCenter(DataConverters.fromAnyJson(_cursor.getString(_cursorIndexOfCenter)));
        _item.setCoordinates(_cursor.getString(_cursorIndexOfCoordinates));
        _item.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
        _item.setGroupId(getNullableInt(_cursor, _cursorIndexOfGroupId));
        _item.setId(getNullableInt(_cursor, _cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPolygonColor(_cursor.getString(_cursorIndexOfPolygonColor));
        // radius is written as the text from toAnyJson but read with getInt, so it comes back as
        // an Integer even though the model handed over an Object.
        _item.setRadius(getNullableInt(_cursor, _cursorIndexOfRadius));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setUpdatedAt(_cursor.getString(_cursorIndexOfUpdatedAt));
        _item.setUserId(getNullableInt(_cursor, _cursorIndexOfUserId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and query are freed in finally, even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds the twelve columns in table order. The radius is kept as read from the JSON (a number,
   * or null), so its text form goes into the INTEGER column, which SQLite stores as a number.
   */
  private static void bindGeofence(SupportSQLiteStatement stmt, Geofence value) {
    bindNullableLong(stmt, 1, value.getActive());
    final String _tmpCenter;
    // center is serialized before binding; if the converter returns null, bindNullableString binds
    // SQL NULL.
    _tmpCenter = DataConverters.toAnyJson(value.getCenter());
    bindNullableString(stmt, 2, _tmpCenter);
    bindNullableString(stmt, 3, value.getCoordinates());
    bindNullableString(stmt, 4, value.getCreatedAt());
    bindNullableLong(stmt, 5, value.getGroupId());
    bindNullableLong(stmt, 6, value.getId());
    bindNullableString(stmt, 7, value.getName());
    bindNullableString(stmt, 8, value.getPolygonColor());
    final Object _tmpRadius = value.getRadius();
    // A null radius is bound as NULL directly and never reaches the converter.
    if (_tmpRadius == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, DataConverters.toAnyJson(_tmpRadius));
    }
    bindNullableString(stmt, 10, value.getType());
    bindNullableString(stmt, 11, value.getUpdatedAt());
    bindNullableLong(stmt, 12, value.getUserId());
  }

  private static void bindNullableString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Widens the Integer to long for bindLong; null becomes SQL NULL, which getNullableInt maps back
  // to null.
  private static void bindNullableLong(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  // getInt alone does not tell a NULL column from a stored 0, hence the isNull check first.
  private static Integer getNullableInt(Cursor cursor, int index) {
    if (cursor.isNull(index)) {
      return null;
    } else {
      return cursor.getInt(index);
    }
  }
}
