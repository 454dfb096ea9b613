/*
 * Launches other apps through intents. It sends email through a chooser, opens a YouTube link
 * preferring the YouTube app, and opens web links through Anko's browse. FLAG_ACTIVITY_NEW_TASK is
 * set in each path, so any Context, not only an Activity, can start these.
 */
package android.aldevio.com.gpswoxclientv3.utils.helpers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.smartgpsclient.ctracspv39.R

import org.jetbrains.anko.browse

class IntentHelper {

    fun openEmailIntent(context: Context, subject: String?, text: String?, emails: Array<String>?) {
        // The recipient always comes from R.string.email. The subject and text are passed through
        // as given, including null.
        val sendMailTo = context.getString(R.string.email)
        val to = arrayOf(sendMailTo)
        val email = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        email.type = "message/rfc822"
        email.putExtra(Intent.EXTRA_EMAIL, to)
        email.putExtra(Intent.EXTRA_SUBJECT, subject)
        email.putExtra(Intent.EXTRA_TEXT, text)
        email.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(Intent.createChooser(email, "Send email via..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT)
                .show()
        }
    }

    fun openYoutubeLink(context: Context, link: String?) {
        var stringLink = link

        // A null link falls back to a fixed video address.
        if (stringLink == null) {
            stringLink = "https://www.youtube.com/watch?v=6rY4f6FzaHQ&"
        }

        val youtubeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(stringLink))
        youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Prefers the YouTube app; with that app absent the link opens in any app that takes it.
        youtubeIntent.setPackage("com.google.android.youtube")
        try {
            context.startActivity(youtubeIntent)
        } catch (ex: ActivityNotFoundException) {
            context.startActivity(youtubeIntent.setPackage(null))
        }
    }

    fun openLink(context: Context, link: String) {
        // The true argument asks browse to start the activity in a new task.
        context.browse(link, true)
    }

    companion object {
        const val TAG = "IntentHelper"
    }
}
