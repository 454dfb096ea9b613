/*
 * Concrete Room database behind AppDatabase: it builds the SQLite open helper that creates,
 * migrates and checks four tables, registers those tables for change tracking, clears them on
 * request and hands out one lazily built instance of each DAO. When the database is first opened,
 * RoomOpenHelper runs createAllTables on a new file, or, if the stored version is below 12, the
 * configured migrations followed by validateMigration; onOpen runs after either. The identity hash
 * kept in room_master_table is compared on every open, which catches a schema change made without
 * raising the version.
 */
package android.aldevio.com.gpswoxclientv3.utils.database;

import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesDao;
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesDao_Impl;
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesEditDao;
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesEditDao_Impl;
import android.aldevio.com.gpswoxclientv3.utils.database.daos.GeofenceDao;
import android.aldevio.com.gpswoxclientv3.utils.database.daos.GeofenceDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set at most once, by its accessor under this object's lock;
   * volatile lets other threads see the finished instance on the unlocked fast path.
   */
  private volatile GeofenceDao _geofenceDao;

  private volatile DevicesDao _devicesDao;

  private volatile DevicesEditDao _devicesEditDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 12 is the schema version. RoomOpenHelper compares it with the version stored in the file to
    // decide between creating the tables and migrating them.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types, NOT NULL flags and key positions here must match the expectations in
        // validateMigration exactly, or a migrated database with this same layout would fail the
        // check. The id key in this table is the only primary key declared without NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geofences_table` (`active` INTEGER, `center` TEXT NOT NULL, `coordinates` TEXT, `created_at` TEXT, `group_id` INTEGER, `id` INTEGER, `name` TEXT, `polygon_color` TEXT, `radius` INTEGER, `type` TEXT, `updated_at` TEXT, `user_id` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `devices_table` (`group_id` INTEGER NOT NULL, `group_title` TEXT NOT NULL, `group_devices` TEXT NOT NULL, PRIMARY KEY(`group_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `edit_device_table` (`id` INTEGER NOT NULL, `device_fuel_measurements` TEXT NOT NULL, `device_groups` TEXT, `device_icon_colors` TEXT NOT NULL, `device_icons_grouped` TEXT NOT NULL, `icons_type` TEXT NOT NULL, `status` INTEGER NOT NULL, `timezone_id` TEXT NOT NULL, `timezones` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `individual_devices` (`id` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `name` TEXT, `online` TEXT, `time` TEXT, `speed` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `course` TEXT, `power` TEXT, `altitude` INTEGER NOT NULL, `address` TEXT, `protocol` TEXT, `timestamp` INTEGER NOT NULL, `distance_unit_hour` TEXT, `unit_of_distance` TEXT, `unit_of_altitude` TEXT, `unit_of_capacity` TEXT, `stop_duration` TEXT, `icon_color` TEXT, `engine_status` TEXT, PRIMARY KEY(`id`))");
        // Row 42 holds the identity hash; INSERT OR REPLACE overwrites it, so re-running creation
        // leaves a single row. The same string is passed to RoomOpenHelper below and compared
        // against this row on each open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '89f1286a9d4bdd1295f040f25a4c5cc6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table in place; a following
        // createAllTables rewrites its hash row.
        _db.execSQL("DROP TABLE IF EXISTS `geofences_table`");
        _db.execSQL("DROP TABLE IF EXISTS `devices_table`");
        _db.execSQL("DROP TABLE IF EXISTS `edit_device_table`");
        _db.execSQL("DROP TABLE IF EXISTS `individual_devices`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is newly created. mCallbacks is the callback list
        // supplied when the database was built and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is started on this connection and
        // before user callbacks run, so any queries those callbacks make go through an initialised
        // database with change tracking in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears triggers that sync full-text-search tables so that migrations can alter tables
        // freely; the schema above declares no such tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGeofencesTable = new HashMap<String, TableInfo.Column>(12);
        _columnsGeofencesTable.put("active", new TableInfo.Column("active", "INTEGER", false, 0));
        _columnsGeofencesTable.put("center", new TableInfo.Column("center", "TEXT", true, 0));
        _columnsGeofencesTable.put("coordinates", new TableInfo.Column("coordinates", "TEXT", false, 0));
        _columnsGeofencesTable.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0));
        _columnsGeofencesTable.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0));
        // The key is not NOT NULL here (false), matching the CREATE TABLE statement above.
        _columnsGeofencesTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsGeofencesTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGeofencesTable.put("polygon_color", new TableInfo.Column("polygon_color", "TEXT", false, 0));
        _columnsGeofencesTable.put("radius", new TableInfo.Column("radius", "INTEGER", false, 0));
        _columnsGeofencesTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsGeofencesTable.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0));
        _columnsGeofencesTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0));
        // No foreign keys or indices are expected for any of the four tables, so the expected sets
        // are empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeofencesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeofencesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeofencesTable = new TableInfo("geofences_table", _columnsGeofencesTable, _foreignKeysGeofencesTable, _indicesGeofencesTable);
        final TableInfo _existingGeofencesTable = TableInfo.read(_db, "geofences_table");
        // An added or missing column, a changed type, a change of nullability or a change of key
        // position makes the two descriptions unequal.
        if (! _infoGeofencesTable.equals(_existingGeofencesTable)) {
          throw new IllegalStateException("Migration didn't properly handle geofences_table(android.aldevio.com.gpswoxclientv3.models.geofences.Geofence).\n"
                  + " Expected:\n" + _infoGeofencesTable + "\n"
                  + " Found:\n" + _existingGeofencesTable);
        }
        // The map capacity follows the column count: 12, 3, 9 and 21 for the four tables.
        final HashMap<String, TableInfo.Column> _columnsDevicesTable = new HashMap<String, TableInfo.Column>(3);
        // devices_table is keyed by group_id, so saving a row with an existing group_id relies on
        // the DAO's conflict handling.
        _columnsDevicesTable.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 1));
        _columnsDevicesTable.put("group_title", new TableInfo.Column("group_title", "TEXT", true, 0));
        _columnsDevicesTable.put("group_devices", new TableInfo.Column("group_devices", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevicesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevicesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevicesTable = new TableInfo("devices_table", _columnsDevicesTable, _foreignKeysDevicesTable, _indicesDevicesTable);
        final TableInfo _existingDevicesTable = TableInfo.read(_db, "devices_table");
        if (! _infoDevicesTable.equals(_existingDevicesTable)) {
          throw new IllegalStateException("Migration didn't properly handle devices_table(android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult).\n"
                  + " Expected:\n" + _infoDevicesTable + "\n"
                  + " Found:\n" + _existingDevicesTable);
        }
        final HashMap<String, TableInfo.Column> _columnsEditDeviceTable = new HashMap<String, TableInfo.Column>(9);
        _columnsEditDeviceTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEditDeviceTable.put("device_fuel_measurements", new TableInfo.Column("device_fuel_measurements", "TEXT", true, 0));
        _columnsEditDeviceTable.put("device_groups", new TableInfo.Column("device_groups", "TEXT", false, 0));
        _columnsEditDeviceTable.put("device_icon_colors", new TableInfo.Column("device_icon_colors", "TEXT", true, 0));
        _columnsEditDeviceTable.put("device_icons_grouped", new TableInfo.Column("device_icons_grouped", "TEXT", true, 0));
        _columnsEditDeviceTable.put("icons_type", new TableInfo.Column("icons_type", "TEXT", true, 0));
        _columnsEditDeviceTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsEditDeviceTable.put("timezone_id", new TableInfo.Column("timezone_id", "TEXT", true, 0));
        _columnsEditDeviceTable.put("timezones", new TableInfo.Column("timezones", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEditDeviceTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEditDeviceTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEditDeviceTable = new TableInfo("edit_device_table", _columnsEditDeviceTable, _foreignKeysEditDeviceTable, _indicesEditDeviceTable);
        final TableInfo _existingEditDeviceTable = TableInfo.read(_db, "edit_device_table");
        if (! _infoEditDeviceTable.equals(_existingEditDeviceTable)) {
          throw new IllegalStateException("Migration didn't properly handle edit_device_table(android.aldevio.com.gpswoxclientv3.models.edit_device.EditDeviceResponse).\n"
                  + " Expected:\n" + _infoEditDeviceTable + "\n"
                  + " Found:\n" + _existingEditDeviceTable);
        }
        final HashMap<String, TableInfo.Column> _columnsIndividualDevices = new HashMap<String, TableInfo.Column>(21);
        _columnsIndividualDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsIndividualDevices.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0));
        _columnsIndividualDevices.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsIndividualDevices.put("online", new TableInfo.Column("online", "TEXT", false, 0));
        _columnsIndividualDevices.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsIndividualDevices.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0));
        // Coordinates are REAL and NOT NULL, so every stored device row must carry both lat and
        // lng.
        _columnsIndividualDevices.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsIndividualDevices.put("lng", new TableInfo.Column("lng", "REAL", true, 0));
        _columnsIndividualDevices.put("course", new TableInfo.Column("course", "TEXT", false, 0));
        _columnsIndividualDevices.put("power", new TableInfo.Column("power", "TEXT", false, 0));
        _columnsIndividualDevices.put("altitude", new TableInfo.Column("altitude", "INTEGER", true, 0));
        _columnsIndividualDevices.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsIndividualDevices.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0));
        _columnsIndividualDevices.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsIndividualDevices.put("distance_unit_hour", new TableInfo.Column("distance_unit_hour", "TEXT", false, 0));
        _columnsIndividualDevices.put("unit_of_distance", new TableInfo.Column("unit_of_distance", "TEXT", false, 0));
        _columnsIndividualDevices.put("unit_of_altitude", new TableInfo.Column("unit_of_altitude", "TEXT", false, 0));
        _columnsIndividualDevices.put("unit_of_capacity", new TableInfo.Column("unit_of_capacity", "TEXT", false, 0));
        _columnsIndividualDevices.put("stop_duration", new TableInfo.Column("stop_duration", "TEXT", false, 0));
        _columnsIndividualDevices.put("icon_color", new TableInfo.Column("icon_color", "TEXT", false, 0));
        _columnsIndividualDevices.put("engine_status", new TableInfo.Column("engine_status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndividualDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIndividualDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIndividualDevices = new TableInfo("individual_devices", _columnsIndividualDevices, _foreignKeysIndividualDevices, _indicesIndividualDevices);
        final TableInfo _existingIndividualDevices = TableInfo.read(_db, "individual_devices");
        if (! _infoIndividualDevices.equals(_existingIndividualDevices)) {
          throw new IllegalStateException("Migration didn't properly handle individual_devices(android.aldevio.com.gpswoxclientv3.models.devices.Device).\n"
                  + " Expected:\n" + _infoIndividualDevices + "\n"
                  + " Found:\n" + _existingIndividualDevices);
        }
      }
    }, "89f1286a9d4bdd1295f040f25a4c5cc6", "4062eaea3b26a96c6647e6e6e620fa14");
    // The configuration's name selects the database file, and the RoomOpenHelper above becomes the
    // callback that receives the SQLite create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory only builds the helper; the file is opened, and the callbacks fire, on the first
    // request for a readable or writable database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean there are no shadow tables and no views. The four names listed are
    // the tables whose writes the tracker reports to observers, and they must match the table
    // names created above.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "geofences_table","devices_table","edit_device_table","individual_devices");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed, because
    // deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or, if one fails,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `geofences_table`");
      _db.execSQL("DELETE FROM `devices_table`");
      _db.execSQL("DELETE FROM `edit_device_table`");
      _db.execSQL("DELETE FROM `individual_devices`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log back into the main file.
      // VACUUM then shrinks the file, but only when no outer transaction is open, because SQLite
      // refuses to VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GeofenceDao geofenceDao() {
    // Double-checked locking: the unlocked read serves every call after the first. The second null
    // check inside the lock stops two racing threads from each building a DAO. Each DAO is built
    // against this database.
    if (_geofenceDao != null) {
      return _geofenceDao;
    } else {
      synchronized(this) {
        if(_geofenceDao == null) {
          _geofenceDao = new GeofenceDao_Impl(this);
        }
        return _geofenceDao;
      }
    }
  }

  @Override
  public DevicesDao devicesDao() {
    // Same lazy, locked creation as geofenceDao, giving one DevicesDao_Impl per database instance.
    if (_devicesDao != null) {
      return _devicesDao;
    } else {
      synchronized(this) {
        if(_devicesDao == null) {
          _devicesDao = new DevicesDao_Impl(this);
        }
        return _devicesDao;
      }
    }
  }

  @Override
  public DevicesEditDao deviceEditDao() {
    // Same lazy, locked creation as geofenceDao, giving one DevicesEditDao_Impl per database
    // instance.
    if (_devicesEditDao != null) {
      return _devicesEditDao;
    } else {
      synchronized(this) {
        if(_devicesEditDao == null) {
          _devicesEditDao = new DevicesEditDao_Impl(this);
        }
        return _devicesEditDao;
      }
    }
  }
}
