package android.aldevio.com.gpswoxclientv3.models.edit_device

/**
 * No code reads any key of this object, so Gson keeps it whole as a map of its JSON keys.
 */
typealias MapControls = Map<String, Any?>
