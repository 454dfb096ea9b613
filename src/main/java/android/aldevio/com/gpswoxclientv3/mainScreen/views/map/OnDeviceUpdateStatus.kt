package android.aldevio.com.gpswoxclientv3.mainScreen.views.map

import android.aldevio.com.gpswoxclientv3.models.devices.Device

import androidx.lifecycle.Observer

/**
 * A device was switched on or off (shown on the map or not): its marker is added or taken away, as
 * MapFragment does for a device list.
 */
class OnDeviceUpdateStatus(private val fragment: MapFragment) : Observer<Device> {

    override fun onChanged(device: Device?) {
        if (device == null) return
        val clusterManager = fragment.clusterManager
        if (device.device_data?.active == 1) {
            // updateItem returns false when the device is not in the cluster manager yet, so a
            // device switched on for the first time is added instead.
            if (!clusterManager.updateItem(device)) clusterManager.addItem(device)
        } else {
            clusterManager.removeItem(device)
        }
        // Without re-clustering, the added, updated or removed marker does not show on the map.
        clusterManager.cluster()
    }
}
