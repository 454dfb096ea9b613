/*
 * Keeps a growing, paginated list of one device's events and exposes it and error messages as
 * LiveData. getDeviceEvents resets the state and requests page 0. The repository then answers
 * through setLastPage and setDeviceEventsList, or through setErrorMessage. getNextPage requests
 * further pages, and isLoadingNewEvents reports the in-flight flag.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceEvents.viewmodelRepository

import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DeviceEventsViewModel: ViewModel() {
    private val deviceEvents: MutableLiveData<List<Event>> = MutableLiveData()
    val deviceEventsList: MutableList<Event> = mutableListOf()
    private var isLoading: Boolean = false
    private val deviceEventsRepository = DeviceEventsRepository(this)

    private var lastPageNumber = 0
    private var nextPage = 0
    private var deviceId = 0

    /**
     * Always starts at page 0 for the given device, so the list of the device shown before is
     * dropped.
     */
    fun getDeviceEvents(deviceId: Int) {
        this.deviceId = deviceId
        deviceEventsList.clear()
        nextPage = 0
        deviceEventsRepository.getDeviceEvents(0, deviceId)
    }

    fun setLastPage(lastPage: Int) {
        this.isLoading = true
        this.lastPageNumber = lastPage
    }


    fun getNextPage() {
        // Pages count from 0: with lastPageNumber 3, requests go out for nextPage 0 through 3 and
        // stop once nextPage reaches 4.
        if(lastPageNumber >= nextPage) {
            this.isLoading = true
            deviceEventsRepository.getDeviceEvents(nextPage, deviceId)
        }
    }

    fun observeDeviceEventsList(): MutableLiveData<List<Event>> {
        return deviceEvents
    }


    fun setDeviceEventsList(eventsList: List<Event>) {
        // The merge runs off the main thread, then a fresh copy of the accumulated list is posted
        // on the UI thread, so observers never receive the mutable backing list itself.
        doAsync{
            deviceEventsList.addAll(eventsList)
            val events = mutableListOf<Event>()
            events.addAll(deviceEventsList)
            uiThread {
                deviceEvents.value = events

                nextPage++
                isLoading = false
            }
        }
    }

    private val errorMessage: MutableLiveData<String> = MutableLiveData()

    fun setErrorMessage(msg: String) {
        this.isLoading = false
        this.errorMessage.value = msg
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return this.errorMessage
    }

    fun isLoadingNewEvents(): Boolean {
        return this.isLoading
    }

}
