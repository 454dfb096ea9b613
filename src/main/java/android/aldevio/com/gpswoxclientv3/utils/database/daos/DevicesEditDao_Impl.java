/*
 * Stores EditDeviceResponse objects in edit_device_table and reads them back: addEditResponse
 * writes in a transaction, deleteAllData clears the table, and two readers map only the cursor's
 * first row, either as the whole response or as just its icon data. Nothing here limits the table
 * to one row, and with no ORDER BY the first row is whichever row SQLite returns first, so
 * clearing before adding keeps a single, known row.
 */
package android.aldevio.com.gpswoxclientv3.utils.database.daos;

import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceGroup;
import android.aldevio.com.gpswoxclientv3.models.edit_device.EditDeviceResponse;
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsDataModel;
import android.aldevio.com.gpswoxclientv3.utils.database.DataConverters;
import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

/**
 * Room-style implementation of DevicesEditDao over edit_device_table as AppDatabase_Impl creates
 * it. The lists and objects of an EditDeviceResponse are kept as JSON text through DataConverters.
 * A single-row read returns null when the table is empty.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DevicesEditDao_Impl extends DevicesEditDao {
  private final RoomDatabase __db;

  // Reused for every insert; its bind converts each nested list or object to text.
  private final EntityInsertionAdapter<EditDeviceResponse> __insertionAdapterOfEditDeviceResponse;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllData;

  public DevicesEditDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEditDeviceResponse = new EntityInsertionAdapter<EditDeviceResponse>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a row that clashes with a stored key overwrite it.
        return "INSERT OR REPLACE INTO `edit_device_table` (`id`,`device_fuel_measurements`,`device_groups`,`device_icon_colors`,`device_icons_grouped`,`icons_type`,`status`,`timezone_id`,`timezones`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EditDeviceResponse value) {
        stmt.bindLong(1, value.getId());
        bindNullableString(stmt, 2, DataConverters.deviceFuelMeasurementToString(value.getDeviceFuelMeasurements()));
        // Only device_groups is checked for null before conversion, so deviceGroupToString only
        // ever sees a list; the other converters get the value as it is, and a null result is
        // stored as NULL.
        final List<DeviceGroup> _tmpDeviceGroups = value.getDeviceGroups();
        if (_tmpDeviceGroups == null) {
          stmt.bindNull(3);
        } else {
          bindNullableString(stmt, 3, DataConverters.deviceGroupToString(_tmpDeviceGroups));
        }
        bindNullableString(stmt, 4, DataConverters.deviceIconColorsToJson(value.getDeviceIconColors()));
        bindNullableString(stmt, 5, DataConverters.deviceIconsGroupedToJson(value.getDeviceIconsGrouped()));
        bindNullableString(stmt, 6, DataConverters.iconsTypeToJson(value.getIconsType()));
        // status is the only plain integer besides id.
        stmt.bindLong(7, value.getStatus());
        // timezone_id goes through toAnyJson, so whatever type it holds is stored as text and read
        // back with fromAnyJson.
        bindNullableString(stmt, 8, DataConverters.toAnyJson(value.getTimezoneId()));
        bindNullableString(stmt, 9, DataConverters.timezoneToString(value.getTimezones()));
      }
    };
    this.__preparedStmtOfDeleteAllData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM edit_device_table";
        return _query;
      }
    };
  }

  @Override
  public void addEditResponse(final EditDeviceResponse editResponse) {
    __db.assertNotSuspendingTransaction();
    // Single insert in a transaction; if it throws, endTransaction without
    // setTransactionSuccessful rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEditDeviceResponse.insert(editResponse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllData() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it in finally, so the shared DELETE is
    // free for the next call even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllData.release(_stmt);
    }
  }

  @Override
  public EditDeviceResponse getAllEditData() {
    final String _sql = "SELECT * FROM edit_device_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column is resolved by name before the row is read, so a missing column throws rather
      // than being misread.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceFuelMeasurements = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fuel_measurements");
      final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
      final int _cursorIndexOfDeviceIconColors = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icon_colors");
      final int _cursorIndexOfDeviceIconsGrouped = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icons_grouped");
      final int _cursorIndexOfIconsType = CursorUtil.getColumnIndexOrThrow(_cursor, "icons_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimezoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone_id");
      final int _cursorIndexOfTimezones = CursorUtil.getColumnIndexOrThrow(_cursor, "timezones");
      final EditDeviceResponse _result;
      // Only the first row is read; an empty table gives null, so callers must handle a missing
      // response.
      if(_cursor.moveToFirst()) {
        final List<DeviceGroup> _tmpDeviceGroups;
        // A NULL device_groups column gives a null list without calling the converter, mirroring
        // the null check on insert.
        if (_cursor.isNull(_cursorIndexOfDeviceGroups)) {
          _tmpDeviceGroups = null;
        } else {
          _tmpDeviceGroups = DataConverters.deviceGroupFromJson(_cursor.getString(_cursorIndexOfDeviceGroups));
        }
        // Constructor arguments follow the column order of the table: id, fuel measurements,
        // groups, icon colours, grouped icons, icon type, status, timezone id and timezones; each
        // text column is decoded by the matching DataConverters method.
        _result = new EditDeviceResponse(
            _cursor.getInt(_cursorIndexOfId),
            DataConverters.deviceFuelMeasurementFromJson(_cursor.getString(_cursorIndexOfDeviceFuelMeasurements)),
            _tmpDeviceGroups,
            DataConverters.deviceIconColorsFromJson(_cursor.getString(_cursorIndexOfDeviceIconColors)),
            DataConverters.deviceIconsGroupedFromJson(_cursor.getString(_cursorIndexOfDeviceIconsGrouped)),
            DataConverters.iconsTypeFromJson(_cursor.getString(_cursorIndexOfIconsType)),
            _cursor.getInt(_cursorIndexOfStatus),
            DataConverters.fromAnyJson(_cursor.getString(_cursorIndexOfTimezoneId)),
            DataConverters.timezoneFromString(_cursor.getString(_cursorIndexOfTimezones)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public IconsDataModel getIconsInfo() {
    // Same whole-row query as getAllEditData, but only the three icon columns are mapped.
    final String _sql = "SELECT * FROM edit_device_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceIconColors = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icon_colors");
      final int _cursorIndexOfDeviceIconsGrouped = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icons_grouped");
      final int _cursorIndexOfIconsType = CursorUtil.getColumnIndexOrThrow(_cursor, "icons_type");
      final IconsDataModel _result;
      // First row only, and null for an empty table, as in getAllEditData.
      if(_cursor.moveToFirst()) {
        _result = new IconsDataModel();
        _result.setDeviceIconColors(DataConverters.deviceIconColorsFromJson(_cursor.getString(_cursorIndexOfDeviceIconColors)));
        _result.setDeviceIconsGrouped(DataConverters.deviceIconsGroupedFromJson(_cursor.getString(_cursorIndexOfDeviceIconsGrouped)));
        _result.setIconsType(DataConverters.iconsTypeFromJson(_cursor.getString(_cursorIndexOfIconsType)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Binds SQL NULL for a null string, since the framework statement's bindString rejects null.
  private static void bindNullableString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }
}
