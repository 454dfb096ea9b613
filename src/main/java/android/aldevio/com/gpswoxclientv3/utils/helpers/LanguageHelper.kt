package android.aldevio.com.gpswoxclientv3.utils.helpers

import android.aldevio.com.gpswoxclientv3.base.MainApplication
import android.content.Context
import android.content.res.Configuration

import net.alexandroid.shpref.ShPref

import java.util.Locale

/**
 * The UI language the user chose. Language and country live in their own preferences file, so a
 * logout (which clears ShPref) keeps them.
 */
object LanguageHelper {

    /**
     * Renaming this file or its keys loses every stored language choice.
     */
    private const val PREFS_NAME = "language_helper"
    private const val KEY_LANGUAGE = "user_language"
    private const val KEY_COUNTRY = "user_country"

    /** The context with the stored language; without a stored language, the context as it is. */
    fun changeLang(context: Context?): Context {
        // Without a context the application context is used. mInstance must be set by then, or !!
        // throws.
        val base = context ?: MainApplication.mInstance!!.applicationContext
        val language = getUserLanguage(base)
        if (language.isNullOrEmpty()) return base
        val country = getUserCountry(base)
        // For example, language "pt" with country "BR" gives the locale pt_BR.
        val locale = if (country.isNullOrEmpty()) Locale(language) else Locale(language, country)
        // This is a copy, so the base context's own configuration stays unchanged.
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }

    fun getUserLanguage(context: Context): String? = prefs(context).getString(KEY_LANGUAGE, null)

    fun getUserCountry(context: Context): String? = prefs(context).getString(KEY_COUNTRY, null)

    fun storeUserLanguage(context: Context, code: String?) {
        // apply writes in the background. A null code removes the key, so changeLang then returns
        // the plain context.
        prefs(context).edit().putString(KEY_LANGUAGE, code).apply()
    }

    fun storeUserCountry(context: Context, code: String?) {
        prefs(context).edit().putString(KEY_COUNTRY, code).apply()
    }

    /** The display name of the chosen language, which the language lists mark as selected. */
    fun saveUserSelectedLanguage(fullName: String?) {
        ShPref.put("language_key_pref", fullName)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
