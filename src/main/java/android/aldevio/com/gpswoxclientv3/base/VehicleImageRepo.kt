package android.aldevio.com.gpswoxclientv3.base

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.widget.ImageView

import com.bumptech.glide.Glide

import net.alexandroid.shpref.ShPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.WeakHashMap

/**
 * Shows a device's own photo (get_device_image) in an image view.
 */
class VehicleImageRepo private constructor(private val api: NetworkingManager) {

    companion object {
        /**
         * Lets callers write VehicleImageRepo(api) while the constructor stays private; each call
         * makes a new repo with its own requestedFor map.
         */
        operator fun invoke(api: NetworkingManager): VehicleImageRepo = VehicleImageRepo(api)
    }

    // The device each view shows last, so a recycled row does not get a late answer for another
    // device.
    private val requestedFor = WeakHashMap<ImageView, Int>()

    fun setImage(imageView: ImageView, device: Device, isDefaultImageIncluded: Boolean = false) {
        // Written before the request, so a later setImage on the same view replaces the id and
        // this answer is dropped.
        requestedFor[imageView] = device.id
        api.getDeviceImageUrl(device.id).enqueue(object : Callback<VehicleImageUrlResponse> {
            override fun onResponse(call: Call<VehicleImageUrlResponse>, response: Response<VehicleImageUrlResponse>) {
                if (!response.isSuccessful) return
                // A missing body or url counts as no photo.
                val url = response.body()?.url ?: ""
                if (requestedFor[imageView] == device.id) show(imageView, device, url, isDefaultImageIncluded)
            }

            // A failed request leaves the view as it is.
            override fun onFailure(call: Call<VehicleImageUrlResponse>, t: Throwable) {
            }
        })
    }

    private fun show(imageView: ImageView, device: Device, url: String, isDefaultImageIncluded: Boolean) {
        val target = if (url.isNotEmpty()) url else if (isDefaultImageIncluded) defaultIconUrl(device) else null
        // Without a photo and without the default icon, the view keeps what the caller put there.
        if (target == null) return
        Glide.with(imageView.context.applicationContext)
            .load(target)
            .into(imageView)
    }

    // The device icon from the server root: the base URL without "/api/" plus the icon path.
    private fun defaultIconUrl(device: Device): String? {
        val path = device.device_data?.icon?.path ?: return null
        // Example: a base URL ending in "/api/" loses that segment, and the trim calls then join
        // root and icon path with exactly one slash.
        val root = ShPref.getString("base_app_url", "").replace("/api/", "/").replace("/api", "")
        return root.trimEnd('/') + "/" + path.trimStart('/')
    }
}
