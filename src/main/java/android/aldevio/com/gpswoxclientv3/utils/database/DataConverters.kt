/*
 * Room type converters that store list and object fields as JSON text columns with Gson and
 * rebuild them when rows are read. Every converter is a JvmStatic function on the companion, so
 * Room sees plain static methods, and each call builds its own Gson instead of sharing one. Paired
 * functions must stay symmetric: the text a writer produces is what its matching reader parses.
 */
package android.aldevio.com.gpswoxclientv3.utils.database

import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceFuelMeasurement
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceGroup
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceIconColors
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceIconsGrouped
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsDataModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsType
import android.aldevio.com.gpswoxclientv3.models.edit_device.Timezone

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlin.jvm.JvmStatic

class DataConverters {
    companion object{
        // any
        @TypeConverter
        @JvmStatic
        fun toAnyJson(obj:Any?): String? = obj.toString()
        @TypeConverter
        @JvmStatic
        fun fromAnyJson(json: String?): Any? = json

        //Fuel measurements
        @TypeConverter
        @JvmStatic
        fun deviceFuelMeasurementToString(deviceFuelMeasurement: List<DeviceFuelMeasurement>): String {
            val gson = Gson()
            return gson.toJson(deviceFuelMeasurement)
        }

        @TypeConverter
        @JvmStatic
        fun deviceFuelMeasurementFromJson(fuelMeasurementJson: String): List<DeviceFuelMeasurement> {
            // The anonymous TypeToken subclass keeps the element type List<DeviceFuelMeasurement>
            // past erasure; with a raw List, Gson would fill the list with generic maps. Malformed
            // text makes Gson throw JsonSyntaxException.
            return Gson().fromJson(
                fuelMeasurementJson,
                object : TypeToken<List<DeviceFuelMeasurement>>() {}.type
            )
        }

        // devices groups
        @TypeConverter
        @JvmStatic
        fun deviceGroupToString(deviceGroup: List<DeviceGroup>): String {
            val gson = Gson()
            return gson.toJson(deviceGroup)
        }

        @TypeConverter
        @JvmStatic
        fun deviceGroupFromJson(devGroupJson: String): List<DeviceGroup> {
            return Gson().fromJson(
                devGroupJson,
                object : TypeToken<List<DeviceGroup>>() {}.type
            )
        }

        // timezones
        @TypeConverter
        @JvmStatic
        fun timezoneToString(timezone: List<Timezone>): String {
            val gson = Gson()
            return gson.toJson(timezone)
        }
        @TypeConverter
        @JvmStatic
        fun timezoneFromString(timezoneJson: String): List<Timezone> {
            return Gson().fromJson(
                timezoneJson,
                object : TypeToken<List<Timezone>>() {}.type
            )
        }
        @TypeConverter
        @JvmStatic
        fun iconsDataModelFromString(iconsDataJson: String): IconsDataModel {
            // A single object needs no TypeToken: the Class argument is enough for Gson to build
            // an IconsDataModel.
            return Gson().fromJson(
                iconsDataJson,
                IconsDataModel::class.java
            )
        }

        // DEVICE
        @TypeConverter
        @JvmStatic
        fun devicesToString(devices: List<Device>): String {
            val gson = Gson()
            return gson.toJson(devices)
        }
        @TypeConverter
        @JvmStatic
        fun devicesListFromString(devicesJson: String): List<Device> {
            // GsonBuilder().create() with no options has the same defaults as Gson(), so device
            // lists are read with the settings devicesToString wrote them with.
            val gson = GsonBuilder().create()
            return gson.fromJson(
                devicesJson,
                object : TypeToken<List<Device>>() {}.type
            )
        }
        @TypeConverter
        @JvmStatic
        fun deviceIconColorsToJson(deviceIconColors: DeviceIconColors): String = Gson().toJson(deviceIconColors)
        @TypeConverter
        @JvmStatic
        fun deviceIconColorsFromJson(deviceIconColors: String): DeviceIconColors {
            return Gson().fromJson(
                deviceIconColors,
                DeviceIconColors::class.java
            )
        }
        @TypeConverter
        @JvmStatic
        fun deviceIconsGroupedToJson(deviceIconsGrouped: DeviceIconsGrouped): String = Gson().toJson(deviceIconsGrouped)
        @TypeConverter
        @JvmStatic
        fun deviceIconsGroupedFromJson(deviceIconsGrouped: String): DeviceIconsGrouped {
            return Gson().fromJson(
                deviceIconsGrouped,
                DeviceIconsGrouped::class.java
            )
        }

        @TypeConverter
        @JvmStatic
        fun iconsTypeToJson(iconsType: IconsType): String = Gson().toJson(iconsType)
        @TypeConverter
        @JvmStatic
        fun iconsTypeFromJson(iconsType: String): IconsType {
            // Parsing uses the class literal, so the stored JSON must describe one IconsType
            // object, not an array.
            return Gson().fromJson(
                iconsType,
                IconsType::class.java
            )
        }
    }
}
