/*
 * Pairs an integer status with a URL string, using the property names themselves as keys.
 */
package android.aldevio.com.gpswoxclientv3.models.sharing

data class ShareLinkResponse(
    val status: Int,
    val url: String
)
