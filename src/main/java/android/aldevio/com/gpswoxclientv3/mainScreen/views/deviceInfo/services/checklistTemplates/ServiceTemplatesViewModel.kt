/*
 * Keeps the template list, an error message and a success flag as LiveData and passes each request
 * to ServiceTemplatesRepository, which is built with this view model. The public setters are where
 * results are written. success stays true until resetDialog sets it to false, so a new observer
 * sees an old true at once unless it is reset first.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.TemplateData

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Checklist templates for ServicesChecklistTemplatesActivity and its edit dialog. success turns
 * true after a create or update, so the list reloads and the dialog closes.
 */
class ServiceTemplatesViewModel(app: Application) : AndroidViewModel(app) {

    private val repository = ServiceTemplatesRepository(this, app)

    private val errorMessage = MutableLiveData<String>()
    private val templatesList = MutableLiveData<List<TemplateData>?>()
    private val success = MutableLiveData<Boolean>()

    fun fetchTemplates() {
        repository.fetchTemplatesList()
    }

    fun deleteTemplate(template: TemplateData) {
        repository.deleteTemplate(template)
    }

    fun updateTemplateData(id: Int, name: String, rows: MutableMap<String, String>, newRows: ArrayList<String>, type: Int) {
        // The repository takes type before the row collections: rows holds existing rows as a map,
        // and newRows holds the rows being added.
        repository.updateTemplate(id, name, type, rows, newRows)
    }

    fun createNewTemplate(name: String, rows: ArrayList<String>, type: Int) {
        repository.addNewTemplate(name, type, rows)
    }

    fun setGlobalError(message: String) {
        errorMessage.value = message
    }

    fun observeErrorMessage(): LiveData<String> = errorMessage

    fun setTemplatesData(response: ChecklistTemplatesResponse) {
        templatesList.value = response.templateData
    }

    fun observeTemplatesList(): LiveData<List<TemplateData>?> = templatesList

    fun updateAfterDelete(template: TemplateData) {
        // Removal matches by id. A list that was never loaded stays null.
        templatesList.value = templatesList.value?.filter { it.id != template.id }
    }

    fun closeViewAfterSuccess() {
        success.value = true
    }

    fun resetDialog() {
        success.value = false
    }

    fun observeSuccess(): LiveData<Boolean> = success
}
