package android.aldevio.com.gpswoxclientv3.models.setup.driver

/**
 * Reply of get_user_drivers; no job reads it, NetworkingManager only names it.
 */
class DriversDataResponse
