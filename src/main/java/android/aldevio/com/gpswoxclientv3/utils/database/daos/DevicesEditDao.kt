/*
 * Room data-access object for the cached edit-device response in edit_response.
 * insertEditDeviceResponse clears the table and then inserts one response, so afterwards the table
 * holds only that row. The two calls are separate statements with no @Transaction. getAllEditData
 * and getIconsInfo read the same table, mapped to two different model types.
 */
package android.aldevio.com.gpswoxclientv3.utils.database.daos

import android.aldevio.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsDataModel
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class DevicesEditDao {

    //add and overwrite new data
    fun insertEditDeviceResponse(editResponse: EditDeviceResponse) {
        deleteAllData()
        addEditResponse(editResponse)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addEditResponse(editResponse: EditDeviceResponse)

    //Selecting edit data from the database
    @Query("SELECT * FROM edit_response")
    abstract fun getAllEditData(): EditDeviceResponse

    @Query("SELECT * FROM edit_response")
    abstract fun getIconsInfo(): IconsDataModel

    @Query("DELETE FROM edit_response")
    abstract fun deleteAllData()

}
