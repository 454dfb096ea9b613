/*
 * Groups Device items under a title and id; items defaults empty.
 */
package android.aldevio.com.gpswoxclientv3.models.devices

import java.util.ArrayList

class DevicesCallResult {
    var title: String = ""
    var id: Int = 0
    var items: List<Device> = ArrayList()
}
