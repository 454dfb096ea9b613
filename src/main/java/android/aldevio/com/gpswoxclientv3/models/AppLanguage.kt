/*
 * Mutable language entry with codes, display name, image id and selection flag.
 */
package android.aldevio.com.gpswoxclientv3.models

class AppLanguage(
    var languageCode: String?,
    var contryCode: String?,
    var languageFullName: String?,
    var languageImage: Int,
    var isSelected: Boolean
)
