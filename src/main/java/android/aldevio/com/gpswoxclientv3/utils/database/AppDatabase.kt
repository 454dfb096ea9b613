/*
 * Room database of Device rows exposing three DAOs through one shared instance that getDatabase
 * builds on first call and keeps in dbInstance.
 */
package android.aldevio.com.gpswoxclientv3.utils.database

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesDao
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesEditDao
import android.aldevio.com.gpswoxclientv3.utils.database.daos.GeofenceDao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Device::class], version = 2)
abstract class AppDatabase: RoomDatabase() {
    abstract fun devicesDao(): DevicesDao
    abstract fun deviceEditDao(): DevicesEditDao
    abstract fun geofenceDao(): GeofenceDao

    companion object{
        @Volatile
        var dbInstance: AppDatabase? = null
        private const val databaseName = "app_database"

        /**
         * Double-checked singleton: dbInstance is volatile, so the first check needs no lock; the
         * lock block checks again, so only one database is built.
         */
        fun getDatabase(context: Context): AppDatabase{
            return dbInstance ?: synchronized(this){
                // synchronized is inline, so this return leaves getDatabase with an instance a
                // racing thread already built.
                dbInstance?.let { return it }
                // applicationContext keeps the long-lived singleton from holding an Activity.
                val instance = Room
                    .databaseBuilder(context.applicationContext, AppDatabase::class.java, databaseName)
                    .fallbackToDestructiveMigration()
                    .build()
                dbInstance = instance
                instance
            }
        }
    }
}
