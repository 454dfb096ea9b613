/*
 * Supplies fixed login-screen data: a language picker list built from string and flag resources,
 * one-entry server lists and a constant flavor string. getLanguagesList marks the entry whose
 * localized name equals the saved language preference, falling back to Brazilian Portuguese. It
 * refills one shared companion list on every call instead of building a new one.
 */
package android.aldevio.com.gpswoxclientv3.login.repository.local

import android.content.Context
import android.aldevio.com.gpswoxclientv3.models.AppLanguage

import com.smartgpsclient.ctracspv39.R

import net.alexandroid.shpref.ShPref

class LocalLoginActivityData(val context: Context) {

  /**
   * Process-wide list shared by all instances and visible from Java as a static field;
   * getLanguagesList empties and refills it on each call.
   */
  companion object{
      @JvmField
      val listOfLanguages = arrayListOf<AppLanguage>()
  }

    fun getLanguagesList():List<AppLanguage>  {

        with(listOfLanguages) {
            // Clearing first keeps repeated calls from appending a second copy of the 22 entries.
            clear()
            // Read once per call. Each entry is flagged selected when its own localized name
            // equals this string, so at most one is flagged while the name strings differ. With
            // nothing saved this is the portuguese_brazil string, so only the pt/BR entry is
            // selected.
            val selected = getSelectedLanguage()
            // Each entry passes a language code, a region string, the localized name, a flag
            // drawable and whether it matches the saved selection.
            add(
                AppLanguage(
                    "ar",
                    "AR",
                    context.getString(R.string.arabic),
                    R.drawable.ic_flag_nations_arabic,
                    selected == context.getString(R.string.arabic)
                )
            )

            add(
                AppLanguage(
                    "az",
                    "AZ",
                    context.getString(R.string.azerbaijani),
                    R.drawable.ic_flag_nation_azerbaijan,
                    selected == context.getString(R.string.azerbaijani)
                )
            )
            // en appears three times (GB, US, NZ); only the region string and name tell them
            // apart.
            add(
                AppLanguage(
                    "en",
                    "GB",
                    context.getString(R.string.english),
                    R.drawable.ic_flag_nation_united_kingdom,
                    selected == context.getString(R.string.english)
                )
            )

            add(
                AppLanguage(
                    "en",
                    "US",
                    context.getString(R.string.english_us),
                    R.drawable.ic_flag_nation_united_states,
                    selected == context.getString(R.string.english_us)
                )
            )

            // Shares es with the Spain, Dominica and Mexico entries, and the US region and flag
            // with the English (US) entry.
            add(
                AppLanguage(
                    "es",
                    "US",
                    context.getString(R.string.spanish_united_states),
                    R.drawable.ic_flag_nation_united_states,
                    selected == context.getString(R.string.spanish_united_states)
                    )
            )

            add(
                AppLanguage(
                    "en",
                    "NZ",
                    context.getString(R.string.new_zealand),
                    R.drawable.ic_flag_nation_new_zealand,
                    selected == context.getString(R.string.new_zealand)
                )
            )


            add(
                AppLanguage(
                    "fr",
                    "FR",
                    context.getString(R.string.french),
                    R.drawable.ic_flag_nation_france,
                    selected == context.getString(R.string.french)
                )
            )
            add(
                AppLanguage(
                    "de",
                    "DE",
                    context.getString(R.string.german),
                    R.drawable.ic_flag_nation_germany,
                    selected == context.getString(R.string.german)
                )
            )
            add(
                AppLanguage(
                    "de",
                    "AT",
                    context.getString(R.string.german_austria),
                    R.drawable.ic_flag_nation_austria,
                    selected == context.getString(R.string.german_austria)
                )
            )
            // Uses the legacy iw code for Hebrew, and the name resource is also called iw.
            add(
                AppLanguage(
                    "iw",
                    "IL",
                    context.getString(R.string.iw),
                    R.drawable.ic_flag_nation_israel,
                    selected == context.getString(R.string.iw)
                )
            )
            add(
                AppLanguage(
                    "it",
                    "IT",
                    context.getString(R.string.italian),
                    R.drawable.ic_flag_nation_italy,
                    selected == context.getString(R.string.italian)
                )
            )
            // Region here is written rMN, in resource-qualifier form, unlike the bare codes in the
            // other entries.
            add(
                AppLanguage(
                    "mn",
                    "rMN",
                    context.getString(R.string.mongolian),
                    R.drawable.ic_flag_nation_mongolian,
                    selected == context.getString(R.string.mongolian)
                )
            )
            add(
                AppLanguage(
                    "fa",
                    "",
                    context.getString(R.string.persian),
                    R.drawable.ic_flag_nation_iran,
                    selected == context.getString(R.string.persian)
                )
            )
            add(
                AppLanguage(
                    "pt",
                    "PT",
                    context.getString(R.string.portuguese),
                    R.drawable.ic_flag_nation_portugal,
                    selected == context.getString(R.string.portuguese)
                )
            )
            // Its name string is also the fallback in getSelectedLanguage, so this entry is
            // selected when no language is saved.
            add(
                AppLanguage(
                    "pt",
                    "BR",
                    context.getString(R.string.portuguese_brazil),
                    R.drawable.ic_flag_nation_brazil,
                    selected == context.getString(R.string.portuguese_brazil)
                )
            )
            add(
                AppLanguage(
                    "sr",
                    "RS",
                    context.getString(R.string.serbian),
                    R.drawable.ic_flag_nation_serbian,
                    selected == context.getString(R.string.serbian)
                )
            )
            add(
                AppLanguage(
                    "es",
                    "ES",
                    context.getString(R.string.spanish),
                    R.drawable.ic_flag_nation_spain,
                    selected == context.getString(R.string.spanish)
                )
            )
            add(
                AppLanguage(
                    "es",
                    "DO",
                    context.getString(R.string.spanish_dominica),
                    R.drawable.ic_flag_nation_dominica,
                    selected == context.getString(R.string.spanish_dominica)
                )
            )
            add(
                AppLanguage(
                    "es",
                    "MX",
                    context.getString(R.string.spanish_mexico),
                    R.drawable.ic_flag_nation_mexico,
                    selected == context.getString(R.string.spanish_mexico)
                )
            )
            add(
                AppLanguage(
                    "si",
                    "LK",
                    context.getString(R.string.sinhala),
                    R.drawable.ic_flag_nation_sri_lanka,
                    selected == context.getString(R.string.sinhala)
                )
            )
            // Shares the Sri Lanka flag drawable with the Sinhala entry; its region string is TA.
            add(
                AppLanguage(
                    "ta",
                    "TA",
                    context.getString(R.string.tamil),
                    R.drawable.ic_flag_nation_sri_lanka,
                    selected == context.getString(R.string.tamil)
                )
            )
            add(
                AppLanguage(
                    "th",
                    "TH",
                    context.getString(R.string.thai),
                    R.drawable.ic_flag_nation_thailand,
                    selected == context.getString(R.string.thai)
                )
            )
        }
        // Returns the shared companion list itself, not a copy, so a later call clears and refills
        // what earlier callers still hold.
        return listOfLanguages
    }

        /**
         * Returns the stored language_key_pref value, or the localized Brazilian Portuguese name
         * when nothing is stored.
         */
        private fun getSelectedLanguage(): String {
        val languageString = ShPref.getString("language_key_pref", "")
        return  languageString.ifEmpty { context.getString(R.string.portuguese_brazil) }

    }

    /**
     * Labels for the server picker; both server lists hold one entry each, this label here and
     * custom in getActualServerList.
     */
    fun getShowingServerList(): List<String>{
        val list = arrayListOf<String>()
        list.add("temp (branded)")
        return list
    }

    /**
     * A new list on every call, so callers may change it without touching other callers.
     */
    fun getActualServerList(): List<String> {
        val list = arrayListOf<String>()
        list.add("custom")
        return list
    }

    /**
     * Constant flavor string; no preference or resource is read.
     */
    fun getAppFlavor(): String {
       return "branded"
    }


}
