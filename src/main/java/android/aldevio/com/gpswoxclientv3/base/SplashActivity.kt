/*
 * Picks the first real screen at launch from two saved ShPref values, then closes itself.
 */
package android.aldevio.com.gpswoxclientv3.base

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.login.views.LoginActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.alexandroid.shpref.ShPref

class SplashActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val loginIntent = Intent(this, LoginActivity::class.java)
        val mainIntent = Intent(this, MainMapActivity::class.java)
        val remember = ShPref.getBoolean("user_remember_me_status", false)
        val hash = ShPref.getString("user_hash_key_api", "")

        val intent = when (userConnected(remember, hash)) {
            true -> mainIntent
            false -> loginIntent
        }

        startActivity(intent)
        // Finishing the splash keeps Back on the next screen from returning here.
        finish()
    }

   /**
    * True only when remember-me is set and an API hash is stored; remember true with an empty hash
    * still opens login.
    */
   private fun userConnected(remember: Boolean, hash: String) =
        remember && hash.isNotEmpty()
}
