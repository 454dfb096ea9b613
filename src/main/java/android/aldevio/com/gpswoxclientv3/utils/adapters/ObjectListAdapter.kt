/*
 * Fills one row per Device with its name, stop duration, time, address, status colour and icon,
 * using the item_object layout. The icon URL is built from a stored base URL and loaded with
 * Glide. The vehicle image repository then sets the same image view. The address is first set from
 * the device and then handed to LocationUtility together with the coordinates.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.base.VehicleImageRepo
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.hovrcarpool.hovrandroid.base.BaseRecyclerAdapter
import com.smartgpsclient.ctracspv39.R
import com.taltator.flitrack.vts.extra.LocationUtility
import net.alexandroid.shpref.ShPref

class ObjectListAdapter : BaseRecyclerAdapter<Device>() {


    //region ::   Variables
    private val vehicleImageRepo = VehicleImageRepo(NetworkingManager())
    //endregion


    override fun getContentLayoutResId(): Int = R.layout.item_object

    override fun populateItem(itemView: View, item: Device, position: Int) {
        // A missing stop duration is shown as "0s".
        val stopDuration = item.stop_duration ?: "0s"
        itemView.findViewById<AppCompatTextView>(R.id.tvObjectName).text = item.name
        itemView.findViewById<AppCompatTextView>(R.id.tvStopDuration).text = stopDuration
        itemView.findViewById<AppCompatTextView>(R.id.tvDateTime).text = item.time
        itemView.findViewById<AppCompatTextView>(R.id.tvAddress).text = item.address
        itemView.findViewById<View>(R.id.viewStatusColor)
            .setBackgroundColor(OthersHelpers.getDeviceStatusColor(context, item))

        // For example, a stored value of host/api/ becomes host, then host/ plus the icon path. If
        // the preference is missing, the string starts with "null". If the icon path is missing,
        // it ends with "null".
        val url = ShPref.getString("base_app_url")
            ?.replace("/api/", "", false).plus("/").plus(item.device_data?.icon?.path)
        // Writes the built URL back onto the Device, which changes the list item itself.
        item.imageURL =url
        // The image is loaded untransformed and sized to 28 by 28 pixels. If loading fails, it
        // falls back to the location pin drawable.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .dontTransform()
            .override(28, 28)
            .error(R.drawable.ic_location_pin)
            .into(itemView.findViewById<AppCompatImageView>(R.id.imgObject))

        vehicleImageRepo.setImage(itemView.findViewById<AppCompatImageView>(R.id.imgObject),item, isDefaultImageIncluded = true)
        try {
            // Passes the coordinates and the current address text into LocationUtility. If that
            // call throws, the device's stored address is written back into the same view.
            LocationUtility.setLocationBaseOnLatLng(context,item.lat,item.lng,item.address.toString(),itemView.findViewById<AppCompatTextView>(R.id.tvAddress))
        }catch (ex: Exception){
            itemView.findViewById<AppCompatTextView>(R.id.tvAddress).text = item.address
        }

    }





}
