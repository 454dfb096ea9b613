/*
 * Holds the form state for adding or editing a tracked device and reports the outcome of the save
 * to AddEditSharedViewModel. prepareFieldsData loads the picker lookup lists (groups, timezones,
 * fuel measurements) from the local database on a background thread and applies them on the UI
 * thread. Each lookup list is kept beside a list of titles in the same order. setEditingDevice
 * copies an existing Device into the single DeviceCreationModel. The setters and getters then read
 * and write that model, and the index-based setters turn picker positions into ids through the
 * lookup lists. createDevice or updateDevice converts the model to a map, sends it through
 * Retrofit and passes the response to handleResponse.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.repository

import android.content.Context
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DeviceCreationModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceFuelMeasurement
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceGroup
import android.aldevio.com.gpswoxclientv3.models.edit_device.Timezone
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesEditDao
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log

import com.fasterxml.jackson.databind.ObjectMapper
import com.smartgpsclient.ctracspv39.R

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * appContext is used only to open the database and to read the fallback error string, while
 * viewModel receives every success flag and error message from the network calls.
 */
class AddEditObjectsRepository(
    private val appContext : Context,
    val viewModel: AddEditSharedViewModel) {

    /**
     * The one model that all setters and getters touch and that callers pass to createDevice or
     * updateDevice.
     */
    private lateinit var device : DeviceCreationModel
    private var deviceEditable : Device? = null
    private lateinit var devicesGroups : MutableList<DeviceGroup>
    /**
     * Each title list matches its entity list position for position, so a picker index chosen from
     * the titles can be used directly on devicesGroups, measurement or timezones.
     */
    private lateinit var devicesGroupsTitles : MutableList<String>
    private lateinit var measurement : MutableList<DeviceFuelMeasurement>
    private lateinit var measurementTitles : MutableList<String>
    private lateinit var timezones : MutableList<Timezone>
    /**
     * Readable from outside but only replaced inside, by setTimezones.
     */
    lateinit var timezonesTitles : MutableList<String>
        private set
    private val database = AppDatabase.getDatabase(appContext)
    val devicesEditDao : DevicesEditDao = database.deviceEditDao()
    /**
     * Stays 0 unless setEditingDevice receives a device whose id is non-null.
     */
    private var deviceID = 0

    /**
     * Runs before any caller can reach the lateinit fields, so getters never hit an uninitialized
     * property, even before prepareFieldsData has finished.
     */
    init {
        initialization()
    }

    private fun initialization(){
        device = DeviceCreationModel()
        deviceEditable = Device()
        timezones = mutableListOf()
        timezonesTitles= mutableListOf()
        measurementTitles = mutableListOf()
        measurement = mutableListOf()
        devicesGroups = mutableListOf()
        devicesGroupsTitles = mutableListOf()
    }

    /**
     * If getAllEditData returns null, nothing is applied and all lookup lists stay empty. Groups
     * are replaced only when deviceGroups is non-null, while timezones and measurements are passed
     * on as they are.
     */
    fun prepareFieldsData(){
        doAsync {
            val editData = devicesEditDao.getAllEditData()
            uiThread {
                editData?.let {data->
                    data.deviceGroups?.let { setObjectGroups(it.toMutableList()) }
                    setTimezones(data.timezones)
                    setMeasurnaments(data.deviceFuelMeasurements)
                }
            }
        }
    }

    fun setMeasurnaments(measurnaments : List<DeviceFuelMeasurement>){
        measurement = measurnaments.toMutableList()
        // Rebuilds both lists together so the index pairing between entities and titles holds.
        measurementTitles = measurement.map { it.title } as MutableList<String>
    }

    fun setObjectGroups(groups : MutableList<DeviceGroup>){
        this.devicesGroups = groups
        devicesGroupsTitles = groups.map { it.title } as MutableList<String>
    }

    fun setTimezones(timezones : List<Timezone>){
        this.timezones = timezones.toMutableList()
        // Picker titles come from each timezone's value field, whereas getTimeAdjust shows the
        // title field.
        timezonesTitles = timezones.map { it.value } as MutableList<String>
    }

    fun getDevicesGroupsTitles():MutableList<String>{
        return devicesGroupsTitles
    }

    /**
     * A null argument clears deviceEditable and leaves the current model untouched. Otherwise each
     * field is copied in order, and every !! throws NullPointerException on a missing value, so a
     * failure part way leaves the earlier fields already overwritten.
     */
    fun setEditingDevice(editingDevice: Device?){
        deviceEditable = editingDevice
        if (editingDevice == null) return
        editingDevice.id?.let { deviceID = it }
        val data = editingDevice.device_data

        device.tail_color = data!!.tail_color
        // toString on a nullable value turns null into the text "null" rather than failing.
        device.name = editingDevice.name.toString()
        device.imei = data.imei.toString()
        // A missing expiration date becomes an empty string instead of throwing.
        device.expiration_date = data.expiration_date ?: ""
        device.icon_id = data.icon_id!!
        device.fuel_measurement_id = data.fuel_measurement_id!!
        device.tail_length = data.tail_length!!
        device.min_moving_speed = data.min_moving_speed!!
        device.min_fuel_fillings = data.min_fuel_fillings!!
        device.min_fuel_thefts = data.min_fuel_thefts!!
        device.fuel_quantity = data.fuel_quantity!!
        device.fuel_price = data.fuel_price!!
        device.group_id = data.group_id!!
        device.device_icons_type = data.icon_type!!
        device.timezone_id = data.timezone_id!!
        // Icon colors come from the device's icon_colors, not from device_data, and each of the
        // four must be present.
        device.icon_moving = editingDevice.icon_colors!!.moving!!
        device.icon_stopped = editingDevice.icon_colors!!.stopped!!
        device.icon_offline = editingDevice.icon_colors!!.offline!!
        device.icon_engine = editingDevice.icon_colors!!.engine!!
        device.sim_number = data.sim_number!!
        device.vin = data.vin!!
        device.device_model = data.device_model!!
        device.plate_number = data.plate_number!!
        device.registration_number = data.registration_number!!
        device.object_owner = data.object_owner!!
        // Notes are always reset to empty when an existing device is loaded, because no source
        // field is copied.
        device.additional_notes = ""
    }

    //SET NEW VALUES TO DEVICE
    fun setDeviceName(name: String) {
        device.name = name
    }
    fun setDeviceImei(imei: String) {
        device.imei = imei
    }
    fun setDeviceExpirationDate(expirationDate: String) {
        device.expiration_date = expirationDate
    }
    fun setDeviceSimNumber(deviceSimMumber: String) {
        device.sim_number = deviceSimMumber
    }
    fun setDeviceModel(deviceModel: String) {
        device.device_model = deviceModel
    }
    fun setPlateNumber(plateNr: String) {
        device.plate_number = plateNr
    }
    fun setVin(vin: String) {
        device.vin = vin
    }
    fun setRegNumber(regNumber: String) {
        device.registration_number = regNumber
    }
    fun setObjectOwner(owner: String) {
        device.object_owner = owner
    }
    fun setKmPerLiter(kmPerLiter: String) {
        device.fuel_quantity = kmPerLiter
    }
    fun setCostPerLiter(costPerLiter: String) {
        device.fuel_price = costPerLiter
    }
    fun setAdditionalNote(additionalNote: String) {
        device.additional_notes = additionalNote
    }
    fun setMinMovingSpeed(minMovingSpeed: Int) {
        device.min_moving_speed = minMovingSpeed
    }
    fun setMinFuelDiff(minFuelDiff: Int) {
        device.min_fuel_fillings = minFuelDiff
    }
    fun setMinFuelThefts(minFuelThefts: Int){
        device.min_fuel_thefts = minFuelThefts
    }
    fun setTailLength(tailLength : Int ) {
        device.tail_length = tailLength
    }
    fun setTailColor(color: String) {
        device.tail_color = color
    }
    //GET DATA VALUES FROM DEVICE
    fun getDeviceName(): String {
        return device.name
    }
    fun getDeviceImei(): String {
        return device.imei
    }
    fun getDeviceExpirationDate(): String{
        return device.expiration_date
    }
    fun getDeviceSimNumber() : String {
        return device.sim_number
    }
    fun getDeviceModel(): String {
        return device.device_model
    }
    fun getDevicePlateNumber(): String {
        return device.plate_number
    }
    fun getDeviceVin() : String {
        return device.vin
    }
    fun getRegNumber() : String {
        return device.registration_number
    }
    fun getObjectOwner() : String {
        return device.object_owner
    }
    fun getKmPerLiter(): String {
        return device.fuel_quantity
    }
    fun getCostPerLiter() : String {
        return device.fuel_price
    }
    fun getAdditionalNotes() :String {
        return device.additional_notes
    }
    fun getMinMovingSpeed() : Int {
        return  device.min_moving_speed
    }
    fun getDeviceMinFuellDiff() : Int {
        return device.min_fuel_fillings
    }
    fun getMinFuelThefts() : Int {
        return device.min_fuel_thefts
    }
    fun getTailColor(): String {
        return device.tail_color
    }
    fun getTailLength() : Int{
        return device.tail_length
    }

    /**
     * Matches by id, so it returns "Default" both for an unknown id and while the measurement list
     * is still empty.
     */
    fun getMeasurement(): String {
        val measurnamnet = measurement.find {
                       it.id == device.fuel_measurement_id
                }
        return measurnamnet?.title ?: "Default"

    }
    /**
     * An id of 0 shows "Default". An id with no matching timezone, for example before the lookup
     * lists load, gives an empty string.
     */
    fun getTimeAdjust(): String {
        return if(device.timezone_id==0){
            device.timezone_id = 0
            "Default"
        }else{
            val zone =  timezones.find{
                            it.id == device.timezone_id
                        }
            zone?.title ?: ""
        }

    }
    /**
     * Group id 0 and ids with no match both read "Ungrouped". lastOrNull means that if two groups
     * share an id, the later one's title is shown.
     */
    fun getGroup(): String {
        return if(device.group_id==0){
            "Ungrouped"
        }else{
            val group = devicesGroups.lastOrNull {
                it.id == device.group_id
            }
            if (group != null) group.title else "Ungrouped"
        }
    }

    /**
     * The argument is a position in measurementTitles, not an id. An index outside the list throws
     * IndexOutOfBoundsException, here in the log call before any assignment.
     */
    fun setMeasurnametsId(selectedMeasurnamentId: Int) {
        Log.e("device", "Selected measurement --->>> Title: ${measurement[selectedMeasurnamentId].title} Id: ${measurement[selectedMeasurnamentId].id}")
        device.fuel_measurement_id = measurement[selectedMeasurnamentId].id
    }
    /**
     * Like setMeasurnametsId, the argument is a position in timezonesTitles and is converted to
     * that timezone's id.
     */
    fun setTimeAdjust(selectedTimeAdjustId: Int) {
        Log.e("device", "Selected timezone --->>> Title: ${timezones[selectedTimeAdjustId].title} Id: ${timezones[selectedTimeAdjustId].id}")
        device.timezone_id = timezones[selectedTimeAdjustId].id
    }
    /**
     * Position 2 in devicesGroupsTitles, for example, stores devicesGroups[2].id. An out-of-range
     * position throws before the model changes.
     */
    fun setDeviceGroup(selectedGroupId: Int) {
        val group = devicesGroups[selectedGroupId]
        Log.e("device", "Selected group --->>> Title: ${group.title} Id: ${group.id}")
        device.group_id = group.id
    }
    //ICONS
    fun getDeviceId() : Int {
        return this.deviceID
    }
    fun getDeviceIconId(): Int {
        return device.icon_id
    }
    /**
     * The type string is stored as device_icons_type beside the id, and setDeviceArrowInfo passes
     * "arrow" here.
     */
    fun setDeviceIconId(type : String , iconId: Int) {
        Log.e("iconId","id:::: $iconId")
        Log.e("iconId","type:::: $type")
        device.device_icons_type = type
        device.icon_id = iconId
    }
    //ARROWS
    fun setDeviceArrowInfo(arrowData :ArrowsColorsModel) {
        setDeviceIconId("arrow",arrowData.icon_id)
        device.icon_engine = arrowData.icon_engine
        device.icon_moving = arrowData.icon_moving
        device.icon_offline = arrowData.icon_offline
        device.icon_stopped = arrowData.icon_stopped
        Log.e("arrow", "setup finished, exmpl: engine color " + device.icon_engine)
    }
    /**
     * Empty color strings are skipped, so ArrowsColorsModel keeps its own defaults for colors the
     * device has not set.
     */
    fun getDeviceArrowColorModel() : ArrowsColorsModel{
        val model = ArrowsColorsModel()
        if(device.icon_engine!= "")  model.icon_engine = device.icon_engine
        if(device.icon_moving!= "")  model.icon_moving = device.icon_moving
        if(device.icon_offline!= "")  model.icon_offline = device.icon_offline
        if(device.icon_stopped!= "")  model.icon_stopped = device.icon_stopped
        return  model
    }

    /**
     * Returns the live instance, so changes made by the caller also change this repository's
     * state.
     */
    fun getDeviceCreationModel() : DeviceCreationModel {
        return device
    }

    /**
     * Jackson converts the model's properties into a map, which is then sent as the request body.
     * The call is queued asynchronously, and on Android Retrofit delivers the callbacks on the
     * main thread by default.
     */
    fun updateDevice(device_id: Int, device: DeviceCreationModel) {
        val objectMapper = ObjectMapper()
        val dataArray = objectMapper.convertValue(device, Map::class.java)
        val dataBody = dataArray.toMap()
        val meClient = NetworkingManager.invoke()
        meClient.editDevice(device_id, dataBody as Map<String, Any>).enqueue(object: Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                // Transport failures such as no connection land here; HTTP error statuses go to
                // onResponse.
                viewModel.setErrorMessage(t.localizedMessage)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                handleResponse(response)
            }

        })
    }

    /**
     * Same serialization as updateDevice, but no device id is sent, so the server treats the
     * request as a new device.
     */
    fun createDevice(device: DeviceCreationModel) {
        val objectMapper = ObjectMapper()
        val dataArray = objectMapper.convertValue(device, Map::class.java)
        val dataBody = dataArray.toMap()
        val meClient = NetworkingManager.invoke()
        meClient.createDevice(dataBody as Map<String, Any>).enqueue(object : Callback<Void>{
            override fun onFailure(call: Call<Void>, t: Throwable) {
                viewModel.setErrorMessage(t.localizedMessage)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                handleResponse(response)
            }

        })
    }

    /**
     * A 2xx status sets the call response to true. Otherwise a present error body is parsed by
     * NetworkingHelper, and an absent one falls back to the generic something_wrong string.
     */
    fun handleResponse(response: Response<Void>) {
        if(response.isSuccessful){
            viewModel.setCallResponse(true)
        }else{
            response.errorBody()?.let {body->
                viewModel.setErrorMessage(NetworkingHelper.handleErrorBody(body))
            }?: kotlin.run {
                viewModel.setErrorMessage(appContext.getString(R.string.something_wrong))
            }
        }
    }

}
