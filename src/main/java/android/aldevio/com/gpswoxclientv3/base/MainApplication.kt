/*
 * Application class that runs first and prepares process-wide state: it stores itself in a static
 * field, initializes ShPref and ThreeTen, and on Android 8.0 and later registers the
 * high-importance in-app notification channel. getContext reads the static instance, and
 * onLanguageChanged stores a selected AppLanguage through ShPref and LanguageHelper.
 */
package android.aldevio.com.gpswoxclientv3.base

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.aldevio.com.gpswoxclientv3.models.AppLanguage
import android.aldevio.com.gpswoxclientv3.utils.helpers.LanguageHelper
import android.os.Build

import com.jakewharton.threetenabp.AndroidThreeTen
import com.smartgpsclient.ctracspv39.R

import net.alexandroid.shpref.ShPref

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Set first, so getContext and mInstance are usable as soon as onCreate has run.
        mInstance = this

        // ShPref must be initialized before any get or put, including the token check in the
        // messaging service and onLanguageChanged below.
        ShPref.init(this, 0)
        AndroidThreeTen.init(this)

        // NotificationChannel exists only from Android 8.0; earlier versions post notifications
        // without channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerInAppNotificationsChanel()
    }

    fun getInstance(): MainApplication {
        if (mInstance == null) mInstance = MainApplication()
        return mInstance as MainApplication
    }

    private fun registerInAppNotificationsChanel() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val name: CharSequence = getString(R.string.notif_chanel_name)
        val description: String = getString(R.string.notif_chanel_description)
        val importance = NotificationManager.IMPORTANCE_HIGH

        /** Create notification chanel for in app notifications */
        val notifChannel = NotificationChannel(getString(R.string.default_notification_channel_id), name, importance)

        notifChannel.importance = importance
        notifChannel.description = description
        notifChannel.enableLights(true)
        notifChannel.lightColor = Color.BLUE
        notifChannel.setShowBadge(true)
        notifChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // Creating a channel whose id already exists does not change its importance or other
        // user-adjustable settings; the system keeps those from the first creation.
        notificationManager.createNotificationChannel(notifChannel)
    }

    companion object {

        @JvmField
        var mInstance: MainApplication? = null

    }

    /**
     * The !! throws if called before onCreate has set mInstance.
     */
    fun getContext(): Context = mInstance!!.applicationContext

    fun onLanguageChanged(appLanguage: AppLanguage) {
        // The language code is always written to the preference, even when empty, while the
        // LanguageHelper stores below run only for non-empty values that differ from the current
        // ones.
        ShPref.put("language_code_key_pref", appLanguage.languageCode)
        if (appLanguage.languageCode != "" && appLanguage.languageCode != LanguageHelper.getUserLanguage(this)) LanguageHelper.storeUserLanguage(this, appLanguage.languageCode)
        if (appLanguage.contryCode != "" && appLanguage.contryCode != LanguageHelper.getUserCountry(this)) LanguageHelper.storeUserCountry(this, appLanguage.contryCode)
        LanguageHelper.saveUserSelectedLanguage(appLanguage.languageFullName)
    }

}
