/*
 * Keeps the shared flat device list in DevicesGroupsViewModel and marks which of its devices
 * belong to a chosen group. saveAllDevices replaces that list with every group's items.
 * setOnGroupMoreClickAction then flags membership in the background and posts the result back on
 * the main thread.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.repositorys

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.DevicesGroupsViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DevicesGroupsRepository(@JvmField val viewModel: DevicesGroupsViewModel) {

    fun saveAllDevices(list: List<DevicesCallResult>?) {
        val devicesList: MutableList<Device> = ArrayList()

        if (list != null) {
            for (allDevices in list) {
                devicesList.addAll(allDevices.items)
            }
        }

        // Clearing first means null or empty input leaves the list empty rather than keeping old
        // devices.
        viewModel.allDevices.clear()
        viewModel.allDevices.addAll(devicesList)
    }

    fun setOnGroupMoreClickAction(moreClickItem: DevicesCallResult) {
        doAsync {
            val filteredDevices = getFilteredDevices(moreClickItem.items)

            // The group's items become the allDevices list object itself, not a copy, with
            // selected flags marking the group's members.
            moreClickItem.items = filteredDevices

            // main thread
            uiThread {
                viewModel.saveData(moreClickItem)
            }
        }
    }

    fun getFilteredDevices(list: List<Device>): MutableList<Device> {
        val selectedDevicesID = list.map { device -> device.id }

        for (device in viewModel.allDevices) {
            // Matches by ID: group IDs [3, 9] over all devices [1, 3, 9] give selected false,
            // true, true.
            device.selected = device.id in selectedDevicesID
        }

        return viewModel.allDevices
    }

    fun getAllDevicesDeselected(devicesList: MutableList<Device>): MutableList<Device> {

        for (device in devicesList) device.selected = false

        return devicesList
    }
}
