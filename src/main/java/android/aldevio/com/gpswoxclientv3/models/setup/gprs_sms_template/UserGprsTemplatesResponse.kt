package android.aldevio.com.gpswoxclientv3.models.setup.gprs_sms_template

/**
 * Reply of get_user_gprs_templates; no job reads it, NetworkingManager only names it.
 */
class UserGprsTemplatesResponse
