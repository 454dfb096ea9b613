package android.aldevio.com.gpswoxclientv3.models.setup.edit_setup_data

/**
 * Reply of edit_setup_data; no job reads it, NetworkingManager only names it.
 */
class EditSetupDataResponse
