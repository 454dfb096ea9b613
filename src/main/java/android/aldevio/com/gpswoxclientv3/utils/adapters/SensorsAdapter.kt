/*
 * Lists a device's sensors, showing each one's name, its value and an icon chosen from the sensor
 * type. Items go through ListAdapter, so the caller submits whole lists and the diff decides which
 * rows rebind. Sensors are matched by id and count as changed only when their value differs. Each
 * bind looks its views up by id and fills them from the one Sensor.
 */
package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.aldevio.com.gpswoxclientv3.models.devices.Sensor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

class SensorsAdapter : ListAdapter<Sensor, SensorsAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Sensor>() {
            override fun areItemsTheSame(oldItem: Sensor, newItem: Sensor): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Sensor, newItem: Sensor): Boolean {
                // A sensor whose name or type changes while its value stays equal is not rebound,
                // so its row keeps the old text and icon.
                return oldItem.value == newItem.value
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sensor, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(sensor: Sensor) {
            itemView.findViewById<TextView>(R.id.tvSensorName).text = sensor.name
            // The value is shown exactly as received, with no unit or formatting added here.
            itemView.findViewById<TextView>(R.id.tvSensorValue).text = sensor.value

            val sensorImageView = itemView.findViewById<ImageView>(R.id.ivSensorImage)
            // Seven exact, case-sensitive type strings have their own icon. Any other type, for
            // example "fuel" or "Acc", falls to the generic sensor icon, so every row gets some
            // image.
            when (sensor.type) {
                "acc" -> {
                    sensorImageView.setImageResource(R.drawable.ic_ignition)
                }
                "gsm" -> {
                    sensorImageView.setImageResource(R.drawable.ic_mobile_signal)
                }
                "door" -> {
                    sensorImageView.setImageResource(R.drawable.ic_car_doors)
                }
                "battery" -> {
                    sensorImageView.setImageResource(R.drawable.ic_battery)
                }
                "speed" -> {
                    sensorImageView.setImageResource(R.drawable.ic_speedometer)
                }
                "ignition" -> {
                    sensorImageView.setImageResource(R.drawable.ic_key)
                }
                "satellites" -> {
                    sensorImageView.setImageResource(R.drawable.ic_satellite)
                }
                else -> {
                    sensorImageView.setImageResource(R.drawable.ic_sensor)
                }
            }
        }
    }
}
