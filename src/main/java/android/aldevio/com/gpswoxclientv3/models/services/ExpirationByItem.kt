/*
 * Pairs a display title with its value as two plain strings, with no JSON key mapping.
 */
package android.aldevio.com.gpswoxclientv3.models.services

data class ExpirationByItem(val title: String, val value: String)
