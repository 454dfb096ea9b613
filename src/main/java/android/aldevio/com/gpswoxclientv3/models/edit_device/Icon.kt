/*
 * Gson model of one icon entry with its size, order, type and path; id, path and isSelected are
 * var, so they can change after parsing.
 */
package android.aldevio.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * isSelected has no SerializedName, so Gson matches it by its field name; userId is typed Any and
 * defaults to a bare object.
 */
data class Icon(
    @SerializedName("by_status")
    val byStatus: String = "",
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("order")
    val order: Int = 0,
    @SerializedName("path")
    var path: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("user_id")
    val userId: Any = Any(),
    @SerializedName("width")
    val width: Int = 0,
    var isSelected: Boolean = false
)
