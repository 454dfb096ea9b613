package android.aldevio.com.gpswoxclientv3.utils.map

import android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.Local.LocalMapActivityData
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import com.smartgpsclient.ctracspv39.R

/**
 * Draws each device with its own icon (loaded into iconBitmapDescriptor) or, until that is there, a
 * status-coloured arrow turned to its course. Each marker carries its Device as tag, which the info
 * window reads.
 */
class MarkerObjectRender(context: Context?, map: GoogleMap, clusterManager: ClusterManager<Device>) :
    DefaultClusterRenderer<Device>(context!!, map, clusterManager) {

    /**
     * The constructor already dereferenced context for the superclass, so a null context throws
     * before this line.
     */
    private val mContext: Context = context!!
    private val mapData = LocalMapActivityData(mContext)

    override fun onBeforeClusterItemRendered(item: Device, markerOptions: MarkerOptions) {
        // A centred anchor keeps the device's point under the middle of the arrow at any rotation.
        // A null name gives an empty title.
        markerOptions.icon(iconOf(item)).title(item.name ?: "").anchor(0.5f, 0.5f)
    }

    override fun onClusterItemRendered(clusterItem: Device, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)
        marker.tag = clusterItem
    }

    // Runs for an item given again to the cluster manager (updateItem): the icon may have loaded
    // since, and the tag must be the fresh device.
    override fun onClusterItemUpdated(item: Device, marker: Marker) {
        super.onClusterItemUpdated(item, marker)
        marker.setIcon(iconOf(item))
        marker.tag = item
    }

    // Devices are drawn one by one unless many of them overlap.
    override fun shouldRenderAsCluster(cluster: Cluster<Device>): Boolean = cluster.size >= MIN_CLUSTER_SIZE

    /**
     * With no loaded icon, a new arrow bitmap is built on every render and update. A course that
     * is null or not a number, e.g. "N/A", draws the arrow unturned (0°).
     */
    private fun iconOf(device: Device): BitmapDescriptor = device.iconBitmapDescriptor
        ?: BitmapDescriptorFactory.fromBitmap(
            mapData.getBitmapFromVectorDrawable(
                mContext,
                R.drawable.marker_arrow,
                OthersHelpers.getDeviceArrowColor(device),
                device.course?.toFloatOrNull() ?: 0f
            )
        )

    companion object {
        // Up to four overlapping devices still show as separate markers.
        private const val MIN_CLUSTER_SIZE = 5
    }
}
