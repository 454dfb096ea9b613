package android.aldevio.com.gpswoxclientv3.models.tasks

import com.google.gson.annotations.SerializedName

/**
 * One task as the server returns it (a get_tasks element, and the reply of add_task and
 * edit_task). The keys are those of AddTaskItem plus id and status; id is kept as text.
 */
data class TaskData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("priority")
    val priority: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("invoice_number")
    val invoiceNumber: String? = null,
    @SerializedName("pickup_address")
    val pickupAddress: String? = null,
    @SerializedName("pickup_address_lat")
    val pickupAddressLat: String? = null,
    @SerializedName("pickup_address_lng")
    val pickupAddressLng: String? = null,
    @SerializedName("pickup_time_from")
    val pickupTimeFrom: String? = null,
    @SerializedName("pickup_time_to")
    val pickupTimeTo: String? = null,
    @SerializedName("delivery_address")
    val deliveryAddress: String? = null,
    @SerializedName("delivery_address_lat")
    val deliveryAddressLat: String? = null,
    @SerializedName("delivery_address_lng")
    val deliveryAddressLng: String? = null,
    @SerializedName("delivery_time_from")
    val deliveryTimeFrom: String? = null,
    @SerializedName("delivery_time_to")
    val deliveryTimeTo: String? = null
)
