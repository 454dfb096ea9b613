/*
 * Holds the SMS command screen's state as LiveData; the repository calls its setters when requests
 * finish, and the UI observes the exposed streams. getData starts the device and template requests
 * together, and either may finish first. The selection is kept as plain IDs, and sendSmsCommand
 * checks the message and the selection before any request goes out.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.commands.smsCommands.Data
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class SmsCommandsViewModel(application: Application): AndroidViewModel(application) {

    val repo = SmsCommandsRepository(this, application)
    private val errorMessageData = MutableLiveData<String>()
    private val smsTemplatesData = MutableLiveData<List<Data>>()
    private val devicesList = MutableLiveData<List<Device>>()
    /**
     * A plain list rather than LiveData; only setSelectedDevices writes it, and sendSmsCommand
     * reads it.
     */
    private val selectedDevicesIds = arrayListOf<Int>()
    private val successCall = MutableLiveData<Boolean>()

    fun getData() {
        repo.getDevicesList()
        repo.getTemplates()
    }

    fun sendSmsCommand(message: String) {

        // The message is checked first, so an empty message with no devices selected reports only
        // the empty-message error.
        if (message.isNotEmpty())
            if (selectedDevicesIds.size > 0) {
                repo.sendSmsCommand(selectedDevicesIds, message)
            } else {
                setGlobalError("0 devices selected!")
            }
        else {
            setGlobalError("Message is empty!")
        }
    }

    // region Error message handling

    fun setGlobalError(errorMessage: String) {
        // All requests share this stream, so a later error replaces an earlier one.
        errorMessageData.value = errorMessage
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessageData
    }

    // endregion

    // region Devices list

    fun setDevicesList(allDevices: List<Device>) {
        devicesList.value = allDevices
    }

    fun observeDevicesList(): MutableLiveData<List<Device>> {
        return devicesList
    }

    // endregion

    // region All templates list

    fun setSmsTemplates(allItems: List<Data>) {

        val mutableTemplatesList = allItems.toMutableList()
        mutableTemplatesList.add(Data("", "", "No Template", "", "", ""))
        // The placeholder is appended and the whole list reversed, so the placeholder ends up
        // first and the templates in reverse order: [A, B] becomes [No Template, B, A].
        mutableTemplatesList.reverse()

        smsTemplatesData.value = mutableTemplatesList
    }

    fun observeAllTemplates(): MutableLiveData<List<Data>> {
        return smsTemplatesData
    }

    // endregion

    // region Selected devices

    fun setSelectedDevices(selectedDevices: List<Device>) {
        selectedDevicesIds.clear()
        selectedDevicesIds.addAll(selectedDevices.map { it.id })
    }

    // endregion

    // region Sending sms command success status

    fun setSendStatus(statusCode: Int) {
        // Only status 1 counts as success; 0 or any other code posts false.
        successCall.value = statusCode == 1
    }

    fun observeSuccessStatus(): MutableLiveData<Boolean> {
        return successCall
    }

    // endregion
}
