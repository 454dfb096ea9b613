/*
 * Turns each action on the service add/edit screen into an asynchronous Retrofit request through
 * NetworkingManager and hands the outcome to ServicesAddEditViewModel. Data flows from the view
 * model's call, into a request enqueued here, and back through a view model setter in the
 * callback. Every callback sorts the result the same way: a successful body goes to a result
 * method, and other outcomes go to setGlobalError. The repo keeps no state of its own, so calls
 * may overlap and their callbacks can arrive in any order. A service creation made in fallback
 * mode can chain into a checklist template request, and deleteServiceAfterFallbackClose removes
 * that service again.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.services.SaveServiceObject
import android.aldevio.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.Data
import android.aldevio.com.gpswoxclientv3.models.services.checklist.Row
import android.aldevio.com.gpswoxclientv3.models.services.checklist.RowImage
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ServiceChecklistResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.aldevio.com.gpswoxclientv3.models.services.checklist.UploadPhotoResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.wrap
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the application only to read the fallback error string, and the view model as the single
 * receiver of every result and error. Each method builds a new NetworkingManager rather than
 * sharing one.
 */
class ServicesAddEditRepo(private val app: Application, private val viewModel: ServicesAddEditViewModel) {


    /**
     * Loads the checklist of the service with this id. A non-null body is passed whole to
     * setServiceChecklist, and no other view model method is called on success.
     */
    fun getChecklistByServiceId(id: Int){

        NetworkingManager().getServicesChecklist(id).enqueue(object : Callback<ServiceChecklistResponse> {
            override fun onFailure(call: Call<ServiceChecklistResponse>, t: Throwable) {
                // Network or conversion failures show the throwable's own message, or the generic
                // string when that message is null; this same rule is repeated in every callback
                // below.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ServiceChecklistResponse>, response: Response<ServiceChecklistResponse>) {
                // isSuccessful covers HTTP 2xx only, so a 4xx or 5xx reply takes the error-body
                // branches rather than this one.
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null){
                        viewModel.setServiceChecklist(body)
                    } else {
                        // A 2xx reply with no parsable body is still reported as an error, using
                        // the HTTP status message.
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    // The server's error payload is turned into display text by NetworkingHelper;
                    // the non-null check just above guards the double-bang.
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    // Reached only when the reply is not 2xx and has no error body, so the user
                    // sees the generic message.
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

        })

    }

    /**
     * Sends the edited service for an existing serviceId.
     */
    fun updateService(serviceId: Int, service: SaveServiceObject){

        // The service object is flattened by wrap() into a key/value map, which becomes the
        // request parameters.
        NetworkingManager().updateService(serviceId, service.wrap() as Map<String, Any>).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null){
                        // The response body is only checked for null, and the view model receives
                        // the same object that was sent, not data from the server.
                        viewModel.savedSuccessfully(service)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })
    }

    /**
     * Creates a service for service.device_id. In normal mode a success calls savedSuccessfully.
     * In fallback mode the new service is created so that a checklist template can be attached
     * before the user finishes, and templatePayloadForFallback names that template.
     */
    fun saveService(service: SaveServiceObject, isFallback: Boolean = false, templatePayloadForFallback: TemplateData? = null){

        NetworkingManager().createNewService(service.device_id, service.wrap() as Map<String, Any>).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null){
                        // The fallback flag picks which outcome the view model sees. Normal saves
                        // end the flow here, and fallback saves continue below without calling
                        // savedSuccessfully.
                        if (!isFallback){
                            viewModel.savedSuccessfully(service)
                        } else {
                            // An id of 0 is treated as no usable service. In that case nothing
                            // more happens: no id is stored, no template is attached and no error
                            // is raised.
                            if (body.id != 0){
                                viewModel.setServiceIdAfterFallback(body.id)
                                // Chains the template request only after the server id is known,
                                // because addChecklistTemplateToService needs it. For example, a
                                // reply with id 57 stores 57 in the view model and then attaches
                                // the template to service 57.
                                if (templatePayloadForFallback != null) addChecklistTemplateToService(body.id, templatePayloadForFallback)
                            }

                        }

                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

        })
    }

    /**
     * Fetches the data the form needs to create a service for this device and passes it unchanged
     * to setServiceCreationData.
     */
    fun getServiceCreationData(deviceId: Int){

        NetworkingManager().getServicesCreationData(deviceId).enqueue(object : Callback<ServiceCreationDataResponse> {
            override fun onFailure(call: Call<ServiceCreationDataResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ServiceCreationDataResponse>, response: Response<ServiceCreationDataResponse>) {
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null){
                        viewModel.setServiceCreationData(body)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

        })

    }

    /**
     * Loads the checklist templates available for selection. It takes no arguments, so the list
     * does not depend on the device or service.
     */
    fun fetchTemplatesList(){
        NetworkingManager().getTemplatesList().enqueue(object : Callback<ChecklistTemplatesResponse> {
            override fun onFailure(call: Call<ChecklistTemplatesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ChecklistTemplatesResponse>, response: Response<ChecklistTemplatesResponse>) {
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null){
                        viewModel.setTemplatesData(body)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

        })
    }

    /**
     * Removes one checklist from its service on the server, sending only data.id.
     */
    fun deleteServiceChecklistItem(data: Data){

        NetworkingManager().deleteChecklistFromService(data.id).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null){
                        // The original Data object is handed back, not the response, so the view
                        // model can find and drop that exact entry from its list.
                        viewModel.updateAfterDelete(data)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

        })
    }

        /**
         * Attaches the template selected.id to serviceId. It is called from saveService in
         * fallback mode and can also be called directly. On success the view model only gets a
         * signal to refresh, with no payload.
         */
        fun addChecklistTemplateToService(serviceId: Int, selected: TemplateData){
            NetworkingManager().addTemplateToServiceChecklist(serviceId, selected.id).enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }
                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null){
                            viewModel.updateAfterNewServiceChecklistAdd()
                        } else {
                            viewModel.setGlobalError(response.message())
                        }

                    } else if(response.errorBody() != null){
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            })
        }

    /**
     * Saves the completed flag of one checklist row. A success is not reported to the view model,
     * so the row's local state is taken to match already.
     */
    fun sendRowCompletedStatus(row: Row){

        // The Boolean is sent as an integer: completed true becomes 1 and false becomes 0.
        NetworkingManager().sendChecklistRowCompletedStatus(row.id, if (row.completed) 1 else 0).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful){
                    val body = response.body()
                    // This is the only branch of a 2xx reply that reaches the view model, and it
                    // does so only when the body is missing.
                    if (body == null){
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

        })

    }

    /**
     * Deletes a service by id. It pairs with the fallback path of saveService and takes down a
     * service created there when the screen is closed.
     */
    fun deleteServiceAfterFallbackClose(id: Int){
        NetworkingManager().deleteServiceFromServer(id).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null){
                        // The screen is closed only after the server confirms the delete. On any
                        // error the view model gets setGlobalError and not
                        // closeAfterFallbackDelete.
                        viewModel.closeAfterFallbackDelete()
                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })

    }

    /**
     * Sends the signe string exactly as given for checklistId, without checking or changing it
     * here. The view model's closeAfterSigne runs only on a non-null 2xx body.
     */
    fun signeChecklistRow(checklistId: Int, signe: String){
        NetworkingManager().signeChecklist(checklistId, signe).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null){
                        viewModel.closeAfterSigne()
                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })
    }

    /**
     * Uploads an encoded image for one row, sending only row.id and the string. The local row is
     * updated only once the server replies with the stored image.
     */
    fun uploadImage(row: Row, encodedImage: String){

        NetworkingManager().uploadPhoto(row.id, encodedImage).enqueue(object : Callback<UploadPhotoResponse> {
            override fun onFailure(call: Call<UploadPhotoResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<UploadPhotoResponse>, response: Response<UploadPhotoResponse>) {
                if (response.isSuccessful){
                    val body = response.body()
                    if (body != null){
                        // Builds a copy of the row whose image list is the existing images
                        // followed by body.rowImage, so the caller's row is left unchanged. If the
                        // row had two images and the reply adds one, the copy holds three in that
                        // order.
                        viewModel.updateRowsAfterUpload(row.copy(image = (row.image+body.rowImage).toMutableList()))

                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }

        })
    }

    /**
     * Removes an image from the local list first and then asks the server to delete it, so the
     * user sees the change at once.
     */
    fun deleteImage(image: RowImage){
        // This runs before the request, so on a failed delete the image stays removed locally.
        // Only an error is shown, and nothing here restores the image.
        viewModel.updateImagesListeAfterDelete(image)

        NetworkingManager().deleteImageFromRow(image.id).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null){
                        // After the server confirms the delete, writing 1 to updateAllChecklist
                        // signals the view model to reload the full checklist from the server.
                        viewModel.updateAllChecklist.value = 1
                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else if(response.errorBody() != null){
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })
    }


}
