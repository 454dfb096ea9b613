/*
 * Holds the LiveData that the main-screen fragments share: the map type, drawer and
 * bottom-navigation state, the selected event, geofences, device groups, devices, the device being
 * edited and POIs. Most members are plain pairs of a setter and an observer over one
 * MutableLiveData. The fetch, update and marker-preparation calls only delegate to
 * MainScreenRepository, which is given this instance when it is built. startDevicesUpdater calls
 * the repository's device update on a Timer, first after 10 s and then every 5 s, until
 * cancelDevicesUpdater stops it. Password changes and device updates go straight to
 * NetworkingManager through Retrofit, and each reports a single Result through its own
 * SingleLiveEvent.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels

import android.app.Application
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository
import android.aldevio.com.gpswoxclientv3.models.SelectableTypeImage
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.aldevio.com.gpswoxclientv3.widget.SingleLiveEvent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.Timer
import java.util.TimerTask

import net.alexandroid.shpref.ShPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainFragmentsSharedViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until startDevicesUpdater first runs. cancelDevicesUpdater does not clear it, so after
     * a cancel it still points at the stopped Timer.
     */
    private var timerTaskUpdateDevices: Timer? = null
    var deviceActive = MutableLiveData<Device>()
    var deviceByLockedStatus = HashMap<Int, Boolean>()

    /**
     * Kotlin runs property initialisers and init blocks in the order they are declared. This
     * property must therefore stay above the init block, which reads mapType from it.
     */
    private val mMainScreenRepository =
            MainScreenRepository(application, this@MainFragmentsSharedViewModel)

    private val mapType = MutableLiveData<Int>()
    private val disableDrawers = MutableLiveData<Boolean>()
    private val showBottomNavigation = MutableLiveData<Boolean>()
    private val navigationButtonId = MutableLiveData<Int>()
    private val selectedEvent = MutableLiveData<Event>()
    private val geofencesItems = MutableLiveData<List<Geofence>>()
    private val devicesItems = MutableLiveData<List<DevicesCallResult>>()
    private val selectedGroup = MutableLiveData<DevicesCallResult>()
    private val devicesItemsForEditAdd = MutableLiveData<DevicesCallResult>()
    private val errorMessage = MutableLiveData<String>()
    private val shouldNavigateToDevices = MutableLiveData<Boolean>()
    private val selectedDevice = MutableLiveData<Device>()
    private val editingDevice = MutableLiveData<Device>()
    private val updatedSelectedDevice = MutableLiveData<Device>()
    private val allDevices = MutableLiveData<List<Device>>()
    /**
     * Both values are in milliseconds: the first poll comes after 10 s and each later one every 5
     * s.
     */
    private val firstUpdateDelay = 10000L
    private val updatePeriod = 5000L
    private val poisList = MutableLiveData<List<MapIcon>>()

    init {
        setMapType(mMainScreenRepository.mapType)
        shouldNavigateToDevices.value = false
    }

    fun observeMapType(): MutableLiveData<Int> {
        return mapType
    }

    fun setShouldNavigateToDevices(shouldNavigate: Boolean) {
        shouldNavigateToDevices.value = shouldNavigate
    }

    fun getShouldNavigateToDevices(): MutableLiveData<Boolean> {
        return shouldNavigateToDevices
    }

    /**
     * Reloads the stored type from the repository on every call, so each call also posts that
     * value to current observers.
     */
    fun getMapType(): LiveData<Int> {
        mapType.value = mMainScreenRepository.mapType
        return mapType
    }

    /**
     * The value is posted to observers first, and the !! then needs it to be non-null before it is
     * written to the repository.
     */
    fun setMapType(mapType: Int?) {
        this.mapType.value = mapType
        mMainScreenRepository.mapType = mapType!!
    }

    fun getMapTypesList(): MutableLiveData<List<SelectableTypeImage>> {
        return mMainScreenRepository.getMapTypes()
    }

    fun setMapTypesList(typesList: MutableList<SelectableTypeImage>) {
        mMainScreenRepository.setMapTypes(typesList)
    }

    fun getMapUtilitiesList(): MutableLiveData<List<SelectableTypeImage>> {
        return mMainScreenRepository.getMapUtilities()
    }

    fun updateUtilitiesSelections(item: SelectableTypeImage) {
        mMainScreenRepository.updateUtilitiesSelections(item)
    }

    fun geofencesStatus(): MutableLiveData<Boolean> = mMainScreenRepository.geofencesStatus()
    fun tailsStatus(): MutableLiveData<Boolean> = mMainScreenRepository.tailsStatus()

    fun setNotificationClick(event: Event?) {
        this.selectedEvent.value = event
    }

    fun getSelectedEvent(): MutableLiveData<Event> {
        return this.selectedEvent
    }

    fun setGeofences(items: List<Geofence>) {
        this.geofencesItems.value = items
    }

    fun geofences(): MutableLiveData<List<Geofence>> {
        return this.geofencesItems
    }

    fun fetchGeofences() {
        mMainScreenRepository.fetchGeofences()
    }

    fun setErrorMessgae(message: String?) {
        errorMessage.value = message
    }

    fun errorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun fetchDevices() {
        mMainScreenRepository.fetchDevices()
    }

    /**
     * The group choice falls back in steps. If the saved id is 7 and a group with id 7 is in the
     * list, that group is selected. If it is not there, the first group is selected. If the list
     * is empty, the current selection is left as it is. Markers are prepared from the whole list
     * in every case.
     */
    fun setDevicesDataList(itemsList: List<DevicesCallResult>) {
        this.devicesItems.value = itemsList

        // Uses the same key that setSelectedGroup writes, so the choice survives restarts. The
        // default is 0 when nothing has been saved yet.
        val selectedGroupId = ShPref.getInt("selectedGroupId", 0)

        val selectedItem = itemsList.firstOrNull { selectedGroupId == it.id }
        if (selectedItem != null) {
            setSelectedGroup(selectedItem)
        } else {
            if (itemsList.isNotEmpty()) {
                setSelectedGroup(itemsList[0])
            }
        }
        prepareDevicesForMarkers(itemsList)
    }

    private fun prepareDevicesForMarkers(itemsList: List<DevicesCallResult>) {
        this.mMainScreenRepository.prepareDevicesForMarkers(itemsList)
    }

    fun setSelectedGroup(devicesCallResult: DevicesCallResult?) {
        ShPref.put("selectedGroupId", devicesCallResult?.id)
        this.selectedGroup.value = devicesCallResult
    }

    fun getSelectedGroup(): MutableLiveData<DevicesCallResult> {
        return this.selectedGroup
    }

    fun getDevicesCallResult(): MutableLiveData<List<DevicesCallResult>> {
        return this.devicesItems
    }

    /**
     * A null argument is ignored, so the previous value stays in place.
     */
    fun setDevicesCallResult(devicesCallResult: DevicesCallResult?) {
        devicesCallResult?.let {
            devicesItemsForEditAdd.value = it
        }
    }

    fun getDevicesCallResultForSaveEdit(): MutableLiveData<DevicesCallResult> {
        return this.devicesItemsForEditAdd
    }

    fun setSelectedDevice(device: Device?) {
        selectedDevice.value = device
    }

    fun observeSelectedDevice(): MutableLiveData<Device> {
        return selectedDevice
    }

    fun observeEditingDevice(): MutableLiveData<Device> {
        return editingDevice
    }

    fun setEditingDevice(device: Device) {
        editingDevice.value = device
    }

    fun setDevicesMarkersList(listOfDevices: List<Device>) {
        allDevices.value = listOfDevices
    }

    fun observeDevicesListForMarkers(): MutableLiveData<List<Device>> {
        return allDevices
    }

    fun disableDrawer(disable: Boolean) {
        disableDrawers.value = disable
    }

    fun observeDrawersStatus(): MutableLiveData<Boolean> {
        return disableDrawers
    }

    fun showBottomNavigation(show: Boolean) {
        showBottomNavigation.value = show
    }

    fun observeBottomNavigationStatus(): MutableLiveData<Boolean> {
        return showBottomNavigation
    }

    fun setOnNavigationButtonClick(buttonId: Int) {
        navigationButtonId.value = buttonId
    }

    fun observeNavigationFabsClicks(): MutableLiveData<Int> {
        return navigationButtonId
    }

    /**
     * Any running timer is cancelled first, so repeated calls leave only the newest one scheduled.
     * A cancelled Timer cannot be reused, which is why a fresh one is created each time.
     */
    fun startDevicesUpdater() {
        if (timerTaskUpdateDevices != null) {
            cancelDevicesUpdater()
        }
        timerTaskUpdateDevices = Timer()
        val timerTask = object : TimerTask() {
            // Runs on the Timer's own background thread, not the main thread.
            override fun run() {
                updateDevicesRequest()
            }
        }
        // At a fixed rate, a run that starts late is followed by quicker runs that catch up to the
        // 5 s schedule.
        timerTaskUpdateDevices!!.scheduleAtFixedRate(
                timerTask,
                this.firstUpdateDelay,
                this.updatePeriod
        )
    }

    fun updateDevicesRequest() {
        this.mMainScreenRepository.updateDevicesRequest()
    }

    /**
     * Needs startDevicesUpdater to have run first; otherwise the !! throws. purge drops the
     * cancelled task from the timer's queue.
     */
    fun cancelDevicesUpdater() {
        timerTaskUpdateDevices!!.cancel()
        timerTaskUpdateDevices!!.purge()
    }

    fun setSelectedUpdatedDevice(updatedDevice: Device) {
        updatedSelectedDevice.value = updatedDevice
    }

    fun observeSelectedDeviceNewInfo(): MutableLiveData<Device> {
        return updatedSelectedDevice
    }

    fun fetchUserPois() {
        this.mMainScreenRepository.fetchUserPois()
    }

    fun setLoadedPoisList(mutableList: MutableList<MapIcon>) {
        poisList.value = mutableList
    }

    fun observePoisList(): MutableLiveData<List<MapIcon>> {
        return poisList
    }

    fun observePoisStatus(): MutableLiveData<Boolean> = mMainScreenRepository.getPoisObserver()

    /**
     * A SingleLiveEvent carries the result of each password change once.
     */
    var mChangePasswordResponse = SingleLiveEvent<Result<Boolean>>()
    fun changePassword(newPassword: String, passwordConfirmation: String) {
        NetworkingManager().changePassword(newPassword, passwordConfirmation)
                .enqueue(object : Callback<SuccessResponse?> {
                    override fun onResponse(
                            call: Call<SuccessResponse?>,
                            response: Response<SuccessResponse?>
                    ) {
                        // Success needs both an HTTP 2xx and a body status of 1. A 2xx with any
                        // other status still reports Failure, carrying the HTTP message and code.
                        // The !! relies on a successful response always having a body.
                        if (response.isSuccessful) {
                            if (response.body()!!.status == 1) {
                                mChangePasswordResponse.value = Result.Success(true)
                            } else {
                                mChangePasswordResponse.value =
                                        Result.Failure(Throwable(response.message()), response.code())
                            }
                        } else {
                            mChangePasswordResponse.value =
                                    Result.Failure(Throwable(response.message()), response.code())
                        }
                    }

                    override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                        // A transport failure has no HTTP code, so it is reported as 400 with the
                        // throwable's localized message.
                        mChangePasswordResponse.value =
                                Result.Failure(Throwable(t.localizedMessage), 400)
                    }
                })
    }

    var mSelectedDeviceForFuel = SingleLiveEvent<Device>()

    var mUpdateDeviceResponse = SingleLiveEvent<Result<Boolean>>()
    /**
     * Sends the device fields as name-value pairs and reports the result with the same rules as
     * changePassword.
     */
    fun updateDevice(hmDeviceData: HashMap<String, String?>) {
        NetworkingManager().updateDevice(hmDeviceData)
                .enqueue(object : Callback<SuccessResponse?> {
                    override fun onResponse(
                            call: Call<SuccessResponse?>,
                            response: Response<SuccessResponse?>
                    ) {
                        // As with the password change, only a 2xx response whose body status is 1
                        // counts as success.
                        if (response.isSuccessful) {
                            if (response.body()!!.status == 1) {
                                mUpdateDeviceResponse.value = Result.Success(true)
                            } else {
                                mUpdateDeviceResponse.value =
                                        Result.Failure(Throwable(response.message()), response.code())
                            }
                        } else {
                            mUpdateDeviceResponse.value =
                                    Result.Failure(Throwable(response.message()), response.code())
                        }
                    }

                    override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                        // As with the password change, a transport failure is reported as code
                        // 400.
                        mUpdateDeviceResponse.value =
                                Result.Failure(Throwable(t.localizedMessage), 400)
                    }
                })
    }
}
