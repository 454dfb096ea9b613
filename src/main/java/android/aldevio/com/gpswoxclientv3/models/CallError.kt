/*
 * Mutable error holder whose defaults are status 0 and an empty message.
 */
package android.aldevio.com.gpswoxclientv3.models

data class CallError(
    var status: Int = 0,
    var message: String = ""
)
