/*
 * Holds shared intent-extra keys, status tag names and message texts, plus two helpers that pass a
 * Device between screens as JSON under OBJECT_DATA; getDevice can only restore what putDevice
 * wrote to the same intent.
 */
package android.aldevio.com.gpswoxclientv3.utils

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import com.google.gson.Gson

class Constant {

    companion object 
    {
        const val FOR_ACTIVITY_RESULT = "forActivityResult"
        const val OBJECT_DATA = "objectData"
        const val OBJECT_NAME = "objectName"
        const val OBJECT_ID = "objectId"
        const val OBJECT_PROTOCOL = "protocol"
        const val LAT = "latitude"
        const val LNG = "longitude"
        const val IMAGE_URL = "imageUrl"

        const val MARKER_ANIMATION_DURATION: Long = 2000

        fun getDevice(intent: Intent?): Device 
        {
            // Reads the string stored under OBJECT_DATA and parses it back into a Device with a
            // fresh Gson instance.
            return Gson().fromJson(intent?.getStringExtra(OBJECT_DATA), Device::class.java)
        }

        fun putDevice(intent: Intent, device: Device?) 
        {
            // Gson serialises a null device as the JSON text null, so the extra is still written.
            intent.putExtra(OBJECT_DATA, Gson().toJson(device))
        }
   
        const val TAG_MOTION = "motion"
        const val MOTION_ON = "Atenção Veiculo movimentando"
        const val MOTION_OFF = "Atenção Veiculo parado."
        const val TAG_IGNITION = "ignition"
        const val IGNITION_ON = "Ignição Ligada"
        const val IGNITION_OFF = "Ignição Desligada"

          // FOR EVENTS
        const val TAG_POWER_CUT = "alarm"
        const val VALUE_POWER_CUT = "powerCut"
        const val POWER_CUT = "Bateria violada"
        const val ENGINE_OFF = "engineStop"
        const val ENGINE_ON = "engineResume"
        
    }

}
