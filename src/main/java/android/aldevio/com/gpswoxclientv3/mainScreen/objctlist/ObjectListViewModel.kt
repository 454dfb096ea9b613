/*
 * Loads every device for the object list screen and publishes the request's state through one
 * LiveData: loading first, then either success with the devices of all groups merged into one
 * list, or failure with a message. The request is queued with Retrofit's enqueue, and its
 * callbacks write the final value.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.objctlist

import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ObjectListViewModel : ViewModel() {

    /**
     * Moves through loading, then success or failure; a successful response with a null body
     * leaves it at loading, because the run block is skipped.
     */
    val mDeviceList = MutableLiveData<Result<List<Device>>>()

    fun getDeviceList(){

        viewModelScope.launch {

            mDeviceList.value = Result.loading()

            val devicesCall = NetworkingManager().getDevices()
            devicesCall.enqueue(object : Callback<List<DevicesCallResult>> {

                override fun onResponse(call: Call<List<DevicesCallResult>>,
                                        response: Response<List<DevicesCallResult>>
                ) {
                    // Logs the response summary at error level for every response, including
                    // successful ones.
                    Log.e("DeviceList", response.toString())

                    if (response.isSuccessful) {
                        response.body()?.run {

                            // The devices of every group are listed; no group or only empty
                            // groups count as "no objects found".
                            if (this.all { it.items.isEmpty() }){

                                mDeviceList.value = Result.failure(Throwable("Nenhum objeto encontrado"))

                            }else{

                                // Groups are flattened in order, so groups holding devices [a, b]
                                // and [c, d, e] give [a, b, c, d, e].
                                mDeviceList.value = Result.success(this.flatMap { it.items })

                            }

                        }

                    } else {
                        // handle failure
                        mDeviceList.value = Result.failure(Throwable(response.message()))
                    }
                }

                override fun onFailure(call: Call<List<DevicesCallResult>>, t: Throwable) {
                    Log.e("DeviceList", t.localizedMessage)
                    // The Throwable's own message only goes to the log; observers always get this
                    // fixed text.
                    mDeviceList.value = Result.failure(Throwable("Something went wrong try again"))
                }
            })

        }

    }

}
