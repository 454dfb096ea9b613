/*
 * Shows the device information layout and installs its toolbar as the action bar. It loads no data
 * itself.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.smartgpsclient.ctracspv39.R

class DeviceInformationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_information)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
    }
}
