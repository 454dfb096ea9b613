/*
 * Reads a JSON "data" extra from the launching intent and parses it into a device-history request
 * object. It hands that object to a shared view model, which loads the history and its messages.
 * Observers and bottom navigation are set up only after a successful parse; a missing or null
 * value shows a short toast and closes the screen instead. Errors emitted by the view model are
 * toasted, and the sentinel "NULL" also closes the screen.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

class HistoryDetailsActivity : AppCompatActivity() {

    /**
     * Lazy, so the view model is fetched only on first use, after the activity exists; it is
     * scoped to this activity, so every lookup with this activity returns the same instance.
     */
    private val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(this).get(HistoryDetailsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_details)

        val bundle = intent.extras
        checkArguments(bundle)
    }

    private fun checkArguments(bundle: Bundle?){
        // Any value stored under "data" is turned into a string; a missing bundle or key yields an
        // empty string, which the check below treats as no data.
        val data = if (bundle != null && bundle.get("data") != null){
            bundle.get("data").toString()
        }else{
            ""
        }

        if (data != ""){
            // Gson returns null when the text is the JSON literal null, and throws on malformed
            // JSON rather than reaching the else branch.
            val deviceMapData = Gson().fromJson(data, HistorySelectActivity.DeviceHistoryData::class.java)

            if (deviceMapData != null) {
                // Requests start before the observer attaches; LiveData hands the latest value to
                // a newly active observer, so an error set earlier still arrives, though only the
                // most recent one.
                prepareDeviceDataCall(deviceMapData)
                setObservers()
                setNavigation()
            }else{
                val toast = Toast.makeText(this, "data null", Toast.LENGTH_SHORT)
                toast.show()
                finish()
            }
        }else{
            val toast = Toast.makeText(this, "data null", Toast.LENGTH_SHORT)
            toast.show()
            finish()
        }

    }

    private fun setNavigation(){
        // The nav host must already be inflated by setContentView, or the lookup fails.
        val navController = findNavController(R.id.historyNavigationFragmentContainer)
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navBottomHistory)
        bottomNavigationView.setupWithNavController(navController)

        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            finish()
        }
    }

    private fun prepareDeviceDataCall(deviceHistoryData: HistorySelectActivity.DeviceHistoryData){
        sharedViewModel.setInfoData(deviceHistoryData)
        sharedViewModel.getHistoryData()
        sharedViewModel.fetchDeviceMessages()
    }

    private fun setObservers(){
        sharedViewModel.observeGlobalErrorMessage().observe(this, object : Observer<String>{
            override fun onChanged(errorMessage: String?) {
                Log.e("HISTORY_ERROR", errorMessage!!)
                val toast = Toast.makeText(this@HistoryDetailsActivity, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
                // The repository sets "NULL" when the server returns no history items or no
                // messages, so an empty result closes the screen after the toast.
                if (errorMessage == "NULL"){
                    finish()
                }
            }

        })
    }
}
