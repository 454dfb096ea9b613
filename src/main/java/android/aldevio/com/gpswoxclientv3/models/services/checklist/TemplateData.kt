/*
 * Gson model of a checklist template with its id, name, type and rows; the JSON key "rows" fills
 * templateData.
 */
package android.aldevio.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class TemplateData(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("rows")
    val templateData: List<TemplateRowsData> = emptyList(),
)
