/*
 * Caches device data in two tables that are written, cleared and read independently: nothing here
 * keeps devices_table and individual_devices in step. Writes go through INSERT OR REPLACE adapters
 * inside a transaction, clears through reusable DELETE statements, and reads map cursor columns by
 * name back onto new objects. Every read acquires a pooled query and a cursor and frees both in a
 * finally block, so an exception thrown while mapping a row still releases them.
 */
package android.aldevio.com.gpswoxclientv3.utils.database.daos;

import android.aldevio.com.gpswoxclientv3.models.devices.Device;
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult;
import android.aldevio.com.gpswoxclientv3.models.devices.Group;
import android.aldevio.com.gpswoxclientv3.utils.database.DataConverters;
import android.database.Cursor;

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
 * Room-style implementation of DevicesDao over the tables AppDatabase_Impl creates: a device group
 * (DevicesCallResult) is a row of devices_table, its devices kept as JSON text through
 * DataConverters; a single Device is a row of individual_devices with its scalar fields only.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DevicesDao_Impl extends DevicesDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused; each insert call binds one object per row through
  // bind.
  private final EntityInsertionAdapter<DevicesCallResult> __insertionAdapterOfDevicesCallResult;

  private final EntityInsertionAdapter<Device> __insertionAdapterOfDevice;

  // Shared statements are handed out by acquire; each caller must release the statement after use
  // so the next call can take it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDevices;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllIndividualDevices;

  // Only the SQL text is set up here; each statement is compiled when first acquired and then
  // reused for the life of this DAO.
  public DevicesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDevicesCallResult = new EntityInsertionAdapter<DevicesCallResult>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes with an existing key overwrite it instead of
        // failing, so saving the same group again updates it.
        return "INSERT OR REPLACE INTO `devices_table` (`group_id`,`group_title`,`group_devices`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DevicesCallResult value) {
        // Placeholders are numbered from 1 in the column order of the INSERT above, so a column
        // added to the query needs its bind index shifted to match.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        final String _tmp;
        // The device list becomes one text value; a null from the converter is stored as NULL.
        _tmp = DataConverters.devicesToString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
      @Override
      public String createQuery() {
        // The 21 placeholders follow the column list one to one; bind below fills them by that
        // index.
        return "INSERT OR REPLACE INTO `individual_devices` (`id`,`selected`,`name`,`online`,`time`,`speed`,`lat`,`lng`,`course`,`power`,`altitude`,`address`,`protocol`,`timestamp`,`distance_unit_hour`,`unit_of_distance`,`unit_of_altitude`,`unit_of_capacity`,`stop_duration`,`icon_color`,`engine_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Device value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so selected is stored as 1 or 0.
        _tmp = value.getSelected() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        bindNullableString(stmt, 3, value.getName());
        bindNullableString(stmt, 4, value.getOnline());
        bindNullableString(stmt, 5, value.getTime());
        // Speed, altitude and timestamp go in as integers and lat and lng as doubles; the string
        // fields go through bindNullableString.
        stmt.bindLong(6, value.getSpeed());
        stmt.bindDouble(7, value.getLat());
        stmt.bindDouble(8, value.getLng());
        bindNullableString(stmt, 9, value.getCourse());
        bindNullableString(stmt, 10, value.getPower());
        stmt.bindLong(11, value.getAltitude());
        bindNullableString(stmt, 12, value.getAddress());
        bindNullableString(stmt, 13, value.getProtocol());
        stmt.bindLong(14, value.getTimestamp());
        bindNullableString(stmt, 15, value.getDistance_unit_hour());
        bindNullableString(stmt, 16, value.getUnit_of_distance());
        bindNullableString(stmt, 17, value.getUnit_of_altitude());
        bindNullableString(stmt, 18, value.getUnit_of_capacity());
        bindNullableString(stmt, 19, value.getStop_duration());
        bindNullableString(stmt, 20, value.getIcon_color());
        bindNullableString(stmt, 21, value.getEngine_status());
      }
    };
    this.__preparedStmtOfDeleteAllDevices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM devices_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllIndividualDevices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM individual_devices";
        return _query;
      }
    };
  }

  @Override
  public void addDevices(final List<DevicesCallResult> itemsList) {
    // Room's guard against this blocking call running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The whole list is inserted in one transaction: if any row throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDevicesCallResult.insert(itemsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addAllIndividualDevices(final List<Device> listOfDevices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing insert as addDevices, here into individual_devices.
      __insertionAdapterOfDevice.insert(listOfDevices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDevices(final List<DevicesCallResult> itemsList) {
    __db.beginTransaction();
    try {
      // The DevicesDao body of this method runs inside one transaction, so all of its writes
      // commit together or, if it throws, none do.
      super.insertDevices(itemsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveAllIndividualDevices(final List<Device> listOfDevices) {
    __db.beginTransaction();
    try {
      // As with insertDevices, the DevicesDao body commits as one unit.
      super.saveAllIndividualDevices(listOfDevices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllDevices() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally only after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDevices.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the count of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDevices.release(_stmt);
    }
  }

  @Override
  public void deleteAllIndividualDevices() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, delete and release order as deleteAllDevices, on the other table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllIndividualDevices.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllIndividualDevices.release(_stmt);
    }
  }

  @Override
  public List<DevicesCallResult> getAllDevices() {
    final String _sql = "SELECT * FROM devices_table";
    // A pooled query object with 0 bound arguments; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it is, not a copied one; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, so the order of columns in SELECT * does not
      // matter; a missing column throws instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "group_title");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "group_devices");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<DevicesCallResult> _result = new ArrayList<DevicesCallResult>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DevicesCallResult _item;
        _item = new DevicesCallResult();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        // The JSON text of group_devices is turned back into the device list that the insert
        // adapter wrote.
        _item.setItems(DataConverters.devicesListFromString(_cursor.getString(_cursorIndexOfItems)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Group> getDevicesGroups() {
    // Reads only id and title, so the device JSON of each group is never parsed here.
    final String _sql = "SELECT `group_id`, `group_title` FROM devices_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "group_title");
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        // Group takes id and title as constructor arguments rather than through setters.
        _item = new Group(_cursor.getInt(_cursorIndexOfGroupId), _cursor.getString(_cursorIndexOfGroupTitle));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Device> getAllIndividualDevices() {
    final String _sql = "SELECT * FROM individual_devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // As in getAllDevices, every column is resolved by name before the loop, so each row reuses
      // the indexes.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "online");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
      final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDistanceUnitHour = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_unit_hour");
      final int _cursorIndexOfUnitOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_of_distance");
      final int _cursorIndexOfUnitOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_of_altitude");
      final int _cursorIndexOfUnitOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_of_capacity");
      final int _cursorIndexOfStopDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_duration");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfEngineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "engine_status");
      final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Device _item;
        _item = new Device();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        // Any nonzero stored value reads back as selected.
        _item.setSelected(_tmp != 0);
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setOnline(_cursor.getString(_cursorIndexOfOnline));
        _item.setTime(_cursor.getString(_cursorIndexOfTime));
        _item.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _item.setCourse(_cursor.getString(_cursorIndexOfCourse));
        _item.setPower(_cursor.getString(_cursorIndexOfPower));
        _item.setAltitude(_cursor.getInt(_cursorIndexOfAltitude));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item.setProtocol(_cursor.getString(_cursorIndexOfProtocol));
        // timestamp is read as a long to keep its full range; the other integer columns use
        // getInt.
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setDistance_unit_hour(_cursor.getString(_cursorIndexOfDistanceUnitHour));
        _item.setUnit_of_distance(_cursor.getString(_cursorIndexOfUnitOfDistance));
        _item.setUnit_of_altitude(_cursor.getString(_cursorIndexOfUnitOfAltitude));
        _item.setUnit_of_capacity(_cursor.getString(_cursorIndexOfUnitOfCapacity));
        _item.setStop_duration(_cursor.getString(_cursorIndexOfStopDuration));
        _item.setIcon_color(_cursor.getString(_cursorIndexOfIconColor));
        _item.setEngine_status(_cursor.getString(_cursorIndexOfEngineStatus));
        _result.add(_item);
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
