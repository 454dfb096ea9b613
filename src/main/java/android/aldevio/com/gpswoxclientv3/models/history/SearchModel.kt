/*
 * Wraps a `Device` for a search dialog, titled by the device name, and throws NullPointerException
 * when the name is null.
 */
package android.aldevio.com.gpswoxclientv3.models.history

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import ir.mirrajabi.searchdialog.core.Searchable

class SearchModel(val device: Device) : Searchable{

    override fun getTitle(): String {

        if(device.name != null){
            return device.name!!
        } else{
            throw NullPointerException()
        }
    }
}
