package android.aldevio.com.gpswoxclientv3.models.poi.icons

/**
 * Reply of get_map_icons; no job reads it, NetworkingManager only names it.
 */
class GetPoiIconsResponse
