/*
 * Holds geofence and marker lists for a map screen across configuration changes: one geofence list
 * is published as LiveData for observers, a second is a plain nullable property, and marker lists
 * are copied into an internal array.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.geofences.FinalGeofence
import android.aldevio.com.gpswoxclientv3.models.geofences.GeofenceWithText
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.Marker

class MapFragmentViewModel(appContext: Application) : AndroidViewModel(appContext) {

    private val geofencesList: MutableLiveData<List<GeofenceWithText>> = MutableLiveData()

    /**
     * Stays null until setGeofencesList runs, and the getter returns it as is.
     */
    var  geofencesListFinal:List<FinalGeofence>?=null
    private val poiMarkersList = ArrayList<Marker>()

    fun setGeofencesWithTextList(listOfGeofences: List<GeofenceWithText>) {
        geofencesList.value = listOfGeofences
    }

    fun getGeofencesWithText(): MutableLiveData<List<GeofenceWithText>> {
        return geofencesList
    }

    fun setGeofencesList(listOfMarkers: List<FinalGeofence>) {
        geofencesListFinal = listOfMarkers
    }

    fun getGeofencesFinalList(): List<FinalGeofence>? {
        return geofencesListFinal
    }

    fun setPoisMarkersList(poisList: List<Marker>) {
        // Clearing first makes each call replace the stored markers rather than append to them.
        poiMarkersList.clear()
        poiMarkersList.addAll(poisList)
    }

    fun getPoisMarkerList(): List<Marker> {
        return poiMarkersList
    }


}
