/*
 * Mutable holder for setup settings such as the SMS gateway, timezone, dst and unit choices, set
 * field by field before saving.
 */
package android.aldevio.com.gpswoxclientv3.models.setup

class SaveSetupDataObject {

    /**
     * These two Ints are non-null and start at 0 rather than null.
     */
    var sms_gateway: Int = 0
    var timezone_id: Int = 0
    var auth_id: String? = ""
    var auth_token: String? = ""
    var authentication: Int? = 0
    var customHeaders: String? = ""
    var date_from: String? = ""
    var date_to: String? = ""
    var dst_country_id: Int? = 0
    var dst_type: String? = ""
    var encoding: String? = ""
    /**
     * Unlike most String fields here, groups and the unit_of_* fields are non-nullable and start
     * as empty strings.
     */
    var groups: String = ""
    var month_from: Int? = 0
    var month_to: Int? = 0
    var password: String? = ""
    var request_method: String? = ""
    var senders_phone: String? = ""
    var sms_gateway_url: String? = ""
    var time_from: String? = ""
    var time_to: String? = ""
    var unit_of_altitude: String = ""
    var unit_of_capacity: String = ""
    var unit_of_distance: String = ""
    var username: String? = ""
    var week_day_from: Int? = 0
    var week_day_to: Int? = 0
    var week_pos_from: Int? = 0
    var week_pos_to: Int? = 0
    var week_start_day: Int? = 0

}
