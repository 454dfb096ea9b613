/*
 * Holds state for the devices screen: the current DevicesCallResult and a copy of its items, a
 * list split into chunks with a selected chunk index, and two LiveData values the fragment
 * observes. Activation changes go to DeviceRepository, which reports back through setErrorMessage
 * or setSuccessInfo. getNewChunkedList returns devices only after setChunkedList has supplied
 * chunks.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DevicesViewModel : ViewModel() {

    /**
     * The repository gets this view model so its network callbacks can push results into the
     * LiveData below.
     */
    private val devicesRepository = DeviceRepository(this)
    private var devicesList: MutableList<Device> = mutableListOf()
    private var chunkedList: List<List<Device>>? = null

    //selected part of chunkedList
    private var chunkedListPart = 0

    private val errorMessage: MutableLiveData<String?> = MutableLiveData()
    private val successInfo: MutableLiveData<Device?> = MutableLiveData()

    private var devCallResult:DevicesCallResult = DevicesCallResult()

    /**
     * A null argument is ignored, so the previous group and device list stay in place.
     */
    fun setCurrentDevicesGroup(devicesCallResult: DevicesCallResult?) {
        if (devicesCallResult !=null){
            devCallResult = devicesCallResult
            setDevicesList(devicesCallResult.items.toMutableList())
        }
    }

    fun getCurrentDevicesGroup():DevicesCallResult{
        return devCallResult
    }

    /**
     * The same list object is cleared and refilled, so a reference obtained earlier from
     * getDevicesList sees the new contents.
     */
    fun setDevicesList(devices: MutableList<Device>) {
        this.devicesList.clear()
        this.devicesList.addAll(devices)

    }

    /**
     * Returns the internal list, not a copy. A caller that edits it changes this view model's
     * state.
     */
    fun getDevicesList(): MutableList<Device> {
        return this.devicesList
    }


    fun changeDeviceActivation(device: Device) {
        devicesRepository.changeDeviceActiveStatus(device)
    }

    //used for getting error from repository or other class
    fun setErrorMessage(errorCode: String) {
        // LiveData.setValue must run on the main thread.
        this.errorMessage.value = errorCode
    }

    //used for observing error by fragment
    fun errorMessageObserver(): MutableLiveData<String?> {
        return this.errorMessage
    }

    //used for getting success info from repository or other class
    fun setSuccessInfo(device: Device) {
        this.successInfo.value = device
    }

    //used for observing success info by fragment
    fun successObserver(): MutableLiveData<Device?> {
        return this.successInfo
    }

    fun setChunkedList(chunkedList: List<List<Device>>) {
        this.chunkedList = chunkedList
    }

    fun getChunkedList(): List<List<Device>>? {
        return this.chunkedList
    }

    //selected part of chunked devices list
    fun setSelectedChunkedListPart(position: Int) {
        this.chunkedListPart = position
    }

    //devices of all chunked list parts up to position
    fun getNewChunkedList(position: Int): List<Device> {

        // Logs at error level on every call.
        Log.e("listPart", "newPart add")
        val newList: MutableList<Device> = mutableListOf()
        var listPosition = 0
        // Elvis binds tighter than >, so the upper bound is size-1, or 0 when there are no chunks.
        // With chunks of 10, 10 and 5, position 1 gives 20 devices, position 2 gives 25, and
        // position 3 gives an empty list. With a null chunkedList, position 0 passes and adds an
        // empty list. With an empty chunkedList, every position is out of range.
        if (position > this.chunkedList?.size?.minus(1) ?: 0 || position < 0) {
            //nothing, position out of range
        } else {
            while (listPosition <= position) {
                newList.addAll(this.chunkedList?.get(listPosition) ?: mutableListOf())
                listPosition += 1
            }
        }

        Log.e("listPart", "newlist size ${newList.size}")
        return newList
    }

    fun getChunkedListPosition(): Int {
        return this.chunkedListPart
    }

    /**
     * Builds a new list holding a new Device instance for each source element, so the result and
     * its elements differ by identity from devicesToCopy.
     */
    fun getAsNewList(devicesToCopy: MutableList<Device>):MutableList<Device>{
        val list:MutableList<Device> = mutableListOf()
        devicesToCopy.forEach {
            list.add(getAsNewDevice(it))
        }
        return list
    }

    private fun getAsNewDevice(device: Device):Device{

        val copyDevice = Device()

        copyDevice.name = device.name
        copyDevice.id = device.id
       // tail, sensors and services keep the defaults from Device() when the source value is null.
       // Every other field is assigned as is, including null.
       if (device.tail!=null) copyDevice.tail = device.tail
       if (device.sensors!=null) copyDevice.sensors = device.sensors
        copyDevice.icon_colors = device.icon_colors
        copyDevice.driver_data = device.driver_data
        if (device.services!=null) copyDevice.services = device.services
        copyDevice.address = device.address
        copyDevice.altitude = device.altitude
        copyDevice.course = device.course
        copyDevice.device_data = device.device_data
        copyDevice.distance_unit_hour = device.distance_unit_hour
        copyDevice.engine_status = device.engine_status
        copyDevice.iconBitmapDescriptor = device.iconBitmapDescriptor
        copyDevice.lat = device.lat
        copyDevice.lng = device.lng
        copyDevice.online = device.online
        copyDevice.polyline = device.polyline
        copyDevice.polylineOptions = device.polylineOptions
        copyDevice.power = device.power
        copyDevice.protocol = device.protocol
        copyDevice.selected = device.selected
        copyDevice.speed = device.speed
        copyDevice.stop_duration = device.stop_duration
        copyDevice.time = device.time
        copyDevice.timestamp = device.timestamp
        copyDevice.unit_of_altitude = device.unit_of_altitude
        copyDevice.unit_of_capacity = device.unit_of_capacity
        copyDevice.unit_of_distance = device.unit_of_distance

       return copyDevice
    }


}
