/*
 * Holds one device's service list and an error message as LiveData and hands loading and deleting
 * to ServicesRepository, which is built with this view model. The public setters are where results
 * are written. Because they assign value, they must run on the main thread.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.services.Data

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The services of one device for DeviceServicesActivity, loaded and deleted through
 * ServicesRepository.
 */
class ServicesViewModel(app: Application) : AndroidViewModel(app) {

    private val repository = ServicesRepository(app, this)

    /**
     * The device whose services were fetched last; new services are created for it.
     */
    var deviceId: Int = 0

    private val errorMessage = MutableLiveData<String>()
    private val servicesList = MutableLiveData<List<Data>>()

    fun fetchServices(deviceId: Int) {
        // The id is stored before the request goes out, so it already names the new device while
        // the answer is pending.
        this.deviceId = deviceId
        repository.fetchServices(deviceId)
    }

    fun deleteService(service: Data) {
        repository.deleteService(service)
    }

    fun setGlobalError(message: String) {
        errorMessage.value = message
    }

    fun observeErrorMessage(): LiveData<String> = errorMessage

    fun setServices(services: List<Data>) {
        servicesList.value = services
    }

    fun observeServicesList(): LiveData<List<Data>> = servicesList

    fun updateListAfterDelete(service: Data) {
        // Removal matches by id, not by object identity. A list that was never loaded counts as
        // empty, so the result is an empty list.
        servicesList.value = (servicesList.value ?: listOf()).filter { it.id != service.id }
    }
}
