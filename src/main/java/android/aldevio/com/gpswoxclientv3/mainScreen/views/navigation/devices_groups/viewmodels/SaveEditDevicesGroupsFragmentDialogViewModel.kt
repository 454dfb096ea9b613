/*
 * Feeds the add/edit group dialog its devices in pages of 100 and hands the chosen group to
 * AddEditGroupRepository for saving. setIncomesDevicesList splits the incoming list once. Each
 * page shown is added to displayList, posted as a fresh copy through paginatedList and appended to
 * lastSavedList, and paginateList shows the next page on request. saveGroup chooses create or
 * update by tag, and the repository reports back through devicesRecallNeeded and errorMessage.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.AddEditGroupRepository
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

// view model for paging tracking

class SaveEditDevicesGroupsFragmentDialogViewModel : ViewModel() {
    private var NEXT_PAGE = 0
    private var ALL_LIST_SIZE = 0

    private var listChunks: List<List<Device>>? = null

    val paginatedList: MutableLiveData<List<Device>> = MutableLiveData<List<Device>>()

    private val allDevicesList: MutableLiveData<List<Device>> = MutableLiveData<List<Device>>()

    val displayList: MutableList<Device> = mutableListOf()


    /**
     * Filled by the repository with each newly displayed page, so every device appears once.
     */
    val lastSavedList: MutableList<Device> = mutableListOf()

    val lastSavedListIDS: ArrayList<Int>
        get() = repository.lastSavedListIds
    private val errorMessage = MutableLiveData<String?>()

    val errorMessageObserver: MutableLiveData<String?>
        get() = errorMessage

    var groupTitle: String = ""
    var groupId: Int = 0

    val devicesRecallNeeded =
        MutableLiveData<Boolean>()

    init {
        devicesRecallNeeded.value = false
    }

    private val repository = AddEditGroupRepository(this)

    fun setDevicesRecallStatus(status: Boolean) {
        devicesRecallNeeded.value = status
    }

    fun setIncomesDevicesList(items: List<Device>) {
        allDevicesList.value = items.toMutableList()
        paginateAllList(items)
    }

    private fun paginateAllList(list: List<Device>?) {
        // Chunks are computed only on the first call; later calls reuse them and continue from
        // NEXT_PAGE.
        if (listChunks == null) {
            listChunks = list?.chunked(100)

            // Throws if the list was null; an empty list gives zero chunks and an empty page.
            ALL_LIST_SIZE = listChunks?.size!!
        }

        if (ALL_LIST_SIZE <= 1) {
            setPaginatedList(listChunks!!.firstOrNull().orEmpty().toMutableList())
        } else {
            setPaginatedList(listChunks!![NEXT_PAGE].toMutableList())
        }
    }

    fun paginateList() {
        // With 250 devices the chunks hold 100, 100 and 50. The first page sets NEXT_PAGE to 1,
        // the next two calls grow displayList to 200 and then 250, and a fourth call only logs
        // that the list ended.
        if (ALL_LIST_SIZE > NEXT_PAGE) {
            Log.e("chunked", "chunked list current page: $NEXT_PAGE, all size $ALL_LIST_SIZE")

            setPaginatedList(listChunks!![NEXT_PAGE].toMutableList())
        } else {
            Log.e("chunked", "chunked list ended")
        }
    }

    private fun setPaginatedList(list: MutableList<Device>) {
        val pageList: MutableList<Device> = ArrayList()

        displayList.addAll(list)

        // A new list is posted each time, so observers receive all pages shown so far and are not
        // affected by later appends to displayList.
        pageList.addAll(displayList)

        paginatedList.value = pageList

        setLastSavedList(list)

        NEXT_PAGE++
    }

    private fun setLastSavedList(list: MutableList<Device>) {
        repository.setLastSavedList(list)
    }

    fun saveGroup(selectedTag: String) {
        // Any other tag does nothing.
        when (selectedTag) {
            "devices_groups_edit_existing" -> {
                repository.updateGroup()
            }
            "devices_groups_create_new" -> {
                repository.createGroup()
            }
        }
    }

    fun notifyViewAboutError(message: String?) {
        errorMessage.value = message
    }
}
