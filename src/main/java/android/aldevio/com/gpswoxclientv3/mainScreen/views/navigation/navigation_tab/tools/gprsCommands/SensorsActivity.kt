/*
 * Screen that shows the activity_sensors layout for one device, which it receives in its launching
 * Intent.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.content.Context
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.Constant
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.smartgpsclient.ctracspv39.R

class SensorsActivity : AppCompatActivity() {

    /**
     * Read through Constant from the launching Intent on first access only.
     */
    val selectedDevice by lazy { Constant.getDevice(intent) }

    companion object {
        /**
         * Stores the device with Constant.putDevice, the call that selectedDevice reads back
         * through Constant.getDevice.
         */
        fun getIntentByDevice(context: Context, device: Device?) : Intent {
            val intent = Intent(context, SensorsActivity::class.java)
            Constant.putDevice(intent, device)
            return intent
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensors)
    }


}
