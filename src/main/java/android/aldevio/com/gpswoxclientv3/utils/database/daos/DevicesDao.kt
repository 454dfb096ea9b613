/*
 * Room data-access object for the all_devices and individual_devices tables, plus a read of
 * devices_groups. Each table is refreshed as a whole: an open @Transaction method deletes every
 * row, then inserts the given list with REPLACE. The table ends up holding exactly that list, and
 * readers never see it half swapped. The get queries return every row, unfiltered.
 */
package android.aldevio.com.gpswoxclientv3.utils.database.daos

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.models.devices.Group
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class DevicesDao {

    // Devices list data clearing and inserting, in one transaction
    @Transaction
    open fun insertDevices(itemsList: List<DevicesCallResult>) {
        // Deleting first matters because REPLACE only overwrites rows whose keys come back, so
        // devices missing from the new list would otherwise stay cached.
        deleteAllDevices()
        addDevices(itemsList)
    }
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addDevices(itemsList: List<DevicesCallResult>)
    @Query("DELETE FROM all_devices")
    abstract fun deleteAllDevices()

    @Query("SELECT * FROM all_devices")
    abstract fun getAllDevices(): List<DevicesCallResult>
    @Query("SELECT * FROM devices_groups")
    abstract fun getDevicesGroups(): List<Group>


    // Individual devices data clearing and inserting, in one transaction
    @Transaction
    open fun saveAllIndividualDevices(listOfDevices: List<Device>) {
        deleteAllIndividualDevices()
        addAllIndividualDevices(listOfDevices)
    }
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addAllIndividualDevices(listOfDevices: List<Device>)

    @Query("DELETE FROM individual_devices")
    abstract fun deleteAllIndividualDevices()

    @Query("SELECT * FROM individual_devices")
    abstract fun getAllIndividualDevices(): List<Device>

}
