/*
 * Holds the add/edit form state for the device screens and passes almost every field get and set
 * straight to AddEditObjectsRepository, which is built with this view model and prepares its field
 * data in init. Three private LiveData carry save button visibility, the result of a create or
 * update call, and an error text, each exposed through an observe method. setCallResponse and
 * setErrorMessage write the last two. Only the name, IMEI and editing-device setters recompute
 * save button visibility.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.repository.AddEditObjectsRepository
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DeviceCreationModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.util.regex.Pattern

class AddEditSharedViewModel(application: Application) : AndroidViewModel(application) {
    val app: Application = application
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this repository
     * exists before init calls prepareFieldsData.
     */
    private val repository = AddEditObjectsRepository(application, this)

    private val saveButtonStatus = MutableLiveData<Boolean>()
    private val errorMessage = MutableLiveData<String>()
    private val callStatus = MutableLiveData<Boolean>()

    /**
     * The device given for editing, once parsed; the info tab refills its fields from the draft then.
     */
    val editingDeviceLoaded = MutableLiveData<Device>()


    init {
        repository.prepareFieldsData()
    }

    /**
     * Accepts only lowercase hex after a leading #, with 3, 6 or 8 digits, and matches() requires
     * the whole string to fit. For example, "#0f0" and "#00ff00aa" pass, while "#00FF00" and
     * "00ff00" fail.
     */
    fun checkColor(color: String): Boolean {
        val hexColorPattern = "#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})"
        val pattern: Pattern = Pattern.compile(hexColorPattern)
        return pattern.matcher(color).matches()
    }

    /**
     * The repository draft is filled first, so the save button check and any observer of
     * editingDeviceLoaded read the loaded values.
     */
    fun setEditingDevice(device: Device?) {
        repository.setEditingDevice(device)
        updateSaveButtonStatus()
        editingDeviceLoaded.value = device
    }

    fun getDeviceName(): String = repository.getDeviceName()
    fun setDeviceName(name: String) {
        repository.setDeviceName(name)
        updateSaveButtonStatus()
    }

    private fun updateSaveButtonStatus() {
        // Both fields must be non-empty: name "Car" with IMEI "" gives false, and the button stays
        // hidden.
        saveButtonStatus.value = getDeviceName() != "" && getDeviceImei() != ""
    }

    fun observeSaveButtonStatus(): MutableLiveData<Boolean> = saveButtonStatus


    fun getDeviceImei(): String = repository.getDeviceImei()
    fun setDeviceImei(imei: String) {
        repository.setDeviceImei(imei)
        updateSaveButtonStatus()
    }

    /**
     * This setter and the ones below it leave saveButtonStatus unchanged, because only name and
     * IMEI affect it.
     */
    fun getDeviceExpirationDate(): String = repository.getDeviceExpirationDate()
    fun setDeviceExpirationDate(date: String) = repository.setDeviceExpirationDate(date)

    fun getDeviceSimNumber(): String = repository.getDeviceSimNumber()
    fun setDeviceSimNumber(value: String) = repository.setDeviceSimNumber(value)

    fun getDeviceModel(): String = repository.getDeviceModel()
    fun setDeviceModel(value: String) = repository.setDeviceModel(value)

    fun getDevicePlateNumber(): String = repository.getDevicePlateNumber()

    fun getDeviceVin(): String = repository.getDeviceVin()
    fun setVin(vin: String) = repository.setVin(vin)

    fun getRegNumber(): String = repository.getRegNumber()
    fun setRegNumber(value: String) = repository.setRegNumber(value)

    fun getObjectOwner(): String = repository.getObjectOwner()
    fun setObjectOwner(value: String) = repository.setObjectOwner(value)

    fun getKmPerLiter(): String = repository.getKmPerLiter()
    fun setKmPerLiter(value: String) = repository.setKmPerLiter(value)

    fun getCostPerLiter(): String = repository.getCostPerLiter()
    fun setCostPerLiter(value: String) = repository.setCostPerLiter(value)

    fun setPlateNumber(plateNr: String) = repository.setPlateNumber(plateNr)

    fun setAdditionalNote(note: String) = repository.setAdditionalNote(note)

    fun setMinFuelDiff(value: Int) = repository.setMinFuelDiff(value)

    fun getMinFuelThefts(): Int = repository.getMinFuelThefts()
    fun setMinFuelThefts(value: Int) = repository.setMinFuelThefts(value)

    fun getMinMovingSpeed(): Int = repository.getMinMovingSpeed()
    fun setMinMovingSpeed(value: Int) = repository.setMinMovingSpeed(value)

    fun getTailLength(): Int = repository.getTailLength()
    fun setTailLength(value: Int) = repository.setTailLength(value)

    fun getTailColor(): String = repository.getTailColor()
    fun setTailColor(value: String) = repository.setTailColor(value)

    fun getAdditionalNotes(): String = repository.getAdditionalNotes()

    fun getDeviceMinFuellDiff(): Int = repository.getDeviceMinFuellDiff()

    fun getMeasurement(): String = repository.getMeasurement()

    fun getTimeAdjust(): String = repository.getTimeAdjust()

    fun setMeasurnametsId(id: Int) = repository.setMeasurnametsId(id)

    fun getDevicesGroupsTitles(): MutableList<String> = repository.getDevicesGroupsTitles()

    fun setTimeAdjust(value: Int) = repository.setTimeAdjust(value)

    fun getGroup(): String = repository.getGroup()

    fun setDeviceGroup(value: Int) = repository.setDeviceGroup(value)

    fun getTimezoneTitles(): MutableList<String> = repository.timezonesTitles

    /**
     * The activity's save listener treats 0 as "create new" rather than "update".
     */
    fun getDeviceId(): Int = repository.getDeviceId()

    fun getDeviceIconId(): Int = repository.getDeviceIconId()
    fun setDeviceIconId(type: String, id: Int) = repository.setDeviceIconId(type, id)

    fun setDeviceArrowIconData(arrowData: ArrowsColorsModel) = repository.setDeviceArrowInfo(arrowData)

    fun getDeviceArrowInfo(): ArrowsColorsModel = repository.getDeviceArrowColorModel()

    /**
     * This creation model is what the activity's save button passes to updateDevice or
     * createDevice.
     */
    fun getDeviceInfo(): DeviceCreationModel = repository.getDeviceCreationModel()

    fun setCallResponse(status: Boolean) {
        // Assigning value rather than calling postValue means this must be called on the main
        // thread, because LiveData.setValue throws otherwise.
        callStatus.value = status
    }
    fun observeCallStatus(): MutableLiveData<Boolean> = callStatus

    fun updateDevice(id: Int, device: DeviceCreationModel) {
        repository.updateDevice(id, device)
    }
    fun createDevice(device: DeviceCreationModel) {
        repository.createDevice(device)
    }

    /**
     * Null is stored unchanged; the activity's observer ignores null and maps "" to its generic
     * error text.
     */
    fun setErrorMessage(message: String?) {
        errorMessage.value = message
    }
    fun observeErrorMessage(): MutableLiveData<String> = errorMessage
}
