/*
 * Room data-access object for the geofences table. updateGeofences replaces the whole set by
 * deleting every row, then inserting the list. addGeofence and updateGeofence touch single rows.
 * With REPLACE, an insert whose primary key already exists overwrites that row instead of failing.
 */
package android.aldevio.com.gpswoxclientv3.utils.database.daos

import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
abstract class GeofenceDao {

    //add and overwrite new data
    fun updateGeofences(geofences: List<Geofence>) {
        deleteAllGeofences()
        addAllGeofences(geofences)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addAllGeofences(geofences: List<Geofence>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addGeofence(geofence: Geofence)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateGeofence(geofence: Geofence)

    @Query("DELETE FROM geofences")
    abstract fun deleteAllGeofences()

    @Query("SELECT * FROM geofences")
    abstract fun getAllGeofences(): List<Geofence>

}
