/*
 * Holds the selected device and two single-delivery events that the screen observes: one for
 * loading a device's command list and one for sending a command. Each public call reads the device
 * id, posts loading, and then enqueues a request whose callback posts the outcome to the same
 * event. selectedDeviceEvent must hold a device before either call, or nothing happens.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.aldevio.com.gpswoxclientv3.widget.SingleLiveEvent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

class GprsCommandsViewModelV2: ViewModel() {

    val selectedDeviceEvent = SingleLiveEvent<Device>()

    val fetchGprsCommandsEvent = SingleLiveEvent<Result<List<DeviceCommandsResponse>>>()
    val fireGprsCommandEvent = SingleLiveEvent<Result<SuccessResponse>>()


    fun fetchDeviceCommands() {
        // A missing device maps to -1, which skips the request without posting any state.
        val deviceId = (selectedDeviceEvent.value?.id ?: -1)
        if (deviceId != -1) {
            fetchGprsCommandsEvent.value = Result.loading()
            viewModelScope.launch { fetchDeviceCommandsBlock(deviceId) }
        }
    }

    fun fireCommand(deviceCommandsResponse: DeviceCommandsResponse) {
        val deviceId = (selectedDeviceEvent.value?.id ?: -1)
        if (deviceId != -1) {
            // Loading is posted on the calling thread before the request starts, and the callback
            // later replaces it with success or failure.
            fireGprsCommandEvent.value = Result.loading()
            viewModelScope.launch { fireCommandBlock(deviceId, deviceCommandsResponse) }
        }
    }

    private fun fetchDeviceCommandsBlock(deviceId: Int) {
        NetworkingManager().getDeviceCommands(deviceId).enqueue(FetchDeviceCommandsCallback(this))
    }

    /** The command is sent with its attributes' default values; an attribute without one is left out. */
    private fun fireCommandBlock(deviceId: Int, command: DeviceCommandsResponse) {
        // Example: attribute a with default 1 and attribute b with none give {a=1}, while null
        // attributes give an empty map.
        val parameters: MutableMap<String, Any?> = command.attributes.orEmpty()
            .mapNotNull { attribute -> attribute.default?.let { attribute.name to it } }
            .toMap(mutableMapOf())
        NetworkingManager().sendGprsCommand(deviceId, command.type, parameters).enqueue(FireGprsCommandCallback(this))
    }
}
