/*
 * Loads a device's alerts, creates custom alerts and circular geofence alerts, and deletes alerts
 * together with their geofences, publishing each outcome as a loading, success or failure Result
 * through SingleLiveEvent fields. Callers set the device fields (id, protocol, position, radius,
 * geofence type) first, because the request methods read them. Asynchronous requests go through
 * enqueue callbacks. Blocking execute() lookups run inside withContext(Dispatchers.Default) so
 * that their ids are ready before the dependent request is sent. Custom alerts for ignition,
 * motion and power cut first resolve server-side custom event ids; geofence alerts first create
 * the geofence.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.alerts

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.base.toJSON
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.alerts.Alert
import android.aldevio.com.gpswoxclientv3.models.alerts.GetAlertsResponse
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.aldevio.com.gpswoxclientv3.widget.SingleLiveEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlertsViewModel : ViewModel() {

    /**
     * Zero means no device is chosen, and getAlerts then does nothing. The same id feeds the
     * custom event lookup, the geofence alert's device list and its name.
     */
    var mDeviceId = 0
    val selectedDeviceEvent = SingleLiveEvent<Device>()
    /**
     * Observers see loading first, then either the alert list or a failure carrying the HTTP
     * reason phrase or a fixed message.
     */
    val mAlerts = SingleLiveEvent<Result<List<Alert>>>()
    /**
     * A failure caused by the network or the server carries the CustomEventType ordinal. A failure
     * of the event-id lookup carries none.
     */
    val mAddCustomAlertResponse = SingleLiveEvent<Result<Any?>>()
    /**
     * Shared by destroyAlert and destroyGeofenceAndAlert, so observers cannot tell which of the
     * two produced a result.
     */
    val mDeleteAlertResponse = SingleLiveEvent<Result<SuccessResponse>>()
    val mAddAlertGeofenceResponse = SingleLiveEvent<Result<Any?>>()

    var mDeviceName: String = ""
    /**
     * Sent with every custom event that getEvent has to create.
     */
    var mDeviceProtocol: String = ""
    /**
     * Becomes the centre of the geofence through toJSON() in addGeofence.
     */
    var mPosition: LatLng = LatLng(0.0, 0.0)
    var mImageUrl: String = ""
    /**
     * Sent as text, so the default 200.0 is sent as "200.0".
     */
    var mRadius: Double = 200.0
    /**
     * Passed unchanged as the alert type of the geofence alert.
     */
    var mGeofenceType: String = ""

    /**
     * The getAlerts request takes no device id here; mDeviceId only decides whether a request is
     * made at all.
     */
    fun getAlerts() {
        if (mDeviceId == 0) return
        viewModelScope.launch {
            mAlerts.value = Result.loading()
            NetworkingManager().getAlerts().enqueue(object : Callback<GetAlertsResponse> {
                override fun onFailure(call: Call<GetAlertsResponse>, t: Throwable) {
                    mAlerts.value =
                        Result.failure(Throwable("Something went wrong try again"))
                }

                override fun onResponse(
                    call: Call<GetAlertsResponse>,
                    response: Response<GetAlertsResponse>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with a null body sets nothing, so observers are
                        // left on the loading state.
                        response.body()?.let {
                            mAlerts.value = Result.success(it.items.alerts)
                        }

                    } else {
                        mAlerts.value = Result.failure(Throwable(response.message()))
                    }
                }
            })

        }
    }


    /**
     * speed, offlineDuration, distance and period are forwarded unchanged whatever the type, so
     * callers pass only the ones that apply. For ignition, motion and power cut the event ids are
     * resolved before loading is emitted. A failed lookup therefore emits a failure with no
     * loading before it.
     */
    fun addAlert(
        eventType: CustomEventType,
        deviceIdList: List<Int>,
        speed: Int? = null,
        offlineDuration: Int? = null,
        distance: Int? = null,
        period: Int? = null
    ) {
        viewModelScope.launch {
            // Stays null for the other event types, and the alert request is then sent without
            // event ids.
            var eventIds: List<Int>? = null
            when (eventType) {
                CustomEventType.IGNITION, CustomEventType.MOTION, CustomEventType.POWER_CUT -> {
                    // getEvent makes blocking execute() calls, so it runs on Dispatchers.Default;
                    // withContext then resumes on the main thread, where setting LiveData value is
                    // allowed. A call that throws (no network) counts as a failed lookup.
                    eventIds = withContext(Dispatchers.Default) { runCatching { getEvent(eventType) }.getOrDefault(listOf(-1, -1)) }.toList()

                    // -1 is the sentinel getEvent uses for a failed lookup or creation. Ignition
                    // and motion turn any 0 id into (-1, -1) before they return.
                    if (eventIds.contains(-1)) {
                        mAddCustomAlertResponse.value =
                            Result.failure(Throwable("Try again"))
                        return@launch
                    }

                    // A power cut alert only uses the single event id, not the placeholder pair entry
                    if (eventType == CustomEventType.POWER_CUT) eventIds = eventIds.dropLast(1)
                }
                else -> {}
            }

            var commandType: String? = null
            // Only DISTANCE sends a command, "engineStop"; every other type sends a null command.
            when (eventType) {
                CustomEventType.DISTANCE -> commandType = "engineStop"
                else -> {}
            }


            mAddCustomAlertResponse.value = Result.loading()
            NetworkingManager()
                .addCustomAlert(
                    eventType.getAlertsName(),
                    deviceIdList,
                    eventType.getTypeName(),
                    speed,
                    eventIds,
                    1,
                    1,
                    offlineDuration,
                    commandType,
                    period,
                    distance
                )
                .enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        // The ordinal tells observers which type failed, for example 5 for
                        // DISTANCE or 0 for IGNITION.
                        mAddCustomAlertResponse.value =
                            Result.failure(
                                Throwable("Something went wrong try again"),
                                eventType.ordinal
                            )
                    }

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        if (response.isSuccessful) {
                            mAddCustomAlertResponse.value = Result.success(null)
                        } else {
                            mAddCustomAlertResponse.value =
                                Result.failure(
                                    Throwable("Something went wrong try again"),
                                    eventType.ordinal
                                )
                        }
                    }
                })
        }
    }

    /**
     * Deletes one alert only. destroyGeofenceAndAlert also removes the alert's geofence.
     */
    fun destroyAlert(alertId: Int) {
        viewModelScope.launch {
            mDeleteAlertResponse.value = Result.loading()
            NetworkingManager().deleteAlert(alertId)
                .enqueue(object : Callback<SuccessResponse> {
                    override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                        mDeleteAlertResponse.value =
                            Result.failure(Throwable("Something went wrong try again"))
                    }

                    override fun onResponse(
                        call: Call<SuccessResponse>,
                        response: Response<SuccessResponse>
                    ) {
                        if (response.isSuccessful) {
                            // A successful delete with an empty body still reports success, using
                            // a default SuccessResponse.
                            mDeleteAlertResponse.value = Result.success(response.body() ?: SuccessResponse())
                        } else {
                            mDeleteAlertResponse.value =
                                Result.failure(Throwable(response.message()))
                        }
                    }
                })

        }
    }

    // Finds or creates the custom events for the type; returns (-1, -1) when that fails
    private fun getEvent(eventType: CustomEventType): List<Int> {
        // A blocking call, so callers must run it off the main thread, as addAlert does. The
        // lookup covers only the current mDeviceId.
        val response =
            NetworkingManager().getCustomeEventByDevice(listOf(mDeviceId)).execute()
        // A failed HTTP status or a null body skips the when and ends at the final (-1, -1).
        if (response.isSuccessful) {

            val eventResponse = response.body()

            eventResponse?.let { it ->

                when (eventType) {

                    CustomEventType.IGNITION -> {

                        // Events are matched by their exact value text. If several match, the
                        // first one wins. The inner it shadows the response it.
                        val ignitionOnEvent = it.customEvent.items.firstOrNull {
                            it.value == "Ignição Ligada"
                        }

                        val ignitionOnId = if (ignitionOnEvent != null) {
                            ignitionOnEvent.id
                        } else {
                            // Creates the missing event. addCustomEvent returns 0 on failure,
                            // which the check below turns into (-1, -1).
                            addCustomEvent("Ignição Ligada", "ignition", true.toString())
                        }

                        val ignitionOffEvent = it.customEvent.items.firstOrNull {
                            it.value == "Ignição Desligada"
                        }
                        val ignitionOffId = if (ignitionOffEvent != null) {
                            ignitionOffEvent.id
                        } else {
                            addCustomEvent("Ignição Desligada", "ignition", false.toString())
                        }

                        // For example, on found with id 12 and off creation failing gives (12, 0),
                        // which becomes (-1, -1). Either half failing fails the whole pair.
                        if (ignitionOnId == 0 || ignitionOffId == 0) return listOf(-1, -1)
                        return listOf(ignitionOnId, ignitionOffId)
                    }

                    // Same find-or-create pattern as ignition, with a true/false value pair under
                    // the "motion" tag.
                    CustomEventType.MOTION -> {
                        val motionOnEvent = it.customEvent.items.firstOrNull {
                            it.value == "Atenção Veiculo movimentando"
                        }

                        val motionOnId = if (motionOnEvent != null) {
                            motionOnEvent.id
                        } else {
                            addCustomEvent("Atenção Veiculo movimentando", "motion", true.toString())
                        }

                        val motionOffEvent = it.customEvent.items.firstOrNull {
                            it.value == "Atenção Veiculo parado."
                        }
                        val motionOffId = if (motionOffEvent != null) {
                            motionOffEvent.id
                        } else {
                            addCustomEvent("Atenção Veiculo parado.", "motion", false.toString())
                        }

                        if (motionOnId == 0 || motionOffId == 0) return listOf(-1, -1)
                        return listOf(motionOnId, motionOffId)

                    }
                    CustomEventType.POWER_CUT -> {
                        // The lookup matches on the value "powerCut", which is also the value
                        // given to a newly created event, so the next lookup finds it.
                        val powerOffId: Int =
                            it.customEvent.items.firstOrNull { it.value == "powerCut" }?.id
                                ?: addCustomEvent("Bateria violada", "alarm", "powerCut")
                        // The 0 keeps the two-element shape of the other types; addAlert drops it.
                        return listOf(powerOffId, 0)
                    }
                    else -> {}
                }
            }

        }
        // Reached on a failed status, a null body, or any event type other than the three handled
        // above.
        return listOf(-1, -1)
    }

    /**
     * Blocking. Returns the new event id, or 0 when the status fails or the body or item is null.
     */
    private fun addCustomEvent(message: String, tag: String, value: String): Int {
        val response =
            NetworkingManager().addCustomEvent(mDeviceProtocol, message, tag, 1, value, 0).execute()
        if (response.isSuccessful) return response.body()?.item?.id ?: 0
        return 0
    }

    /**
     * The geofence is created, and only then the alert that watches it. Loading is emitted before
     * the blocking creation, so a creation failure follows a loading state.
     */
    fun addGeofenceAndAlert(geofenceName: String) {
        viewModelScope.launch {
            // The name is the fixed prefix followed by the device id, for example device 42 gives
            // "Alerta cerca virtual42".
            val geofenceAlertName = getGeofenceAlertName(mDeviceId)
            val deviceIdList = listOf(mDeviceId)
            mAddAlertGeofenceResponse.value = Result.loading()
            // The geofence is made first; the alert watches the id the server gives it.
            val geofenceId = withContext(Dispatchers.Default) { runCatching { addGeofence(geofenceName).body()?.id }.getOrNull() ?: 0 }
            // Zero covers a thrown exception, a failed status, a null body and a null id. No alert
            // is requested in any of these cases.
            if (geofenceId == 0) {
                mAddAlertGeofenceResponse.value = Result.failure(Throwable("Something went wrong try again"))
                return@launch
            }
            val geofenceIdList = listOf(geofenceId)
            NetworkingManager().addGefenceAlert(
                geofenceAlertName,
                mGeofenceType,
                deviceIdList,
                geofenceIdList,
                0,
                0,
                1,
                1,
                0,
                "alarmArm"
            ).enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    mAddAlertGeofenceResponse.value =
                        Result.failure(Throwable("Something went wrong try again"))
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.isSuccessful) {
                        mAddAlertGeofenceResponse.value = Result.success(null)
                    } else {
                        mAddAlertGeofenceResponse.value =
                            Result.failure(Throwable(response.message()))
                    }
                }
            })
        }
    }


    /**
     * Blocking. The geofence is always a circle around mPosition with mRadius, drawn in the fixed
     * colour.
     */
    private fun addGeofence(geofenceName: String): Response<SuccessResponse> {
        return NetworkingManager()
            .addGeofence(
                geofenceName, GEOFENCE_TYPE_CIRCLE, mPosition.toJSON(),
                mRadius.toString(),
                "#363e3e"
            )
            .execute()
    }

    /**
     * The alert is deleted first and its geofence after it. If the geofence delete fails, a
     * failure is reported even though the alert is already gone.
     */
    fun destroyGeofenceAndAlert(alertId: Int, geofenceId: Int) {
        viewModelScope.launch {
            mDeleteAlertResponse.value = Result.loading()
            NetworkingManager().deleteAlert(alertId).enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    mDeleteAlertResponse.value =
                        Result.failure(Throwable("Something went wrong try again"))
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    if (response.isSuccessful) {
                        // The alert is gone, so its geofence goes next.
                        viewModelScope.launch {
                            val geofenceDeleted = withContext(Dispatchers.Default) { runCatching { deleteGeofence(geofenceId).isSuccessful }.getOrDefault(false) }
                            mDeleteAlertResponse.value = if (geofenceDeleted) Result.success(response.body() ?: SuccessResponse())
                                else Result.failure(Throwable("Something went wrong try again"))
                        }
                    } else {
                        mDeleteAlertResponse.value =
                            Result.failure(Throwable(response.message()))
                    }
                }
            })
        }
    }

    /**
     * Blocking, so callers call it only inside withContext(Dispatchers.Default).
     */
    private fun deleteGeofence(geofenceId: Int): Response<SuccessResponse> =
        NetworkingManager().deleteGeofence(geofenceId).execute()

    /**
     * Sends the same alert request as addGeofenceAndAlert, but for an existing geofence id and
     * with no creation step.
     */
    private fun addGeofenceAlert(geofenceId: Int) {
        viewModelScope.launch {
            val geofenceAlertName = getGeofenceAlertName(mDeviceId)
            val deviceIdList = listOf(mDeviceId)
            val geofenceIdList = listOf(geofenceId)
            mAddAlertGeofenceResponse.value = Result.loading()
            NetworkingManager().addGefenceAlert(
                geofenceAlertName,
                mGeofenceType,
                deviceIdList,
                geofenceIdList,
                0,
                0,
                1,
                1,
                0,
                "alarmArm"
            ).enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    mAddAlertGeofenceResponse.value =
                        Result.failure(Throwable("Something went wrong try again"))
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.isSuccessful) {
                        mAddAlertGeofenceResponse.value = Result.success(null)
                    } else {
                        mAddAlertGeofenceResponse.value =
                            Result.failure(Throwable(response.message()))
                    }
                }
            })
        }
    }

    companion object {
        /**
         * The same text as the prefix built in getGeofenceAlertName.
         */
        const val ALERT_GEOFENCE_NAME = "Alerta cerca virtual"
        const val GEOFENCE_TYPE_CIRCLE = "circle"

        fun getGeofenceAlertName(deviceId: Int) = "Alerta cerca virtual$deviceId"
    }

    /**
     * Supplies the alert name and the type string that addAlert sends for each event type.
     */
    interface EventTypeProperty {
        fun getAlertsName(): String
        fun getTypeName(): String
    }

    /**
     * The ordinal of each constant is sent with addAlert failures, so reordering the constants
     * changes the values observers receive. Only IGNITION, MOTION and POWER_CUT resolve custom
     * event ids first, and all three report the type "custom".
     */
    enum class CustomEventType : EventTypeProperty {
        IGNITION {
            override fun getAlertsName(): String = "Ignition"
            override fun getTypeName(): String = "custom"
        },
        MOTION {
            override fun getAlertsName(): String = "Motion"
            override fun getTypeName(): String = "custom"
        },
        OVER_SPEED {
            override fun getAlertsName(): String = "Overspeed"
            override fun getTypeName(): String = "overspeed"
        },
        POWER_CUT {
            override fun getAlertsName(): String = "Battery Violated"
            override fun getTypeName(): String = "custom"
        },
        OFFLINE_DURATION {
            override fun getAlertsName(): String = "Offline Duration"
            override fun getTypeName(): String = "offline_duration"
        },
        DISTANCE {
            override fun getAlertsName(): String = "Distance"
            override fun getTypeName(): String = "distance"
        }

    }
}
