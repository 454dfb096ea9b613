/*
 * Declares the app's HTTP API as a Retrofit interface and builds its client in the companion
 * object. Each method maps one server endpoint and returns an unexecuted Call that the caller runs
 * or enqueues. invoke() builds an OkHttp client whose interceptor appends the stored API hash and
 * language to every request URL. It stores that client in the top-level okHttpClient before
 * handing it to createRetrofit(), which reads the base URL from preferences. createRetrofit()
 * called without an argument therefore depends on invoke() having run at least once.
 */
package android.aldevio.com.gpswoxclientv3.utils.networking

import android.aldevio.com.gpswoxclientv3.base.MainApplication
import android.aldevio.com.gpswoxclientv3.base.VehicleImageUrlResponse
import android.aldevio.com.gpswoxclientv3.models.AddEventResponse
import android.aldevio.com.gpswoxclientv3.models.SuccessResponse
import android.aldevio.com.gpswoxclientv3.models.alerts.GetAlertsResponse
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.SendCommandDataResponse
import android.aldevio.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.aldevio.com.gpswoxclientv3.models.commands.smsCommands.SmsTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.models.devices.PutDevicesGroupResponse
import android.aldevio.com.gpswoxclientv3.models.devices.UpdateDevicesResponse
import android.aldevio.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.aldevio.com.gpswoxclientv3.models.geofences.GeofencesGetResult
import android.aldevio.com.gpswoxclientv3.models.history.HistoryResponse
import android.aldevio.com.gpswoxclientv3.models.history.historyMessages.HistoryMessagesResponse
import android.aldevio.com.gpswoxclientv3.models.login.LoginResponse
import android.aldevio.com.gpswoxclientv3.models.notifications.NotificationsResult
import android.aldevio.com.gpswoxclientv3.models.poi.icons.GetPoiIconsResponse
import android.aldevio.com.gpswoxclientv3.models.poi.userPois.UserPoisResponse
import android.aldevio.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.aldevio.com.gpswoxclientv3.models.services.ServicesResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.ServiceChecklistResponse
import android.aldevio.com.gpswoxclientv3.models.services.checklist.UploadPhotoResponse
import android.aldevio.com.gpswoxclientv3.models.setup.custom_events.CustomEventResponseWrapper
import android.aldevio.com.gpswoxclientv3.models.setup.custom_events.CustomEventsResponse
import android.aldevio.com.gpswoxclientv3.models.setup.driver.DriversDataResponse
import android.aldevio.com.gpswoxclientv3.models.setup.edit_setup_data.EditSetupDataResponse
import android.aldevio.com.gpswoxclientv3.models.setup.gprs_sms_template.UserGprsTemplatesResponse
import android.aldevio.com.gpswoxclientv3.models.setup.sms_template.UserSmsTemplateResponse
import android.aldevio.com.gpswoxclientv3.models.sharing.ShareLinkResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskByIdResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse

import com.smartgpsclient.ctracspv39.R

import net.alexandroid.shpref.ShPref

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Shared client, reassigned on every NetworkingManager() call; reading it before the first
 * assignment throws UninitializedPropertyAccessException, which is what a bare createRetrofit()
 * would hit.
 */
lateinit var okHttpClient: OkHttpClient

/**
 * Retrofit generates the implementation at runtime; every path below is relative to the base URL
 * chosen in createRetrofit().
 */
interface NetworkingManager {

    /**
     * The response is parsed straight into a list, so the body must be a top-level JSON array.
     */
    @GET("get_devices")
    fun getDevices(): retrofit2.Call<List<DevicesCallResult>>

    @GET("get_devices_latest")
    fun getDevicesLatest(): retrofit2.Call<UpdateDevicesResponse>

    /**
     * The id travels in the form body, while the interceptor still adds the hash and language to
     * the URL query.
     */
    @FormUrlEncoded
    @POST("get_device_image")
    fun getDeviceImageUrl(@Field("id") id: Int): retrofit2.Call<VehicleImageUrlResponse>

    /**
     * Each map entry becomes one query parameter via toString(); Retrofit rejects a null value
     * with IllegalArgumentException, so callers must drop null entries first.
     */
    @GET("get_history")
    fun getDeviceHistory(@QueryMap deviceInfo: @JvmSuppressWildcards Map<String, Any?>): retrofit2.Call<HistoryResponse>

    /**
     * The JSONObject center is converted with toString(), so the server receives the JSON text as
     * a single form field.
     */
    @FormUrlEncoded
    @POST("add_geofence")
    fun addGeofence(
            @Field("name") groupTitle: String,
            @Field("type") type: String,
            @Field("center") center: JSONObject,
            @Field("radius") radius: String,
            @Field("polygon_color") polygonColor: String
    ): retrofit2.Call<SuccessResponse>


    @GET("get_geofences")
    fun getGeofences(): retrofit2.Call<GeofencesGetResult>

    /**
     * A GET with only the id; the server toggles the state, so calling it twice restores the
     * original status.
     */
    @GET("change_active_geofence")
    fun changeGeofenceActiveStatus(@Query("id") geofenceId: Int): retrofit2.Call<SuccessResponse>

    /**
     * This endpoint names the parameter geofence_id, unlike the id used by
     * changeGeofenceActiveStatus.
     */
    @GET("destroy_geofence")
    fun deleteGeofence(@Query("geofence_id") geofenceId: Int): retrofit2.Call<SuccessResponse>


    /**
     * Update geofence
     */
    @FormUrlEncoded
    @POST("edit_geofence")
    fun updateGeofence(
            @Field("id") id: Int,
            @Field("name") name: String,
            @Field("polygon_color") polygonColor: String,
            @Field("type") type: String,
            @Field("polygon") polygonCoordinates: String
    ): retrofit2.Call<SuccessResponse>

    //Tasks

    //Get task priorities
    @GET("get_tasks_priorities")
    fun getTaskPriorities(): retrofit2.Call<GetTaskPrioritiesResponse>

    //Get tasks statuses
    @GET("get_tasks_statuses")
    fun getTasksStatuses(): retrofit2.Call<GetTaskStatusesResponse>

    @FormUrlEncoded
    @POST("add_task")
    fun addTask(@FieldMap taskData: MutableMap<String, Any?>): retrofit2.Call<TaskData>

    /**
     * The page number and the filter map both end up in the query string, e.g. page=2 plus any
     * status or priority entries the caller supplies.
     */
    @GET("get_tasks")
    fun getTasks(@Query("page") pageNum: Int,
                 @QueryMap parameters: MutableMap<String, Any?>
    ): retrofit2.Call<GetTasksResponse>

    /**
     * The id is substituted into the path, so id 42 posts to edit_task/42 with the map entries as
     * form fields.
     */
    @FormUrlEncoded
    @POST("edit_task/{id}")
    fun editTask(
            @Path("id") id: Int,
            @FieldMap taskData: MutableMap<String, Any?>
    ): retrofit2.Call<TaskData>

    /**
     * Same path pattern as editTask, but fetched with GET and parsed into a single-task wrapper.
     */
    @GET("get_tasks/{id}")
    fun getTask(@Path("id") id: Int): retrofit2.Call<GetTaskByIdResponse>

    /**
     * The id goes in the form body, not the path as in editTask.
     */
    @FormUrlEncoded
    @POST("destroy_task")
    fun deleteTask(@Field("id") id: Int): retrofit2.Call<SuccessResponse>

    //Events module

    @GET("get_events")
    fun fetchEvents(@Query("page") pageNum: Int): retrofit2.Call<NotificationsResult>

    /**
     * Same endpoint as fetchEvents; the extra device_id parameter narrows the page to one device.
     */
    @GET("get_events")
    fun getDeviceEvents(@Query("page") pageNum: Int, @Query("device_id") deviceId: Int): retrofit2.Call<NotificationsResult>

    /**
     * Callers that omit limit send limit=200 through Kotlin's default-argument bridge; page and
     * limit are appended alongside the map entries.
     */
    @GET("get_history_messages")
    fun getDeviceHistoryMessages(@QueryMap deviceInfo: @JvmSuppressWildcards Map<String, Any?>, @Query("page") pageNum: Int, @Query("limit") limit: Int = 200): retrofit2.Call<HistoryMessagesResponse>

    //Geofence Alerts
    @FormUrlEncoded
    @POST("add_alert")
    fun addGefenceAlert(
            @Field("name") name: String,
            @Field("type") type: String,
            @Field("devices[]") devices: List<Int>, //Array
            @Field("geofences[]") geofences: List<Int>, //Array
            @Field("zone") zone: Int?,
            @Field("schedule") schedule: Int?,
            @Field("notifications[sound][active]") soundActive: Int?,
            @Field("notifications[push][active]") pushActive: Int?,
            @Field("command[active]") commandActive: Int?,
            @Field("command[type]") commandType: String
    ): retrofit2.Call<Void>

    //Custom Alerts
    @FormUrlEncoded
    @POST("add_alert")
    fun addCustomAlert(
            @Field("name") name: String,
            @Field("devices[]") devices: List<Int>, //Array
            @Field("type") type: String,
            @Field("overspeed") overspeed: Int?,
            @Field("events_custom[]") eventsCustom: List<Int>?, //Array
            @Field("notifications[sound][active]") soundActive: Int?,
            @Field("notifications[push][active]") pushActive: Int?,
            @Field("offline_duration") offlineDuration: Int?,
            @Field("command[type]") commandType: String?,
            @Field("period") period: Int?,
            @Field("distance") distance: Int?
    ): retrofit2.Call<Void>

    //Get list of alerts
    @GET("get_alerts")
    fun getAlerts(): retrofit2.Call<GetAlertsResponse>

    //Alert changing active status
    @GET("change_active_alert")
    fun changeAlertStatus(@Query("id") alertId: Int): retrofit2.Call<SuccessResponse>

    //Delete alert
    @GET("destroy_alert")
    fun deleteAlert(@Query("alert_id") alertId: Int): retrofit2.Call<SuccessResponse>

    //Custom events
    @GET("get_custom_events_by_device")
    fun getCustomeEventByDevice(@Query("devices[]") devices: List<Int>): retrofit2.Call<CustomEventResponseWrapper>

    /**
     * Paged like the other list endpoints; the caller supplies the page number.
     */
    @GET("get_custom_events")
    fun getCustomEvents(@Query("page") pageNum: Int): retrofit2.Call<CustomEventsResponse>

    /**
     * Single values are sent under array-style names such as tag[], so the server receives one
     * condition row; a null type or showAlways is omitted from the body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("add_custom_event")
    fun addCustomEvent(
            @Field("protocol") protocol: String,
            @Field("message") message: String,
            @Field("tag[]") tag: String,
            @Field("type[]") type: Int?,
            @Field("tag_value[]") tagValue: String,
            @Field("show_always") showAlways: Int?
    ): retrofit2.Call<AddEventResponse>

    //Send SMS Command
    @FormUrlEncoded
    @POST("send_sms_command")
    fun sendSmsCommand(
            @Field("message") title: String,
            @Field("devices[]") devices: ArrayList<Int>
    ): retrofit2.Call<SuccessResponse>

    //Send GPRS Command
    @FormUrlEncoded
    @POST("send_gprs_command")
    fun sendGprsCommand(
            @Field("device_id") deviceId: Int,
            @Field("type") type: String,
            @FieldMap parameters: @JvmSuppressWildcards Map<String, Any?>? = emptyMap()
    ): retrofit2.Call<SuccessResponse>

    //Login module

    @FormUrlEncoded
    @POST("login")
    fun loginUser(
            @Field("email") email: String,
            @Field("password") password: String
    ): Call<LoginResponse>

    //Settings
    //Send FCM token
    @POST("fcm_token")
    fun refreshFcmToken(@Query("token") fcmToken: String): retrofit2.Call<Void>

    //Send Command module
    @GET("get_user_sms_templates")
    fun getUserSmsTemplates(@Query("page") page: Int): retrofit2.Call<UserSmsTemplateResponse>

    /**
     * Paged like getUserSmsTemplates, but parsed into the GPRS template response.
     */
    @GET("get_user_gprs_templates")
    fun getUserGprsTemplates(@Query("page") page: Int): retrofit2.Call<UserGprsTemplatesResponse>

    /**
     * Takes no parameters beyond the hash and language the interceptor adds.
     */
    @GET("send_command_data")
    fun getSendCommandData(): retrofit2.Call<SendCommandDataResponse>

    /**
     * Parsed as a top-level JSON array of command descriptions for the given device.
     */
    @GET("get_device_commands")
    fun getDeviceCommands(@Query("device_id") deviceId: Int): retrofit2.Call<List<DeviceCommandsResponse>>

    //Available SMS Commands
    @GET("get_user_sms_templates")
    fun getSmsTemplates(@Query("page") pageNum: Int): retrofit2.Call<SmsTemplatesResponse>

    //POI
    @GET("get_map_icons")
    fun getAllIcons(): retrofit2.Call<GetPoiIconsResponse>

    /**
     * Returns the user's own placed icons, unlike getAllIcons, which lists the icon catalogue.
     */
    @GET("get_user_map_icons")
    fun getUserPois(): retrofit2.Call<UserPoisResponse>

    /**
     * The POI id is sent under map_icon_id as a query parameter.
     */
    @GET("destroy_map_icon")
    fun deletePoi(@Query("map_icon_id") idInt: Int): retrofit2.Call<SuccessResponse>

    /**
     * The Boolean is converted with toString(), so the query carries active=true or active=false.
     */
    @GET("change_active_map_icon")
    fun changePoiActiveStatus(
            @Query("id") idInt: Int,
            @Query("active") status: Boolean
    ): retrofit2.Call<SuccessResponse>

    /**
     * Coordinates are passed as one preformatted string; the interface does not build or check
     * them.
     */
    @FormUrlEncoded
    @POST("add_map_icon")
    fun createNewPoi(
            @Field("name") name: String,
            @Field("description") description: String,
            @Field("map_icon_id") mapIconId: Int,
            @Field("coordinates") coordinates: String
    ): retrofit2.Call<SuccessResponse>


    /**
     * Takes the same fields as createNewPoi, plus the id of the POI being replaced.
     */
    @FormUrlEncoded
    @POST("edit_map_icon")
    fun updatePoi(
            @Field("id") existingId: Int,
            @Field("name") name: String,
            @Field("description") description: String,
            @Field("map_icon_id") mapIconId: Int,
            @Field("coordinates") coordinates: String
    ): retrofit2.Call<SuccessResponse>


    //Sharing
    @FormUrlEncoded
    @POST("sharing/store")
    fun getSharableLink(@Field("active") active: String, @Field("name") name: String, @Field("devices[]") devices: String, @Field("enable_expiration_date") enableExpirationDate: String,
                        @Field("expiration_by") expirationBy: String, @Field("duration") duration: String): retrofit2.Call<ShareLinkResponse>

    //Setup
    @GET("edit_setup_data")
    fun getSetupData(): retrofit2.Call<EditSetupDataResponse>

    /**
     * All entries become form fields; the map values are non-null by type, so no entry can trip
     * Retrofit's null check.
     */
    @FormUrlEncoded
    @POST("edit_setup")
    fun editSetupData(@FieldMap deviceUpdateObject: Map<String, Any>): Call<Void>

    /**
     * Device
     */
    @GET("add_device_data")
    fun editCreateDeviceData(@Query("device_id") deviceId: Int): retrofit2.Call<EditDeviceResponse>

    /**
     * The device id goes in the URL query while the edited fields go in the form body.
     */
    @FormUrlEncoded
    @POST("edit_device")
    fun editDevice(@Query("device_id") deviceId: Int, @FieldMap deviceUpdateObject: @JvmSuppressWildcards Map<String, Any>): Call<Void>

    /**
     * The active state is sent as an Int rather than a Boolean, unlike changePoiActiveStatus.
     */
    @FormUrlEncoded
    @POST("change_active_device")
    fun changeDeviceActiveStatus(@Field("id") deviceId: Int, @Field("active") activeStatus: Int): Call<Void>


    /**
     * Drivers
     */
    @GET("get_user_drivers")
    fun getUserDrivers(@Query("page") pageNum: Int): retrofit2.Call<DriversDataResponse>

    /**
     * Same map-to-form-field mapping as editDevice, without a device id, since the device does not
     * exist yet.
     */
    @FormUrlEncoded
    @POST("add_device")
    fun createDevice(@FieldMap deviceCreateObject: @JvmSuppressWildcards Map<String, Any>): Call<Void>

    /**
     * Update device
     */
    @PUT("edit_device")
    fun updateDevice(@Body device: HashMap<String, String?>): retrofit2.Call<SuccessResponse>

    /**
     * Groups
     */
    @FormUrlEncoded
    @POST("devices_groups/store")
    fun createGroup(
            @Field("title") groupTitle: String,
            @Field("devices[]") selectedAssets: ArrayList<Int>
    ): retrofit2.Call<PutDevicesGroupResponse>

    /**
     * The group id fills the path, and each list element repeats the devices[] field, e.g. [3, 7]
     * sends devices[]=3&devices[]=7; an empty list sends no devices[] field at all.
     */
    @FormUrlEncoded
    @POST("devices_groups/update/{group}")
    fun updateGroup(
            @Path("group") id: Int,
            @Field("title") groupTitle: String,
            @Field("devices[]") selectedAssets: ArrayList<Int>
    ): retrofit2.Call<PutDevicesGroupResponse>


    /**
     * Services module
     */
    @GET("services/{device_id}")
    fun getServicesByDevice(@Path("device_id") id: Int): retrofit2.Call<ServicesResponse>

    /**
     * Shares the path of getServicesByDevice; the POST method and the form map distinguish
     * creation from listing.
     */
    @FormUrlEncoded
    @POST("services/{device_id}")
    fun createNewService(@Path("device_id") id: Int, @FieldMap serviceObject: @JvmSuppressWildcards Map<String, Any>): retrofit2.Call<SuccessResponse>

    /**
     * The PATCH carries its changes in the query string, one parameter per map entry, not in a
     * body.
     */
    @PATCH("service/{service_id}")
    fun updateService(@Path("service_id") id: Int, @QueryMap service: @JvmSuppressWildcards Map<String, Any>): retrofit2.Call<SuccessResponse>

    /**
     * Fetches the options needed to fill a new-service form for this device.
     */
    @GET("services/{device_id}/create_data")
    fun getServicesCreationData(@Path("device_id") id: Int): retrofit2.Call<ServiceCreationDataResponse>

    /**
     * The singular service/ path takes a service id, while the plural services/ paths above take a
     * device id.
     */
    @DELETE("service/{service_id}")
    fun deleteServiceFromServer(@Path("service_id") id: Int): retrofit2.Call<SuccessResponse>

    //Checklist

    /**
     * Services checklists
     */

    @GET("checklists/{service_id}")
    fun getServicesChecklist(
            @Path("service_id") id: Int,
            @Query("includes") includes: String = "rows.images"
    ): retrofit2.Call<ServiceChecklistResponse>

    /**
     * Completion is sent as an Int in the query string of a PATCH.
     */
    @PATCH("checklist_row/{row_id}/status")
    fun sendChecklistRowCompletedStatus(@Path("row_id") rowId: Int, @Query("completed") status: Int): retrofit2.Call<SuccessResponse>

    /**
     * The photo travels as a single string form field, so the caller must encode the image as text
     * first.
     */
    @FormUrlEncoded
    @POST("checklist_row/{row_id}/file")
    fun uploadPhoto(@Path("row_id") rowId: Int, @Field("file") photo: String): retrofit2.Call<UploadPhotoResponse>

    /**
     * Defaults to includes=rows so templates come back with their rows embedded.
     */
    @GET("checklists/templates")
    fun getTemplatesList(@Query("includes") includes: String = "rows"): retrofit2.Call<ChecklistTemplatesResponse>

    /**
     * Attaches an existing template to the service's checklist by template id.
     */
    @FormUrlEncoded
    @POST("checklists/{service_id}")
    fun addTemplateToServiceChecklist(@Path("service_id") serviceId: Int, @Field("template_id") templateId: Int): retrofit2.Call<SuccessResponse>

    /**
     * The signature is sent as a query parameter, so its whole encoded value becomes part of the
     * URL.
     */
    @PATCH("checklist/{checklist_id}/sign")
    fun signeChecklist(@Path("checklist_id") id: Int, @Query("signature") signature: String): retrofit2.Call<SuccessResponse>

    /**
     * Each activity string repeats the rows[new][] field, one new row per element.
     */
    @FormUrlEncoded
    @POST("checklists/templates")
    fun addNewTemplate(
            @Field("name") name: String,
            @Field("type") type: Int,
            @Field("rows[new][]") activitys: ArrayList<String>
    ): retrofit2.Call<SuccessResponse>

    /**
     * Deletes by a query id on the collection path, unlike the path-based updateTemplate.
     */
    @DELETE("checklists/templates")
    fun deleteTemplate(@Query("id") templateId: Int): retrofit2.Call<SuccessResponse>

    @PATCH("checklists/templates/{template_id}")
    fun updateTemplate(
            @Path("template_id") id: Int,
            @Query("name") name: String,
            @Query("type") type: Int,
            @QueryMap map: Map<String, String>,
            @Query("rows[new][]") activitys: ArrayList<String>
    ): retrofit2.Call<SuccessResponse>

    /**
     * The path segment is named image_id, and the id placed there selects the image to delete.
     */
    @DELETE("checklist_row/{image_id}/image")
    fun deleteImageFromRow(@Path("image_id") id: Int): retrofit2.Call<SuccessResponse>

    /**
     * Deletes a checklist by query id on the collection path.
     */
    @DELETE("checklists")
    fun deleteChecklistFromService(@Query("id") checklistId: Int): retrofit2.Call<SuccessResponse>

    /**
     * Both values are sent as form fields; the interface does not compare them itself.
     */
    @FormUrlEncoded
    @POST("change_password")
    fun changePassword(
            @Field("password") password: String,
            @Field("password_confirmation") passwordConfirmation: String
    ): retrofit2.Call<SuccessResponse>


    /**
     * The operator invoke lets callers write NetworkingManager() as if calling a constructor.
     */
    companion object {
        // Each call builds a fresh client, overwrites the shared okHttpClient, and returns a new
        // API instance.
        operator fun invoke(): NetworkingManager {

            // Level NONE keeps the interceptor in the chain but makes it write nothing.
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // Request bodies and URLs carry the password and the API hash
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

            // Application interceptors run in the order added, so the logging one sees each
            // request before the hash and language are appended.
            okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .addInterceptor(getDefalutQueryInterceptor())
                    .build()

            // Uses the default argument, which reads the client assigned just above.
            return createRetrofit()
        }

        // Appends the user's API hash and language to every request
        private fun getDefalutQueryInterceptor(): Interceptor {
            // Preferences are read on every request, so a new hash or language takes effect
            // without rebuilding the client; the defaults are an empty hash and "en".
            return Interceptor { chain ->
                val request = chain.request()
                // addQueryParameter appends rather than replaces, and it applies to POST requests
                // too, e.g. get_devices becomes get_devices?user_api_hash=<hash>&lang=en.
                val newUrl = request.url().newBuilder()
                        .addQueryParameter("user_api_hash", ShPref.getString("user_hash_key_api", ""))
                        .addQueryParameter("lang", ShPref.getString("language_code_key_pref", "en"))
                        .build()
                // Copies the original request, keeping its method, headers and body, and swaps in
                // only the extended URL.
                val newRequest = request.newBuilder()
                        .url(newUrl)
                        .build()
                // Passes the rewritten request on to the rest of the chain and returns its
                // response unchanged.
                chain.proceed(newRequest)
            }
        }

        // The default argument is evaluated at call time, so omitting client before invoke() has
        // run fails at that point.
        fun createRetrofit(client: OkHttpClient = okHttpClient): NetworkingManager {
            // The base URL is read once per instance, so a later preference change needs a new
            // instance; Retrofit requires it to end with "/". The fallback resource is evaluated
            // even when the preference exists, so MainApplication.mInstance must already be set.
            val retrofit = Retrofit.Builder()
                    .client(client)
                    .baseUrl(ShPref.getString("base_app_url", MainApplication.mInstance!!.getString(R.string.default_base_url)))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            // Returns a dynamic proxy that turns each annotated method call into a Call for its
            // endpoint.
            return retrofit.create(NetworkingManager::class.java)
        }

    }
}
