/*
 * Gson model of one checklist, holding the ids that tie it to a template and a service, a name, a
 * type code and its rows.
 */
package android.aldevio.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

/**
 * signature and completedAt are typed Any?, so each holds whatever JSON value arrives for its key.
 */
data class Data(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("template_id")
    val templateId: Int = 0,
    @SerializedName("service_id")
    val serviceId: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("rows")
    val rows: List<Row> = arrayListOf(),
    @SerializedName("signature")
    val signature: Any? = Any(),
    @SerializedName("completed_at")
    val completedAt: Any? = Any()
)
