/*
 * Serves as a function passed to Anko's doAsync with LocalMapActivityData as the receiver,
 * assigning a marker descriptor to every device. Devices typed "icon" or "rotating" start a Glide
 * load whose callback later sets the descriptor from the fetched image. Every device then
 * synchronously gets a tinted arrow rotated to its course, and the list is published on the UI
 * thread. Glide callbacks that arrive after publishing overwrite the arrow on the same device
 * objects without publishing again.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.Local

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.smartgpsclient.ctracspv39.R
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class MarkersBitmapsLoader(
    private val owner: LocalMapActivityData,
    private val listOfDevices: List<Device>,
    private val defaultUrl: String
) :
    Function1<AnkoAsyncContext<LocalMapActivityData>, Unit> {
    override fun invoke(it: AnkoAsyncContext<LocalMapActivityData>) {
        listOfDevices.forEach { device ->
            when (device.device_data?.icon_type) {
                "icon" -> {
                    // Requests the icon at a fixed 94x94 and uses it unrotated.
                    Glide.with(owner.mContext)
                        .asBitmap()
                        .load("${defaultUrl}${device.device_data?.icon?.path}")
                        .into(object : CustomTarget<Bitmap?>(94, 94) {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {
                                device.iconBitmapDescriptor =
                                    BitmapDescriptorFactory.fromBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                }
                "rotating" -> {
                    // Each side is at least 64 pixels; a stored 40x80 icon is requested at 64x80,
                    // and a missing size gives 64x64.
                    var mWidth = device.device_data?.icon?.width ?: 64
                    if (mWidth < 64)
                        mWidth = 64
                    var mHeight = device.device_data?.icon?.height ?: 64
                    if (mHeight < 64)
                        mHeight = 64
                    Glide.with(owner.mContext)
                        .asBitmap()
                        .load("${defaultUrl}${device.device_data?.icon?.path}")
                        .into(object :
                            CustomTarget<Bitmap?>(mWidth, mHeight) {
                            override fun onLoadCleared(placeholder: Drawable?) {}
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {
                                val angle = device.course?.toFloat() ?: 0f
                                val matrix = Matrix()
                                // Rotates by the device's course about the bitmap centre, with
                                // null course meaning 0 degrees, and createBitmap enlarges the
                                // output to fit the rotated image.
                                matrix.postRotate(
                                    angle,
                                    (resource.width / 2).toFloat(),
                                    (resource.height / 2).toFloat()
                                )
                                device.iconBitmapDescriptor =
                                    BitmapDescriptorFactory.fromBitmap(
                                        Bitmap.createBitmap(
                                            resource,
                                            0,
                                            0,
                                            resource.width,
                                            resource.height,
                                            matrix,
                                            true
                                        )
                                    )
                            }
                        })
                }
            }
            // Runs for every device regardless of icon_type, so each device holds an arrow
            // descriptor when the list is published.
            val angle = device.course?.toFloat() ?: 0f
            val arrowColor: Int = OthersHelpers.getDeviceArrowColor(device)
            device.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                owner.getBitmapFromVectorDrawable(
                    owner.mContext,
                    R.drawable.marker_arrow,
                    arrowColor,
                    angle
                )
            )
        }

        // Publishes on the UI thread because the repository's LiveData is set there, before any
        // pending Glide callbacks have replaced the arrows.
        it.uiThread { owner.mainScreenRepo.setDevicesMarkersList(listOfDevices) }

    }
}
