/*
 * Holds the state of a device history detail screen as LiveData, filled by a repository that is
 * given this view model and calls back into it. setInfoData must run before getHistoryData or
 * fetchDeviceMessages, because both read the lateinit device data. A delivered HistoryResponse
 * goes through prepareIncomedData, which feeds the item store, the sensor selector, the response
 * and the timeline. Message pages are merged off the main thread and published on the UI thread.
 * Graph data is rebuilt from the stored items whenever a sensor is selected.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.aldevio.com.gpswoxclientv3.models.history.HistoryResponse
import android.aldevio.com.gpswoxclientv3.models.history.Item
import android.aldevio.com.gpswoxclientv3.models.history.SensorHistory
import android.aldevio.com.gpswoxclientv3.models.history.SensorsData
import android.aldevio.com.gpswoxclientv3.models.history.historyMessages.Data

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HistoryDetailsViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Reading this before setInfoData throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceData: HistorySelectActivity.DeviceHistoryData
    private val errorMessage = MutableLiveData<String>()
    /**
     * Set true when a message page is requested and cleared only after that page is published on
     * the UI thread, so callers can check it to avoid overlapping page requests.
     */
    var isLoading: Boolean = false
    var logClicked = false
    val historyMessages = MutableLiveData<List<Data>>()
    private val historyResponse = MutableLiveData<HistoryResponse>()
    var historyResponseData = MutableLiveData<HistoryResponse>()
    private val repo = HistoryDetailsRepository(this, app)
    /**
     * Only ever added to, never cleared, so items from every response handled so far feed
     * setSelectedSensorForGraph.
     */
    private val itemsList = ArrayList<Item>()
    private val selectedLog = MutableLiveData<Data>()
    private val selectedRouteItem = MutableLiveData<Item>()
    private val selectedSensorData = MutableLiveData<List<SensorsData>>()
    private val sensorSelector = MutableLiveData<List<SensorHistory>>()
    val timelineData = MutableLiveData<List<Item>>()

    fun getHistoryData() {
        repo.getDeviceHistory(deviceData)
    }

    fun setInfoData(data: HistorySelectActivity.DeviceHistoryData) {
        deviceData = data
    }

    fun setGlobalActivityError(message: String) {
        errorMessage.value = message
    }

    fun observeGlobalErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun fetchDeviceMessages() {
        isLoading = true
        repo.fetchHistoryMessages(deviceData)
    }

    fun setHistoryMessagesDataList(data: List<Data>) {
        // The merge runs on a background thread, and the result is assigned on the UI thread, as
        // LiveData.value requires.
        doAsync {
            val tempList = ArrayList<Data>()
            if (historyMessages.value != null) {
                // The list already held is copied, not changed, and the incoming page is appended
                // to the copy, so observers keep reading an unchanged list until the new one is
                // published; on the first page the data alone is used.
                tempList.addAll(historyMessages.value!!)
                tempList.addAll(data)
            } else {
                tempList.addAll(data)
            }
            uiThread {
                historyMessages.value = tempList
                isLoading = false
            }
        }
    }

    fun observeHistoryMessagesData(): MutableLiveData<List<Data>> {
        return historyMessages
    }

    fun setSelectedLog(selectedData: Data) {
        selectedLog.value = selectedData
    }

    fun observeSelectedLog(): MutableLiveData<Data> {
        return selectedLog
    }

    fun prepareIncomedData(respObj: HistoryResponse) {
        // Items must be stored before the selector is built, because building it selects speed by
        // default, and that selection reads itemsList.
        setItems(respObj.items)
        setGraphSelectorData(respObj.sensors)
        setHistoryResponse(respObj)
        setItemsForTimeline(respObj)
        historyResponseData.value = respObj
    }

    private fun setItemsForTimeline(respObj: HistoryResponse) {
        doAsync {
            // Copies the response-level device, images and class onto each item in place, so each
            // timeline entry carries them on its own before the list is published.
            respObj.items.forEach {
                it.device = respObj.device
                it.images = respObj.images
                it.itemClass = respObj.itemClass
            }
            uiThread {
                timelineData.value = respObj.items

            }
        }
    }

    fun observeItemsForTimeline(): MutableLiveData<List<Item>> {
        return timelineData
    }

    private fun setHistoryResponse(historyResponse: HistoryResponse) {
        this.historyResponse.value = historyResponse
    }

    fun observeHistoryResponse(): MutableLiveData<HistoryResponse> {
        return historyResponse
    }

    private fun setItems(items: List<Item>) {
        itemsList.addAll(items)
    }

    private fun setGraphSelectorData(list: List<SensorHistory>) {
        // The selector always starts with speed and altitude, followed by the response's sensors;
        // two sensors from the response give four entries.
        val speedHistory = SensorHistory("speed", "Speed", "-")
        val altitudeHistory = SensorHistory("altitude", "Altitude", "-")
        val sensorList = ArrayList<SensorHistory>()
        sensorList.add(speedHistory)
        sensorList.add(altitudeHistory)
        sensorList.addAll(list)
        sensorSelector.value = sensorList
        try {
            setSelectedSensorForGraph(speedHistory)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun observeSensorsSelects(): MutableLiveData<List<SensorHistory>> {
        return sensorSelector
    }

    /**
     * Walks every inner entry of every stored item and takes the first sensorsData entry whose id
     * matches, stamping it in place with that entry's time. For example, three items of five
     * entries each, with speed present in twelve of them, produce twelve points.
     */
    fun setSelectedSensorForGraph(sensorHistory: SensorHistory) {
        val list = ArrayList<SensorsData>()
        for (item in itemsList) {
            for (x in item.items) {
                val sensorData = x.sensorsData.find { it.id == sensorHistory.id }
                if (sensorData != null) {
                    sensorData.date = x.time
                    list.add(sensorData)
                }
            }
        }
        selectedSensorData.value = list
    }

    fun observeSelectedSensorsList(): MutableLiveData<List<SensorsData>> {
        return selectedSensorData
    }

    /**
     * Accepts null so the selection can be cleared.
     */
    fun selectedRouteItem(item: Item?) {
        selectedRouteItem.value = item
    }

    fun observeSelectedRouteItem(): MutableLiveData<Item> {
        return selectedRouteItem
    }
}
