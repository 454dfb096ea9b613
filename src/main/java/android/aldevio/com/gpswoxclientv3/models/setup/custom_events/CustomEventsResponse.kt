package android.aldevio.com.gpswoxclientv3.models.setup.custom_events

/**
 * Reply of get_custom_events; no job reads it, NetworkingManager only names it.
 */
class CustomEventsResponse
