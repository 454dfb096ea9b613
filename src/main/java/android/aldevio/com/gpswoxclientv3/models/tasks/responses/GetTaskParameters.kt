/*
 * Holds task search filters as mutable fields, each defaulting to zero or an empty string.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

data class GetTaskParameters(
    var search_device_id: Int = 0,
    var search_task_status: Int = 0,
    var search_time_from: String = "",
    var search_time_to: String = "",
    var search_invoice_number: String = "",
)
