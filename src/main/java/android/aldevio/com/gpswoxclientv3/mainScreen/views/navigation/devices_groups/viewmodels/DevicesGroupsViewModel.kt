/*
 * Holds the flat device list and the group picked for editing. The work is delegated to
 * DevicesGroupsRepository, which reads and mutates devicesList through allDevices and reports back
 * through saveData.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.repositorys.DevicesGroupsRepository
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DevicesGroupsViewModel : ViewModel() {

    private val devicesGroupsRepository = DevicesGroupsRepository(this)
    private val devicesList = mutableListOf<Device>()
    /**
     * Returns the private list itself, so repository changes show up here without copying.
     */
    val allDevices get() = devicesList

    // add edit
    private val onMoreClickDevices = MutableLiveData<DevicesCallResult?>()
    val onMoreGroupClickResult get() = onMoreClickDevices

    fun saveAllDevices(list: List<DevicesCallResult>?) = devicesGroupsRepository.saveAllDevices(list)

    fun getAllDevicesDeselected() = devicesGroupsRepository.getAllDevicesDeselected(devicesList)

    fun setOnGroupMoreClickAction(moreClickItem: DevicesCallResult) = devicesGroupsRepository.setOnGroupMoreClickAction(moreClickItem)

    fun saveData(devicesCallResult: DevicesCallResult?) {
        // Assigning value must happen on the main thread, which is why the repository calls this
        // from uiThread.
        onMoreClickDevices.value = devicesCallResult
    }
}
