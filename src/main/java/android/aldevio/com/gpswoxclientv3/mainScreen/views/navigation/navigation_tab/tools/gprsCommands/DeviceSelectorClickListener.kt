/*
 * Opens a "Select Device" list built from titles. Picking entry i shows devicesGprs[i].value in
 * tvDevicesCount and loads that device's commands through the activity's view model.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.DevicesGpr
import android.view.View
import android.widget.TextView
import com.smartgpsclient.ctracspv39.R
import org.jetbrains.anko.selector

internal class DeviceSelectorClickListener(
    val activity: GprsCommandsActivity,
    val titles: List<String>,
    val devicesGprs: List<DevicesGpr>
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.selector("Select Device", titles) { dialogInterface, i ->
            val deviceGpr = devicesGprs[i]
            activity.findViewById<TextView>(R.id.tvDevicesCount).text = deviceGpr.value
            activity.viewModel.getSelectedDeviceCommands(deviceGpr.id)
        }
    }
}
