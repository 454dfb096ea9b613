/*
 * Holds a task's device, title, comment, priority, invoice number, and pickup and delivery legs,
 * each with an address, coordinates and a time window. Gson writes each field under a key that
 * matches its property name. Coordinates and times are plain strings, so the code that builds the
 * item must format them. All fields are var, so an item can be changed after it is built.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks

import com.google.gson.annotations.SerializedName

/**
 * Only status has a default, so every other field must be given when an item is built.
 */
data class AddTaskItem (
    @SerializedName("device_id")
    var device_id:String,

    @SerializedName("title")
    var title:String,

    @SerializedName("comment")
    var comment:String,

    @SerializedName("priority")
    var priority:String,

    @SerializedName("invoice_number")
    var invoice_number:String,

    @SerializedName("pickup_address")
    var pickup_address:String,

    @SerializedName("pickup_address_lat")
    var pickup_address_lat:String,

    @SerializedName("pickup_address_lng")
    var pickup_address_lng:String,

    @SerializedName("pickup_time_from")
    var pickup_time_from:String,

    @SerializedName("pickup_time_to")
    var pickup_time_to:String,

    @SerializedName("delivery_address")
    var delivery_address:String,

    @SerializedName("delivery_address_lat")
    var delivery_address_lat:String,

    @SerializedName("delivery_address_lng")
    var delivery_address_lng:String,

    @SerializedName("delivery_time_from")
    var delivery_time_from:String,

    @SerializedName("delivery_time_to")
    var delivery_time_to:String,
    // Sent only by a status edit; a null value is left out of the request.
    @SerializedName("status")
    var status:String? = null
)
