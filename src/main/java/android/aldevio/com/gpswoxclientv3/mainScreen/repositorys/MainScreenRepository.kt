/*
 * Connects the main screen's remote fetches, local storage and shared view model. A fetch is
 * started through the remote object, whose result returns through a set...Result or on... method
 * that saves it locally and then publishes it to the shared view model. sharedViewModel is set
 * only by the secondary constructor, so any method that touches it throws
 * UninitializedPropertyAccessException if the primary constructor was used. Map type, utility
 * selections, geofence, tail and POI status are read from and written to the local object only.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.repositorys

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.Local.LocalMapActivityData
import android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.Remote.RemoteMapActivityData
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.SelectableTypeImage
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence
import android.aldevio.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory

class MainScreenRepository(val app: Application) {

    private var remoteMapActivityData = RemoteMapActivityData(app, this)
    private var localMapActivityData = LocalMapActivityData(app, this)
    private lateinit var sharedViewModel: MainFragmentsSharedViewModel
    /**
     * Holds no value of its own; reads and writes go straight to the local object's
     * selectedMapType.
     */
    var mapType: Int
        get() = localMapActivityData.selectedMapType
        set(value) {
            localMapActivityData.selectedMapType = value
        }

    constructor(app: Application, sharedViewModel: MainFragmentsSharedViewModel) : this(app){
        this.sharedViewModel = sharedViewModel
    }

    fun setMapTypes(typesList : List<SelectableTypeImage>){
        localMapActivityData.setMapTypes(typesList)
    }

    fun getMapTypes() = localMapActivityData.getMapTypes()

    fun getNavFragmentsMap()  = localMapActivityData.getNavFragmentsMap()

    fun getMapUtilities() = localMapActivityData.getMapUtilities()


    fun updateUtilitiesSelections(type : SelectableTypeImage){
        localMapActivityData.updateUtilitiesSelections(type)
    }

    fun geofencesStatus() = localMapActivityData.geofencesStatus()

    fun tailsStatus() = localMapActivityData.tailsStatus()

    fun fetchGeofences(){
        remoteMapActivityData.getGeofences()
    }

    fun fetchDevices(){
        remoteMapActivityData.getDevices()
    }

    /**
     * Saves and publishes the grouped list, then requests edit info using the first device of the
     * first group.
     */
    fun setDevicesResult(devicesResult : List<DevicesCallResult>){

        localMapActivityData.saveDevices(devicesResult)
        sharedViewModel.setDevicesDataList(devicesResult)

        /**
         * Pega o primeiro device da lista para pegar as informações básicas
         *
         * */
        val firstDevice : Int

        // Only the first group is checked: with groups [] and [device 7], the id passed is 0, not
        // 7; an empty list also gives 0.
        firstDevice = if (devicesResult.isNotEmpty() && devicesResult[0].items.isNotEmpty()){
            devicesResult[0].items[0].id
        }else{
            0
        }


        remoteMapActivityData.fetchDevicesEditInfo(firstDevice)

    }

    fun setGeofencesResult(geofencesResult : List<Geofence>){

        localMapActivityData.saveGeofences(geofencesResult)
        sharedViewModel.setGeofences(geofencesResult)
    }

    fun setErrorMessage(errorMessage : String?){
        sharedViewModel.setErrorMessgae(errorMessage)
    }

    fun fetchDevicesFromDatabase(){
        localMapActivityData.fetchDevices()
    }

    fun fetchGeofencesFromDatabase(){
        localMapActivityData.fetchGeofences()
    }

    fun saveEditDeviceResult(editDeviceResult : EditDeviceResponse){
        localMapActivityData.saveEditDeviceResponse(editDeviceResult)
    }

    fun prepareDevicesForMarkers(devicesCallResult : List<DevicesCallResult>){

        localMapActivityData.prepareDevicesForMarkers(devicesCallResult)

    }

    fun setDevicesMarkersList(individualDevicesList : List<Device>){

        localMapActivityData.saveIndividualDevices(individualDevicesList)

        sharedViewModel.setDevicesMarkersList(individualDevicesList)

    }

    fun updateDevicesRequest() {

        remoteMapActivityData.updateDevicesRequest()

    }

    /**
     * Refreshes the selected device first, then merges the new devices into the grouped list. If
     * the shared view model has no grouped list yet, the merge is skipped.
     */
    fun onDevicesUpdated(devicesList : List<Device>){

        updateSelectedDevice(devicesList) // atualiza dispositivo selecionado

        sharedViewModel.getDevicesCallResult().value?.let {
            localMapActivityData.getUpdatedList(devicesList.toMutableList(), it)
        }

    }

    private fun updateSelectedDevice(devicesList: List<Device>) {

        // Finds the new copy of the selected device by id. If none is selected, its id is 0 or
        // less, or no device matches, the selection is left unchanged.
        val selectedDevice = sharedViewModel.observeSelectedDevice().value

        var updatedDeviceSelected : Device? = null

        selectedDevice?.let { device ->

            if (device.id > 0){

                run {

                    devicesList.forEach {
                        if (it.id == device.id){
                            updatedDeviceSelected = it
                            // Leaves the run block at the first match, so with duplicate ids the
                            // earliest one wins.
                            return@run
                        }

                    }
                }

                updatedDeviceSelected?.let { deviceQueryResult ->

                    if (deviceQueryResult.id > 0) {

                        sharedViewModel.setSelectedUpdatedDevice(deviceQueryResult)

                    }

                }
            }
        }

    }

    /**
     * Publishes to the shared view model before saving, the reverse of the order in
     * setDevicesResult.
     */
    fun setUpdatedDevicesWithGroups(devicesWithGroups : List<DevicesCallResult>){

        sharedViewModel.setDevicesDataList(devicesWithGroups)

        localMapActivityData.saveDevices(devicesWithGroups)


    }

    fun getPoisObserver() = localMapActivityData.poisStatus()

    fun fetchUserPois() {

        remoteMapActivityData.fetchUserPois()

    }


    /**
     * Loads each POI's icon as a bitmap and posts the list once every POI has been counted. Icons
     * load asynchronously, so POIs without a URL are added during the loop, while loaded ones are
     * added in completion order, not input order. An empty input never calls addPoi, so nothing is
     * posted.
     */
    fun getPoisWithIcons(poisList : List<MapIcon>){

        /**
         * Seleciona a versão atualizada da lista, com os ícones nomes.
         * Para fazer um post ar lista.
         * */
        var counterId = 1

        val modifiedPoisList = ArrayList<MapIcon>()

        // Counts every POI, with its icon or without one (an empty URL or a failed load), and
        // posts the list once all of them are in.
        fun addPoi(poi: MapIcon) {
            counterId ++
            modifiedPoisList.add(poi)
            // counterId starts at 1, so counterId-1 is the number added so far. With 3 POIs, the
            // third call raises it to 4, 4-1 equals 3, and the list is posted once.
            if (poisList.size == counterId-1){
                /** Finalizou o processo de preparar as info's da lista de poi's
                 *  Envia a lista para desenhar os poi's no mapa
                 * */
                sharedViewModel.setLoadedPoisList(modifiedPoisList)
            }
        }

        for (poi in poisList){

            /*** Verificar URL */
            val poiIconURL = poi.mapIcon.url

            Log.e("URL_POI", poiIconURL)

            if (poiIconURL != ""){

                Glide.with(app)
                    .asBitmap()
                    .load(poiIconURL)
                    // marker icon size in pixels
                    .into(object : CustomTarget<Bitmap>(78, 78){


                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?) {

                            /** Adiciona o bitmap ao ícone atual na lista de pois */
                            poi.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource)

                            addPoi(poi)

                        }

                        // A POI whose icon fails to load is drawn with the default marker.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            addPoi(poi)
                        }

                        // Does not call addPoi, so a load cleared before it succeeds or fails
                        // leaves the count short and the list is never posted.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }



                    })

            } else {
                addPoi(poi)
            }

        }

    }

    /**
     * Passes the list straight to getPoisWithIcons, which posts the result later through the
     * shared view model.
     */
    fun prepareUserPoisList(userPoisList : List<MapIcon>){

        getPoisWithIcons(userPoisList)

    }


}
