/*
 * Sends checklist-template requests to the server and reports each outcome to the
 * ServiceTemplatesViewModel the repository was built with. Each method creates a new
 * NetworkingManager, enqueues a Retrofit call and returns at once, so results arrive later in a
 * callback. All four callbacks sort the outcome the same way: a transport failure, a successful
 * status with or without a body, and an error status with or without an error body. Every failure
 * ends in setGlobalError, while success calls a view-model method specific to the request. The
 * Application is used only to load the fallback error string.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import com.smartgpsclient.ctracspv39.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no request state of its own, so calls that overlap do not affect each other; all results
 * are routed through the one view model.
 */
class ServiceTemplatesRepository(val viewModel: ServiceTemplatesViewModel,
                                 val app: Application) {


    /**
     * On success the whole parsed response goes to setTemplatesData, with nothing filtered or
     * cached here.
     */
    fun fetchTemplatesList(){
        NetworkingManager().getTemplatesList().enqueue(object: Callback<ChecklistTemplatesResponse>{
            override fun onFailure(call: Call<ChecklistTemplatesResponse>, t: Throwable) {


                // localizedMessage can be null for some throwables, so the localized fallback
                // keeps the error text non-null.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))

            }

            override fun onResponse(call: Call<ChecklistTemplatesResponse>, response: Response<ChecklistTemplatesResponse>) {


                if (response.isSuccessful) {

                    // A successful status with no body, as Retrofit gives for 204 or 205, counts
                    // as an error and shows the HTTP reason phrase instead.
                    if ( response.body() != null)  {

                        viewModel.setTemplatesData(response.body()!!)

                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else {

                    if (response.errorBody() != null) {

                        // NetworkingHelper turns the raw error body into a message string; the
                        // null check just above makes the !! safe.
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))

                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))

                    }
                }


            }

        })
    }

    /**
     * Only the id is sent, and the same TemplateData reaches updateAfterDelete only after a
     * successful response with a body, so the view model drops the item only once the server
     * confirms.
     */
    fun deleteTemplate(data: TemplateData){

        NetworkingManager().deleteTemplate(data.id).enqueue(object: Callback<SuccessResponse>{
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))

            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {

                if (response.isSuccessful) {

                    if ( response.body() != null)  {

                        viewModel.updateAfterDelete(data)

                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else {

                    if (response.errorBody() != null) {

                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))

                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))

                    }
                }
            }

        })

    }


    /**
     * activitysMap and newItems are forwarded unchanged, and any successful response with a
     * non-null body closes the view.
     */
    fun updateTemplate(id: Int, title: String, type: Int, activitysMap: Map<String, String>, newItems: ArrayList<String>){
        NetworkingManager().updateTemplate(id, title, type, activitysMap, newItems).enqueue(object :
            Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {

                if (response.isSuccessful) {

                    if ( response.body() != null)  {

                        viewModel.closeViewAfterSuccess()

                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else {

                    if (response.errorBody() != null) {

                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))

                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))

                    }
                }
            }

        })
    }


    fun addNewTemplate(title: String, type: Int, activitysArrayList: ArrayList<String>){
        // an empty list is sent as a single blank item
        if (activitysArrayList.size <= 0) {
            // This adds to the caller's list in place, so a list that was empty afterwards holds
            // one item, " ", and the caller sees that change too.
            activitysArrayList.add(" ")
        }


        // Success handling matches updateTemplate: a successful response with a body closes the
        // view rather than refreshing any list here.
        NetworkingManager().addNewTemplate(title, type, activitysArrayList).enqueue(object : Callback<SuccessResponse>{
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {

                if (response.isSuccessful) {

                    if ( response.body() != null)  {

                        viewModel.closeViewAfterSuccess()

                    } else {
                        viewModel.setGlobalError(response.message())
                    }

                } else {

                    if (response.errorBody() != null) {

                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))

                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))

                    }
                }
            }

        })
        
    }

}
