package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.SendCommandDataResponse
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class GprsCommandsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository reports back by calling the setters on this view model, so those setters form
     * its callback interface.
     */
    private val repo = GprsCommandsRepository(this, application)
    private val errorMessageData = MutableLiveData<String>()
    private val successAfterSend = MutableLiveData<Boolean>()
    private val commandsData = MutableLiveData<SendCommandDataResponse>()
    private val deviceCommands = MutableLiveData<List<DeviceCommandsResponse>>()

    /**
     * Defaults to 0 until getSelectedDeviceCommands is called; sendCommand before that sends with
     * device id 0 and an empty command type.
     */
    private var selectedDeviceId: Int = 0
    private var selectedCommandType = ""


    /**
     * @param errorMessage : String, The error message to set.
     * This function will set the global error message.
     */
    fun setGlobalError(errorMessage: String) {
        // Setting value must happen on the main thread; Retrofit's enqueue callbacks are delivered
        // there on Android.
        errorMessageData.value = errorMessage
    }

    /**
     * Observer will listen for error messages and show them on the UI.
     */
    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessageData
    }

    /**
     * Get the send command data ( Send command types )
     */
    fun getData() {
        repo.getData()
    }

    /**
     * Set the data to the commandsData observer.
     * @param body : SendCommandDataResponse, The send command types.
     */
    fun setSendCommandData(body: SendCommandDataResponse) {
        commandsData.value = body
    }

    /**
     * Observer will listen for data messages and show them on the UI.
     */
    fun observerCommandsData(): MutableLiveData<SendCommandDataResponse> {
        return commandsData
    }

    /**
     * Load the selected device commands
     * @param id : String, The device id.
     */
    fun getSelectedDeviceCommands(id: String) {
        // Throws NumberFormatException for a non-numeric id, before the request is started.
        selectedDeviceId = id.toInt()
        repo.getDeviceCommands(id)
    }

    /**
     * Set the device commands
     * @param body: List<DeviceCommandsResponse>, The device commands.
     */
    fun setDeviceCommands(body: List<DeviceCommandsResponse>) {
        deviceCommands.value = body
    }

    /**
     * Observer will listen for data messages and show them on the UI.
     */
    fun observeDeviceCommands(): MutableLiveData<List<DeviceCommandsResponse>> {
        return deviceCommands
    }

    /**
     * Set the selected command type
     * @param type : String, The command type.
     */
    fun setSelectedCommandType(type: String) {
        this.selectedCommandType = type
    }

    /**
     * Send the GPRS command to the server
     * @param additionalData : data to be sent as additional commands to the GPRS command
     */
    fun sendCommand(additionalData: Map<String, Any?>?) {
        // Uses the device and command type chosen earlier, so getSelectedDeviceCommands and
        // setSelectedCommandType must be called first.
        repo.sendCommand(selectedDeviceId, selectedCommandType, additionalData)
    }

    /**
     * Set success message for command
     */
    fun setSuccessMessage(isSuccess: Boolean) {
        // Always posts true whatever isSuccess holds; failures arrive through setGlobalError
        // instead.
        successAfterSend.value = true
    }

    /**
     * Return success message if request succeed
     */
    fun observeSuccessStatus(): MutableLiveData<Boolean> {
        return successAfterSend
    }



}
