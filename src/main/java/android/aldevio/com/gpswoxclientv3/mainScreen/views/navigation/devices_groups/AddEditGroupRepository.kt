/*
 * Sends a device group create or update request and turns the reply into view model state. Both
 * request methods read the selected, deduplicated IDs from the view model, which calls back into
 * lastSavedListIds here, so the ID list is rebuilt from lastSavedList on every save. More than 150
 * IDs stops before any network call. Otherwise the asynchronous reply goes through handleResponse,
 * which either sets devicesRecallNeeded to true or passes an error string to the view model.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.SaveEditDevicesGroupsFragmentDialogViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.PutDevicesGroupResponse
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEditGroupRepository(val viewModel: SaveEditDevicesGroupsFragmentDialogViewModel) {

    fun updateGroup() {
        val uniqueDevicesIDS = viewModel.lastSavedListIDS

        // 150 IDs still pass; 151 report the error and no request is made.
        if (uniqueDevicesIDS.size > 150) {
            viewModel.notifyViewAboutError("Group can have less that 150 devices")
        } else {
            // Unlike createGroup, this passes the stored groupId along with the title and IDs.
            NetworkingManager().updateGroup(viewModel.groupId, viewModel.groupTitle, uniqueDevicesIDS)
                .enqueue(object : Callback<PutDevicesGroupResponse> {
                    override fun onFailure(call: Call<PutDevicesGroupResponse>, t: Throwable) {
                        viewModel.notifyViewAboutError(t.localizedMessage)
                    }

                    override fun onResponse(
                        call: Call<PutDevicesGroupResponse>,
                        response: Response<PutDevicesGroupResponse>
                    ) {
                        handleResponse(response)
                    }
                })
        }
    }

    fun createGroup() {
        val uniqueDevicesIDS = viewModel.lastSavedListIDS

        if (uniqueDevicesIDS.size > 150) {
            viewModel.notifyViewAboutError("Group can have less that 150 devices")
        } else {
            NetworkingManager().createGroup(viewModel.groupTitle, uniqueDevicesIDS).enqueue(
                object : Callback<PutDevicesGroupResponse> {
                    override fun onFailure(call: Call<PutDevicesGroupResponse>, t: Throwable) {
                        viewModel.notifyViewAboutError(t.localizedMessage)
                    }

                    override fun onResponse(
                        call: Call<PutDevicesGroupResponse>,
                        response: Response<PutDevicesGroupResponse>
                    ) {
                        handleResponse(response)
                    }
                }
            )
        }
    }

    /**
     * Only a successful HTTP reply whose body has status 1 counts as saved. A null body, any other
     * status value or an unsuccessful reply each ends in exactly one notifyViewAboutError call, so
     * each request gives the view one outcome.
     */
    fun handleResponse(response: Response<PutDevicesGroupResponse>) {
        if (response.isSuccessful) {
            val responseBody = response.body()

            if (responseBody == null) {
                viewModel.notifyViewAboutError("response_null")
            } else {
                if (responseBody.status == 1) {
                    viewModel.setDevicesRecallStatus(true)
                } else {
                    viewModel.notifyViewAboutError("status_zero")
                }
            }
        } else {
            val errorBody = response.errorBody()

            // Without an error body there is nothing to parse, so a fixed key is reported instead.
            if (errorBody != null) {
                val errorMessage = NetworkingHelper.handleErrorBody(errorBody)
                viewModel.notifyViewAboutError(errorMessage)
            } else {
                viewModel.notifyViewAboutError("response_error_no_message")
            }

        }
    }

    /**
     * Keeps list order; a device present twice in lastSavedList is sent once.
     */
    val lastSavedListIds: ArrayList<Int>
        get() {
            val uniqueDevicesIDS: ArrayList<Int> = ArrayList()

            for (device in viewModel.lastSavedList) {
                // Unselected devices are skipped, so [id 5 selected, id 7 unselected, id 5
                // selected] yields [5]. The `in` check scans the growing list, so cost grows with
                // the square of the device count.
                if (device.selected && device.id !in uniqueDevicesIDS) {
                    uniqueDevicesIDS.add(device.id)
                }
            }

            return uniqueDevicesIDS
        }

    fun setLastSavedList(copy: List<Device>) {
        // Appended on the calling (main) thread, so an ID read made right after a page is shown
        // includes its devices.
        viewModel.lastSavedList.addAll(copy)
    }
}
