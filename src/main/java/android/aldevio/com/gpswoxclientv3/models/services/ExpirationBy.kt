/*
 * Maps a JSON object with odometer, engine_hours and days keys onto three string properties.
 */
package android.aldevio.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class ExpirationBy(
        @SerializedName("odometer")
        val odometer: String = "",
        @SerializedName("engine_hours")
        val engineHours: String = "",
        @SerializedName("days")
        val days: String = "")
