/*
 * Shows Device rows in a RecyclerView and lets ListAdapter with DIFF_CALLBACK decide which rows to
 * rebind when a new list is submitted. Each bind fills name, time and speed, loads the vehicle
 * image through one shared VehicleImageRepo and colours a status strip by the device's online
 * value. It also wires three callbacks: row tap, more button and the select toggle. The toggle
 * flips device_data.active on the listed Device itself before calling the caller's listener.
 */
package android.aldevio.com.gpswoxclientv3.utils

import android.aldevio.com.gpswoxclientv3.base.VehicleImageRepo
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.item_device.view.*

class DevicesAdapter(
    private val clickListener: (Device) -> Unit,
    private val moreClickListener: (Device) -> Unit,
    private val checkClickListener: (Device) -> Unit
) : ListAdapter<Device, DevicesAdapter.ViewHolder>(DIFF_CALLBACK)
{

    // One repository, built once per adapter with its own NetworkingManager, serves the image of
    // every row that binds.
    private val vehicleImageRepo = VehicleImageRepo(NetworkingManager())


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder 
    {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) 
    {
        val item = getItem(position)
        // Listeners are set again on every bind, so a recycled row always reports the Device it
        // currently shows.
        holder.bind(item, clickListener, moreClickListener, checkClickListener)
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) 
    {
        fun bind(
            device: Device, 
            clickListener: (Device) -> Unit, 
            moreClickListener: (Device) -> Unit, 
            checkClickListener: (Device) -> Unit)
            {

            with (itemView)
            {
                tvDeviceName.text = device.name
                tvCreationDate.text = device.time
                tvDeviceSpeed.visibility = View.VISIBLE
                tvStopDuration.setGone()

                // Speed and unit are joined with a space, so speed 40 with unit_of_distance km
                // gives "40 km".
                val speed = "${device.speed} ${device.unit_of_distance}"
                tvDeviceSpeed.text = speed

                vehicleImageRepo.setImage(ivDeviceImage, device)

                // Row views are recycled, so the speed and stop duration are reset above and each
                // branch sets the engine icon and colour; any status value outside these four
                // leaves the previous row's engine icon and colour in place.
                when (device.online)
                {
                    "online"  ->
                    {
                        // Because of that space the string is never empty, so every online row
                        // shows the engine icon.
                        if(speed.isNotEmpty())
                            ivEngineStatus.setVisible()
                        tvStopDuration.setGone()
                        llStatusColor.setBackgroundColor(ContextCompat.getColor(context, R.color.material_green500))
                    }
                    "ack"     ->
                    {
                        ivEngineStatus.setGone()
                        if(device.stop_duration?.isNotEmpty() == true)
                        {
                            tvStopDuration.setVisible()
                            // The stop duration is written into the speed view, replacing the
                            // speed; tvStopDuration is only made visible, not filled.
                            tvDeviceSpeed.text = device.stop_duration.toString()
                        }
                        llStatusColor.setBackgroundColor(ContextCompat.getColor(context, R.color.material_yellow500))
                    }
                    "engine"  ->
                    {
                        ivEngineStatus.setGone()
                        llStatusColor.setBackgroundColor(ContextCompat.getColor(context, R.color.material_yellow500))
                    }
                    "offline" ->
                    {
                        ivEngineStatus.setGone()
                        // Offline rows hide the speed entirely; the reset at the top of bind shows
                        // it again for the next device bound here.
                        tvDeviceSpeed.visibility = View.GONE
                        llStatusColor.setBackgroundColor(ContextCompat.getColor(context, R.color.material_red500))
                    }
                }

                // Set both ways, so a recycled row does not keep the check of an earlier device.
                rbDeviceSelect.isChecked = device.device_data?.active == 1

                ivDeviceMore.setOnClickListener { moreClickListener(device) }

                rbDeviceSelect.setOnClickListener {

                    // Flips the flag on the list's own Device object; with a null device_data both
                    // writes do nothing and the button ends up unchecked below.
                    if (device.device_data?.active == 1)
                        device.device_data?.active = 0
                    else
                        device.device_data?.active = 1

                    // Nothing rebinds the row after this in-place change, so the check is updated
                    // here directly.
                    rbDeviceSelect.isChecked = device.device_data?.active == 1

                    // Called after the flip, so the caller sees the new active value.
                    checkClickListener(device)
                }

                itemView.setOnClickListener { clickListener(device) }

            }
        }
    }

    companion object 
    {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Device>()
        {
            override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean 
            {
                // Rows are matched by id, so a renamed device keeps its row and is only rebound.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean 
            {
                // Only these six fields count; a change limited to others such as stop_duration,
                // unit_of_distance or device_data leaves the row showing its old values.
                return oldItem.name == newItem.name &&
                        oldItem.online == newItem.online &&
                        oldItem.icon_color == newItem.icon_color &&
                        oldItem.engine_status == newItem.engine_status &&
                        oldItem.speed == newItem.speed &&
                        oldItem.time == newItem.time
            }
        }
    }
}
