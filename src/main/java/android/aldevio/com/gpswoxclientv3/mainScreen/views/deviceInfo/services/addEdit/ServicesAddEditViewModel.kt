/*
 * Shared through the activity scope by the service screens. It keeps the service form as plain
 * vars, written by text watchers, and the server state as LiveData. Requests go to
 * ServicesAddEditRepo, which is built with this view model, and the public setters are where
 * results are written back. serviceId stays 0 until an existing service is loaded or a fallback
 * save returns an id, and save-versus-update and every checklist request depend on it.
 * selectedChecklist holds the checklist open on the rows screen and is replaced whole on each
 * change, so its observers fire.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.services.Data
import android.aldevio.com.gpswoxclientv3.models.services.SaveServiceObject
import android.aldevio.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.Row
import android.aldevio.com.gpswoxclientv3.models.services.checklist.RowImage
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ServiceChecklistResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.TemplateData

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.smartgpsclient.ctracspv39.R

/**
 * State of ServiceAddEditActivity and its fragments: the service form, the service's checklists
 * and the checklist being worked on. A new service that needs a checklist before it is saved is
 * created early ("fallback") to get an id; closing without saving deletes it again.
 */
class ServicesAddEditViewModel(val app: Application) : AndroidViewModel(app) {

    private val repository = ServicesAddEditRepo(app, this)

    /**
     * 0 means unset. A serviceId of 0 means no service exists on the server yet:
     * validateBeforeSend then saves instead of updating, and fetchChecklist sends nothing.
     */
    private var deviceId = 0
    private var serviceId = 0

    private val errorMessage = MutableLiveData<String?>()
    private val successSave = MutableLiveData<SaveServiceObject>()
    private val existingData = MutableLiveData<Data?>()
    private val creationData = MutableLiveData<ServiceCreationDataResponse>()
    private val checklist = MutableLiveData<ServiceChecklistResponse?>()
    private val templates = MutableLiveData<List<TemplateData>>()
    private val selectedChecklist =
        MutableLiveData<android.aldevio.com.gpswoxclientv3.models.services.checklist.Data?>()
    private val closeChecklist = MutableLiveData<Boolean>()
    private val closeEvent = MutableLiveData<Boolean>()
    /**
     * Starts false so the save button shows before any save.
     */
    private val saveIcon = MutableLiveData<Boolean>(false)

    /**
     * True while a save request is out, so the save button is hidden.
     */
    val saveIconStatus: LiveData<Boolean> get() = saveIcon
    val close: LiveData<Boolean> get() = closeEvent
    /**
     * Public and writable from outside. ServiceChecklistFragment reloads the checklists on every
     * value posted here.
     */
    val updateAllChecklist = MutableLiveData<Int>()

    // The service form
    var name = ""
    var expirationBy = ""
    var interval = ""
    var lastService = ""
    var triggerEventLeft = ""
    var renewAfterExpiration = false
    var email = ""
    var description = ""

    /**
     * The row whose photo is being picked.
     */
    var rowForUpload: Row? = null

    /**
     * Setting the device also starts loading the creation data, which ServiceInfoFragment uses for
     * the expiration titles.
     */
    fun setDeviceId(id: Int) {
        deviceId = id
        repository.getServiceCreationData(id)
    }

    fun getServiceId(): Int = serviceId

    /**
     * Numbers become form text, e.g. interval 30 becomes "30", and null strings become "".
     * existingData is set last, so its observers read vars that are already filled.
     */
    fun setExistingServiceData(data: Data) {
        serviceId = data.id
        name = data.name ?: ""
        expirationBy = data.expirationBy ?: ""
        interval = data.interval.toString()
        lastService = data.lastService ?: ""
        triggerEventLeft = data.triggerEventLeft.toString()
        renewAfterExpiration = data.renewAfterExpiration
        email = data.email ?: ""
        description = data.description ?: ""
        existingData.value = data
    }

    fun observeExistingData(): LiveData<Data?> = existingData

    fun setServiceCreationData(data: ServiceCreationDataResponse) {
        creationData.value = data
    }

    fun observeCreationData(): LiveData<ServiceCreationDataResponse> = creationData

    /**
     * Checks run in this order: a blank name is reported first, then any blank among expirationBy,
     * interval and lastService. triggerEventLeft, email and description may be empty. The renew
     * flag is sent as 1 or 0. On null the error has already been reported, and callers only stop.
     */
    private fun buildService(): SaveServiceObject? {
        if (name.isBlank()) {
            setGlobalError(app.getString(R.string.nameMustBeSet))
            return null
        }
        if (expirationBy.isBlank() || interval.isBlank() || lastService.isBlank()) {
            setGlobalError(app.getString(R.string.error_not_all_fields_entered))
            return null
        }
        return SaveServiceObject(
            deviceId, name, expirationBy, interval, lastService, triggerEventLeft,
            if (renewAfterExpiration) 1 else 0, email, description
        )
    }

    fun validateBeforeSend() {
        val service = buildService() ?: return
        // The button hides before the request. It comes back only through savedSuccessfully or
        // setGlobalError.
        saveIcon.value = true
        // A fallback service already exists on the server, so it is updated too.
        if (serviceId != 0) repository.updateService(serviceId, service)
        else repository.saveService(service)
    }

    fun savedSuccessfully(service: SaveServiceObject) {
        saveIcon.value = false
        successSave.value = service
    }

    fun observeSuccessSave(): LiveData<SaveServiceObject> = successSave

    /**
     * Every error shows the save button again, including validation errors from buildService and
     * errors from checklist actions.
     */
    fun setGlobalError(message: String) {
        saveIcon.value = false
        errorMessage.value = message
    }

    fun observeErrorMessage(): LiveData<String?> = errorMessage

    /**
     * The fallback service gets a placeholder with id 0, which tells the activity to delete it
     * when the screen is left without saving.
     */
    fun setServiceIdAfterFallback(id: Int) {
        // The placeholder copies the current form, and unparsable numbers become 0, e.g. an
        // interval of "abc" gives 0. An edited service already has existingData and keeps it.
        // Setting it makes ServiceInfoFragment refill the fields from these same vars.
        serviceId = id
        if (existingData.value == null) {
            existingData.value = Data(
                0, 0, deviceId, name, expirationBy, interval.toIntOrNull() ?: 0, lastService,
                triggerEventLeft.toIntOrNull() ?: 0, renewAfterExpiration, "", null, 0, null,
                false, false, email, "", description
            )
        }
    }

    fun deleteServiceAfterFallbackClose(id: Int) {
        repository.deleteServiceAfterFallbackClose(id)
    }

    /**
     * Observed through close.
     */
    fun closeAfterFallbackDelete() {
        closeEvent.value = true
    }

    // Checklists

    fun setChecklistNull() {
        // Both are cleared, so a later checklist screen does not show the previous list or the
        // previously opened checklist.
        checklist.value = null
        selectedChecklist.value = null
    }

    fun fetchChecklist() {
        // With no service id nothing is requested, and the checklist keeps its current value.
        if (serviceId != 0) repository.getChecklistByServiceId(serviceId)
    }

    /**
     * If the open checklist is missing from the new response, find gives null and nothing stays
     * selected. If none was open, nothing changes.
     */
    fun setServiceChecklist(response: ServiceChecklistResponse) {
        checklist.value = response
        // The open checklist is replaced by its reloaded copy.
        selectedChecklist.value?.let { selected ->
            selectedChecklist.value = response.data?.find { it.id == selected.id }
        }
    }

    fun observeChecklist(): LiveData<ServiceChecklistResponse?> = checklist

    fun fetchTemplates() {
        repository.fetchTemplatesList()
    }

    fun setTemplatesData(response: ChecklistTemplatesResponse) {
        templates.value = response.templateData
    }

    fun observeTemplates(): LiveData<List<TemplateData>> = templates

    /**
     * A checklist needs a service id, so a service not saved yet is created first.
     */
    fun addTemplate(template: TemplateData) {
        if (serviceId != 0) {
            repository.addChecklistTemplateToService(serviceId, template)
        } else {
            // The form is validated first, so a blank name or missing field blocks adding a
            // checklist. The flag and the template go along with the save.
            val service = buildService() ?: return
            repository.saveService(service, true, template)
        }
    }

    fun updateAfterNewServiceChecklistAdd() {
        fetchChecklist()
    }

    fun deleteChecklist(data: android.aldevio.com.gpswoxclientv3.models.services.checklist.Data) {
        repository.deleteServiceChecklistItem(data)
    }

    fun updateAfterDelete(data: android.aldevio.com.gpswoxclientv3.models.services.checklist.Data) {
        // Works on a copy without the deleted id. A checklist value that is still null stays null.
        checklist.value = checklist.value?.let { response ->
            response.copy(data = response.data?.filter { it.id != data.id })
        }
    }

    fun selectChecklist(data: android.aldevio.com.gpswoxclientv3.models.services.checklist.Data) {
        // The flag is reset to false before selecting, so a true left from an earlier signing does
        // not close the rows screen as soon as it observes.
        closeChecklist.value = false
        selectedChecklist.value = data
    }

    fun observeSelectedChecklist(): LiveData<android.aldevio.com.gpswoxclientv3.models.services.checklist.Data?> =
        selectedChecklist

    fun observeCloseChecklist(): LiveData<Boolean> = closeChecklist

    fun sendRowStatus(row: Row) {
        repository.sendRowCompletedStatus(row)
    }

    fun uploadImage(row: Row, encodedImage: String) {
        repository.uploadImage(row, encodedImage)
    }

    fun updateRowsAfterUpload(row: Row) {
        replaceRow(row)
    }

    fun deleteImage(image: RowImage) {
        repository.deleteImage(image)
    }

    fun updateImagesListeAfterDelete(image: RowImage) {
        // Finds the first row of the open checklist that holds an image with this id and swaps in
        // a copy without it. Nothing happens if no checklist is open or no row has the image.
        selectedChecklist.value?.rows?.find { row -> row.image.any { it.id == image.id } }?.let { row ->
            replaceRow(row.copy(image = row.image.filter { it.id != image.id }.toMutableList()))
        }
    }

    private fun replaceRow(row: Row) {
        val selected = selectedChecklist.value ?: return
        // Rows are matched by id, and the checklist is a new copy, so observers receive a fresh
        // list. If no id matches, the rows keep their content.
        selectedChecklist.value = selected.copy(rows = selected.rows.map { if (it.id == row.id) row else it })
    }

    fun signChecklist(signature: String) {
        // Nothing is sent when no checklist is open.
        selectedChecklist.value?.let { repository.signeChecklistRow(it.id, signature) }
    }

    /**
     * A signed checklist is closed and the list is reloaded to show it completed.
     */
    fun closeAfterSigne() {
        // The flag is set before the reload, so the rows screen navigates up. The reloaded
        // response then replaces the open checklist through setServiceChecklist.
        closeChecklist.value = true
        fetchChecklist()
    }
}
