/*
 * Maps device fields and a saved preference to UI colors and to the language choices offered in
 * settings. The two device methods match a string field against fixed values and fall back to red
 * or to the primary color. getLanguagesList builds a new list on each call. It marks an entry as
 * selected when that entry's localized display name equals the name that getSelectedLanguage reads
 * from ShPref. For that match to work, the stored preference has to be that display string, not a
 * language code.
 */
package android.aldevio.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.AppLanguage
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import androidx.core.content.ContextCompat
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref

object OthersHelpers {

    /**
     * Returns a color resource id, which callers still have to resolve to a color. Because
     * icon_color is lowercased first, "Blue" and "BLUE" both give material_blue600; unknown or
     * missing colors give red.
     */
    fun getDeviceArrowColor(dev: Device): Int {

        return when (dev.icon_color?.toLowerCase()) {
            "blue" -> R.color.material_blue600
            "yellow" -> R.color.material_yellow600
            "orange" -> R.color.material_orange600
            "red" -> R.color.material_red600
            "green" -> R.color.material_green600
            "black" -> R.color.material_black
            null -> R.color.material_red600
            else -> R.color.material_red600
        }
    }

    /**
     * Unlike getDeviceArrowColor, this returns a resolved color int. The online string is compared
     * as is, so case matters. "ack" and "engine" share yellow, and null or unmatched values use
     * the primary color.
     */
    fun getDeviceStatusColor(context: Context, dev: Device): Int {

        return when (dev.online) {
            "online" -> ContextCompat.getColor(context, R.color.material_green500)
            "ack" -> ContextCompat.getColor(context, R.color.material_yellow500)
            "engine" -> ContextCompat.getColor(context, R.color.material_yellow500)
            "offline" -> ContextCompat.getColor(context, R.color.material_red500)
            null -> ContextCompat.getColor(context, R.color.primary)
            else -> ContextCompat.getColor(context, R.color.primary)
        }
    }

    /**
     * The order of the add calls is the display order. At most one entry is marked selected, since
     * only an exact match with one localized name sets the flag.
     */
    fun getLanguagesList(context: Context): MutableList<AppLanguage> {

        val array: MutableList<AppLanguage> = mutableListOf()

        array.clear()

        // Read once, so every entry is compared against the same stored value.
        val selectedLanguage = getSelectedLanguage(context)

        array.add(
            AppLanguage(
                "ar",
                "AR",
                context.getString(R.string.arabic),
                R.drawable.ic_flag_nations_arabic,
                selectedLanguage == context.getString(R.string.arabic)
            )
        )

        array.add(
            AppLanguage(
                "az",
                "AZ",
                context.getString(R.string.azerbaijani),
                R.drawable.ic_flag_nation_azerbaijan,
                selectedLanguage == context.getString(R.string.azerbaijani)
            )
        )

        // English appears twice with different country codes, and en-US and es-US share the US
        // flag. Entries therefore differ by country code and display name, not by language code
        // alone.
        array.add(
            AppLanguage(
                "en",
                "GB",
                context.getString(R.string.english),
                R.drawable.ic_flag_nation_united_kingdom,
                selectedLanguage == context.getString(R.string.english)
            )
        )
        array.add(
            AppLanguage(
                "en",
                "US",
                context.getString(R.string.english_us),
                R.drawable.ic_flag_nation_united_states,
                selectedLanguage == context.getString(R.string.english_us)
            )
        )
        array.add(
            AppLanguage(
                "es",
                "US",
                context.getString(R.string.spanish_united_states),
                R.drawable.ic_flag_nation_united_states,
                selectedLanguage == context.getString(R.string.spanish_united_states)
            )
        )

        array.add(
            AppLanguage(
                "en",
                "NZ",
                context.getString(R.string.new_zealand),
                R.drawable.ic_flag_nation_new_zealand,
                selectedLanguage == context.getString(R.string.new_zealand)
            )
        )

        array.add(
            AppLanguage(
                "fr",
                "FR",
                context.getString(R.string.french),
                R.drawable.ic_flag_nation_france,
                selectedLanguage == context.getString(R.string.french)
            )
        )
        array.add(
            AppLanguage(
                "de",
                "DE",
                context.getString(R.string.german),
                R.drawable.ic_flag_nation_germany,
                selectedLanguage == context.getString(R.string.german)
            )
        )
        array.add(
            AppLanguage(
                "de",
                "AT",
                context.getString(R.string.german_austria),
                R.drawable.ic_flag_nation_austria,
                selectedLanguage == context.getString(R.string.german_austria)
            )
        )
        // iw is the older Java Locale code for Hebrew.
        array.add(
            AppLanguage(
                "iw",
                "IL",
                context.getString(R.string.iw),
                R.drawable.ic_flag_nation_israel,
                selectedLanguage == context.getString(R.string.iw)
            )
        )
        array.add(
            AppLanguage(
                "it",
                "IT",
                context.getString(R.string.italian),
                R.drawable.ic_flag_nation_italy,
                selectedLanguage == context.getString(R.string.italian)
            )
        )

        array.add(
            AppLanguage(
                "fa",
                "",
                context.getString(R.string.persian),
                R.drawable.ic_flag_nation_iran,
                selectedLanguage == context.getString(R.string.persian)
            )
        )

        // This name is also the fallback in getSelectedLanguage, so it is the entry marked
        // selected when no language has been saved yet.
        array.add(
            AppLanguage(
                "pt",
                "PT",
                context.getString(R.string.portuguese),
                R.drawable.ic_flag_nation_portugal,
                selectedLanguage == context.getString(R.string.portuguese)
            )
        )
        array.add(
            AppLanguage(
                "pt",
                "BR",
                context.getString(R.string.portuguese_brazil),
                R.drawable.ic_flag_nation_brazil,
                selectedLanguage == context.getString(R.string.portuguese_brazil)
            )
        )
        array.add(
            AppLanguage(
                "sr",
                "RS",
                context.getString(R.string.serbian),
                R.drawable.ic_flag_nation_serbian,
                selectedLanguage == context.getString(R.string.serbian)
            )
        )

        array.add(
            AppLanguage(
                "es",
                "ES",
                context.getString(R.string.spanish),
                R.drawable.ic_flag_nation_spain,
                selectedLanguage == context.getString(R.string.spanish)
            )
        )
        array.add(
            AppLanguage(
                "es",
                "DO",
                context.getString(R.string.spanish_dominica),
                R.drawable.ic_flag_nation_dominica,
                selectedLanguage == context.getString(R.string.spanish_dominica)
            )
        )
        array.add(
            AppLanguage(
                "es",
                "MX",
                context.getString(R.string.spanish_mexico),
                R.drawable.ic_flag_nation_mexico,
                selectedLanguage == context.getString(R.string.spanish_mexico)
            )
        )
        array.add(
            AppLanguage(
                "th",
                "TH",
                context.getString(R.string.thai),
                R.drawable.ic_flag_nation_thailand,
                selectedLanguage == context.getString(R.string.thai)
            )
        )
        // Each call returns a new list, so changes a caller makes do not affect later calls.
        return array
    }

    /**
     * Reads the display name saved under language_key_pref. ShPref returns the supplied default
     * when the key is missing, and the check below treats that default as unset.
     */
    private fun getSelectedLanguage(context: Context): String {
        var selectedLanguageName = ShPref.getString("language_key_pref", "")
        if (selectedLanguageName == "") {
            // Portuguese is the default language when none has been chosen
            selectedLanguageName =
                context.getString(R.string.portuguese)
        }
        return selectedLanguageName
    }
}
