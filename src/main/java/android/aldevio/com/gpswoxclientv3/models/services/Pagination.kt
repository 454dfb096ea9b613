/*
 * Holds paging metadata read from JSON: the total count, page size, current and last page numbers,
 * and the next and previous page links.
 */
package android.aldevio.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * The integers default to 0, while both links default to a new Any() and are typed Any?, so they
 * stay non-null unless null is passed or parsed.
 */
data class Pagination(
        @SerializedName("total")
        val total: Int = 0,
        @SerializedName("per_page")
        val perPage: Int = 0,
        @SerializedName("current_page")
        val currentPage: Int = 0,
        @SerializedName("last_page")
        val lastPage: Int = 0,
        @SerializedName("next_page_url")
        val nextPageUrl: Any? = Any(),
        @SerializedName("prev_page_url")
        val prevPageUrl: Any? = Any()
)
