/*
 * Fetches the main map screen's geofences, devices, device edit data, latest device updates and
 * user points of interest from the remote API, and hands each result to the MainScreenRepository.
 * Each public fetch method enqueues one Retrofit call and reports back only through callbacks, so
 * results arrive later and the calls do not depend on one another. If the connection fails,
 * geofences and devices are loaded from the database instead, while the other calls report an
 * error message or do nothing. Latest-device updates carry sensors, services and tail as JSON
 * strings, and convertToDevices parses them into Device objects before passing the list on.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.Remote

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.Sensor
import android.aldevio.com.gpswoxclientv3.models.devices.Service
import android.aldevio.com.gpswoxclientv3.models.devices.TailItem
import android.aldevio.com.gpswoxclientv3.models.devices.devices_update.DeviceUpdated
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.smartgpsclient.ctracspv39.R
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.models.devices.UpdateDevicesResponse
import android.aldevio.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.aldevio.com.gpswoxclientv3.models.geofences.GeofencesGetResult
import android.aldevio.com.gpswoxclientv3.models.poi.userPois.UserPoisResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app is used only for string resources, and every result, error or fallback goes to
 * mainScreenRepository.
 */
class RemoteMapActivityData(val app: Application, val mainScreenRepository: MainScreenRepository) {

    /**
     * If the connection fails, the database is read and no error is shown; if the response is
     * successful but any step of body, items or geofences is null, an error message is set.
     */
    fun getGeofences() {
        NetworkingManager.invoke().getGeofences().enqueue(object: Callback<GeofencesGetResult> {
            override fun onFailure(call: Call<GeofencesGetResult>, t: Throwable) {
                mainScreenRepository.fetchGeofencesFromDatabase()
            }

            override fun onResponse(call: Call<GeofencesGetResult>, response: Response<GeofencesGetResult>) {
                if (response.isSuccessful) {
                    val geofencesItems = response.body()?.items?.geofences
                    if (geofencesItems != null) {
                        mainScreenRepository.setGeofencesResult(geofencesItems)
                    } else {
                        mainScreenRepository.setErrorMessage("Error while getting geofences (remote) was null")
                    }
                } else {
                    // NetworkingHelper.handleErrorBody reads the server's message from the body.
                    mainScreenRepository.setErrorMessage("Error: ${response.errorBody()?.let { NetworkingHelper.handleErrorBody(it) }}")
                }
            }
        })
    }

    /**
     * An empty list is still non-null, so a successful response with no devices reaches
     * setDevicesResult.
     */
    fun getDevices() {
        NetworkingManager.invoke().getDevices().enqueue(object: Callback<List<DevicesCallResult>> {
            override fun onFailure(call: Call<List<DevicesCallResult>>, t: Throwable) {
                mainScreenRepository.fetchDevicesFromDatabase()
            }

            override fun onResponse(call: Call<List<DevicesCallResult>>, response: Response<List<DevicesCallResult>>) {
                if (response.isSuccessful) {
                    val list = response.body()
                    if (list != null) {
                        mainScreenRepository.setDevicesResult(list)
                    } else {
                        mainScreenRepository.setErrorMessage("Error while getting devices (remote) was null")
                    }
                } else {
                    // If errorBody() is null, the let block is skipped and the message reads
                    // "Error: null".
                    mainScreenRepository.setErrorMessage("Error: ${response.errorBody()?.let { NetworkingHelper.handleErrorBody(it) }}")
                }
            }
        })
    }

    /**
     * There is no database fallback here, and a successful response with a null body is dropped
     * without any message.
     */
    fun fetchDevicesEditInfo(deviceId: Int) {
        NetworkingManager.invoke().editCreateDeviceData(deviceId).enqueue(object : Callback<EditDeviceResponse> {
            override fun onFailure(call: Call<EditDeviceResponse>, t: Throwable) {
                mainScreenRepository.setErrorMessage(t.localizedMessage)
            }

            override fun onResponse(call: Call<EditDeviceResponse>, response: Response<EditDeviceResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        mainScreenRepository.saveEditDeviceResult(body)
                    }
                } else {
                    if (response.errorBody() != null) {
                        // The non-null assertion depends on the check above, which calls
                        // errorBody() a second time.
                        mainScreenRepository.setErrorMessage(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        mainScreenRepository.setErrorMessage(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Failures and error responses produce no callback, and an empty items list skips conversion,
     * so the repository hears only about non-empty updates.
     */
    fun updateDevicesRequest() {
        NetworkingManager.invoke().getDevicesLatest().enqueue(object : Callback<UpdateDevicesResponse> {
            override fun onFailure(call: Call<UpdateDevicesResponse>, t: Throwable) {

            }

            override fun onResponse(call: Call<UpdateDevicesResponse>, response: Response<UpdateDevicesResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        if (it.items.isNotEmpty()) {
                            convertToDevices(it.items)
                        }
                    }
                } else {
                    response.errorBody()
                }
            }
        })
    }

    /**
     * Builds one Device per DeviceUpdated by copying fields one by one, converting some types and
     * parsing the JSON-string fields, then hands the whole list to onDevicesUpdated in a single
     * call.
     */
    fun convertToDevices(items: List<DeviceUpdated>) {
        val listOfDevices = mutableListOf<Device>()
        items.forEach { deviceUpdated ->
            val sensors = object : TypeToken<ArrayList<Sensor>>() {}.type
            val services = object : TypeToken<ArrayList<Service>>() {}.type
            val tail = object : TypeToken<ArrayList<TailItem>>() {}.type
            val device = Device()
            device.address = deviceUpdated.address
            device.altitude = deviceUpdated.altitude
            // The course is stored on Device as a String, and the timestamp is converted to Long
            // further down.
            device.course = deviceUpdated.course.toString()
            device.device_data = deviceUpdated.device_data
            device.distance_unit_hour = deviceUpdated.distance_unit_hour
            device.driver_data = deviceUpdated.driver_data
            device.engine_status = deviceUpdated.engine_status
            device.icon_color = deviceUpdated.icon_color
            device.icon_colors = deviceUpdated.icon_colors
            device.id = deviceUpdated.id
            device.lat = deviceUpdated.lat
            device.lng = deviceUpdated.lng
            device.name = deviceUpdated.name
            device.online = deviceUpdated.online
            device.power = deviceUpdated.power
            device.protocol = deviceUpdated.protocol
            // Null, empty and whitespace-only strings are skipped, and the field keeps whatever
            // Device() set. Malformed JSON makes Gson throw, and that exception is not caught in
            // this method.
            if (deviceUpdated.sensors != null && deviceUpdated.sensors != "" && !(deviceUpdated.sensors.isBlank())) {
                // Gson returns null for input like "null", and the check below keeps the previous
                // value in that case.
                val sensorsObj = Gson().fromJson<Any>(deviceUpdated.sensors, sensors) as ArrayList<Sensor>?
                if (sensorsObj != null) {
                    device.sensors = sensorsObj
                }
            }
            if (deviceUpdated.services != null && deviceUpdated.services != "" && !(deviceUpdated.services.isBlank())) {
                val servicesObj = Gson().fromJson<Any>(deviceUpdated.services, services) as ArrayList<Service>?
                if (servicesObj != null) {
                    device.services = servicesObj
                }
            }
            // The tail is parsed the same way as sensors and services.
            if (deviceUpdated.tail != null && deviceUpdated.tail != "" && !(deviceUpdated.tail.isBlank())) {
                val tailObj = Gson().fromJson<Any>(deviceUpdated.tail, tail) as ArrayList<TailItem>?
                if (tailObj != null) {
                    // For example, a tail of three points becomes four, and the last point is the
                    // device's own lat and lng converted to strings.
                    device.tail = tailObj
                    // The current position closes the tail
                    val tailItem = TailItem()
                    tailItem.lat = device.lat.toString()
                    tailItem.lng = device.lng.toString()
                    // When the tail string is missing or blank, no current-position point is
                    // added.
                    device.tail.add(tailItem)
                }
            }
            device.speed = deviceUpdated.speed
            device.stop_duration = deviceUpdated.stop_duration
            device.time = deviceUpdated.time
            device.timestamp = deviceUpdated.timestamp.toLong()
            device.unit_of_altitude = deviceUpdated.unit_of_altitude
            device.unit_of_capacity = deviceUpdated.unit_of_capacity
            device.unit_of_distance = deviceUpdated.unit_of_distance
            listOfDevices.add(device)
        }
        // An empty items list produces no onDevicesUpdated call.
        if (listOfDevices.size > 0) {
            mainScreenRepository.onDevicesUpdated(listOfDevices)
        }
    }

    /**
     * A failed connection falls back to the errorHappened string when the throwable has no
     * localized message.
     */
    fun fetchUserPois() {
        NetworkingManager.invoke().getUserPois().enqueue(object : Callback<UserPoisResponse> {
            override fun onFailure(call: Call<UserPoisResponse>, t: Throwable) {
                val string = t.localizedMessage ?: app.getString(R.string.errorHappened)
                mainScreenRepository.setErrorMessage(string)
            }

            override fun onResponse(call: Call<UserPoisResponse>, response: Response<UserPoisResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let { userPoisResponse ->
                        if (userPoisResponse.items.mapIcons.isNotEmpty()) {
                            // Only a non-empty mapIcons list is passed to prepareUserPoisList, so
                            // an empty result leaves the repository unchanged.
                            mainScreenRepository.prepareUserPoisList(userPoisResponse.items.mapIcons)
                        }
                    }
                } else {
                    // Same error handling as fetchDevicesEditInfo: the server's error body if
                    // there is one, otherwise the generic errorHappened string.
                    if (response.errorBody() != null) {
                        mainScreenRepository.setErrorMessage(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        mainScreenRepository.setErrorMessage(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

}
