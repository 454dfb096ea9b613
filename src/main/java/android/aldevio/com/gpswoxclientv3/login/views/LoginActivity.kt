/*
 * Runs the login screen: it clears any stored API hash, chooses from the app flavor whether the
 * user may pick a server, and sends credentials through LoginViewModel after an internet check. On
 * sign-in, CheckInternetConnection probes a URL off the main thread, then getWithRightPrefix
 * normalizes selectedServer, saves it as base_app_url and rebuilds Retrofit before connectUser is
 * called. The login LiveData observer then saves the hash and permissions and opens
 * MainMapActivity, retries once on status -99, or shows a message. onCreate must set urlPrefix and
 * selectedServer, through enableServerSelect or disableButtonsAndServerSelect, before any sign-in
 * uses them.
 */
package android.aldevio.com.gpswoxclientv3.login.views

import android.app.Dialog
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.base.MainApplication
import android.aldevio.com.gpswoxclientv3.login.viewModels.LoginViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.models.AppLanguage
import android.aldevio.com.gpswoxclientv3.models.login.LoginResponse
import android.aldevio.com.gpswoxclientv3.models.login.Permissions
import android.aldevio.com.gpswoxclientv3.utils.adapters.LanguageSelectAdapter
import android.aldevio.com.gpswoxclientv3.utils.custom_props.BottomSheetListView
import android.aldevio.com.gpswoxclientv3.utils.custom_props.SameSelectionSpinner
import android.aldevio.com.gpswoxclientv3.utils.helpers.DialogsHelper
import android.aldevio.com.gpswoxclientv3.utils.helpers.InputDialogListener
import android.aldevio.com.gpswoxclientv3.utils.helpers.IntentHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import com.smartgpsclient.ctracspv39.R

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

import kotlinx.android.synthetic.main.activity_login_with_road.*

import net.alexandroid.shpref.ShPref

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    /**
     * Read from the view model in onCreate; the value "branded" fixes the server and hides the
     * server picker and the demo and manual links.
     */
    private lateinit var appFlavor: String

    /**
     * Matches displayedServersList by index: the spinner shows the displayed labels, and the
     * chosen position is looked up here to get the real server or the "custom" marker.
     */
    lateinit var actualServerList: List<String>
    lateinit var displayedServersList: List<String>
    lateinit var appLanguagesList: List<AppLanguage>

    /**
     * Set only by loginUserToMainContent and written to ShPref just before this screen closes.
     */
    private var apiHash: String? = null

    private lateinit var btnSignIn: CircularProgressButton
    private lateinit var mActivity: LoginActivity

    /**
     * Set once the road view is laid out, as road height plus top car height.
     */
    private var roadHeight = 0
    /**
     * Counts automatic retries after status -99. It is never reset, so only the first -99 in the
     * activity's life triggers a retry.
     */
    private var connectionAttempts = 0
    private lateinit var selectedServer: String

    /**
     * Prepended by getWithRightPrefix to servers that lack a scheme; both flavor branches in
     * onCreate assign it.
     */
    lateinit var urlPrefix: String

    /**
     * Lazy, so the provider is first queried in onCreate, after super.onCreate has run.
     */
    val mViewModel by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java) }

    companion object {
        val TAG: String = LoginActivity::class.java.simpleName
        val mInstance get() = MainApplication().getInstance()
        /**
         * Lives in the companion, so all instances share it; each onCreate recomputes it from the
         * https_on resource.
         */
        var httpsEnabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_road)

        mActivity = this

        // Clear any stored API hash
        ShPref.put("user_hash_key_api", "")
        NetworkingManager.invoke()

        appFlavor = mViewModel.getAppFlavor()

        // Either "on" or "1" in the resource turns HTTPS on; any other value leaves it off.
        httpsEnabled = getString(R.string.https_on) == "on" || getString(R.string.https_on) == "1"

        appLanguagesList = mViewModel.getSimpleCountryList()

        if (appFlavor == "branded") {
            disableButtonsAndServerSelect()
        } else {
            enableServerSelect()
        }

        // Must be assigned before the observers are registered, because their callbacks call
        // hideSignInLoading, which uses btnSignIn.
        btnSignIn = findViewById(R.id.btnSignIn)
        observeUserLoginResponse()
        setViewObservers()

        animateVehicle()
    }

    private fun animateVehicle() {
        val carTop = findViewById<ImageView>(R.id.ivCarTop)
        val carBottom = findViewById<ImageView>(R.id.ivCarBottom)
        val viewRoad = findViewById<View>(R.id.viewRoad)

        // post defers the work until after layout, so the heights are not zero. Example: road 800
        // px and car 100 px give 900, so the bottom car moves up 900 and the top car moves down
        // 900.
        viewRoad.post {
            val totalHeight = (viewRoad.getHeight() + carTop.getHeight())
            roadHeight = totalHeight

            slideToTop(carBottom, -totalHeight)
            slideToTop(carTop, totalHeight)
        }
    }

    /**
     * When an animation ends, the same translation starts again from its origin, so the car loops
     * for as long as the view lives. nextInt(5000) yields 0 to 4999, so each run lasts 5000 to
     * 9999 ms.
     */
    fun slideToTop(view: View, height: Int) {
        val animate = TranslateAnimation(0f, 0f, 0f, height.toFloat())
        animate.setDuration(Random().nextInt(5000) + 5000.toLong())
        view.startAnimation(animate)

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                slideToTop(view, height)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    override fun onStart() {
        super.onStart()

        // Server select spinner listeners.
        val serverSelectSpinner = findViewById<SameSelectionSpinner>(R.id.serverSelectSpinner)
        // Registered in every onStart. A "custom" entry, in any letter case, opens the input
        // dialog and leaves selectedServer unchanged; any other entry becomes the selected server.
        serverSelectSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (actualServerList[position].lowercase() == "custom") {
                    showCustomServerDialog()
                } else {
                    setIfServerNotSelected(actualServerList[position])
                    selectedServer = actualServerList[position]
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
    }

    /** Saves the chosen server while no base URL is stored yet. */
    fun setIfServerNotSelected(key: String) {
        // Writes only while base_app_url is empty. Once getWithRightPrefix has stored a URL, later
        // spinner picks no longer update this preference.
        if (ShPref.getString("base_app_url", "") == "") {
            ShPref.put("selected_server_key_pref", key)
        }
    }

    // <editor-fold desc="Views onclick">

    fun onLanguageClick(view: View) {
        openLanguageSelectBottomDialog()
    }

    fun onManualClick(view: View) {
        val manualLinkString = getString(R.string.manual_link)
        IntentHelper().openLink(this, manualLinkString)
    }

    fun onDemoClick(view: View) {
        // Skips the internet check and field validation. If server_domain is not "off", that
        // domain replaces the demo URL inside getWithRightPrefix.
        selectedServer = getWithRightPrefix("https://demo.tracking.example/")
        mViewModel.connectUser("demo@tracking.example", "DEMO_PASSWORD")
    }

    fun onSupportClick(view: View) {
        try {
            val whatsup = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000"))
            startActivity(whatsup)
        }catch (ex:Exception){
            Toast.makeText(this,"Please make you have the latest version of WhatsApp installed from the Google Play Store ",Toast.LENGTH_LONG).show()
        }
    }

    fun onSignInClick(view: View) {
        // The animation is reverted by hideSignInLoading, either in onPostExecute on failure or in
        // the login observer.
        btnSignIn.startAnimation()

        CheckInternetConnection().execute()
    }

    private fun fieldsValidationStatus(): Boolean {
        // The username is trimmed, so whitespace alone is rejected; the password is not trimmed,
        // and only null or empty is rejected.
        if (etUsername?.text.toString().trim() == "") {
            notifyUserAboutIssue(getString(R.string.empty_username))
            return false
        } else if (etPassword?.text.isNullOrEmpty()) {
            notifyUserAboutIssue(getString(R.string.invalid_password))
            return false
        }

        return true
    }
    // </editor-fold>

    // <editor-fold desc="ViewModel obtaining data and etc">
    private fun setViewObservers() {
        // Restore the stored credentials into the input fields.
        mViewModel.userEmail.observe(this, Observer {
            // Only non-empty values overwrite a field, so an empty stored value leaves whatever
            // the user typed.
            if (it.isNotEmpty()) etUsername?.setText(it)
        })
        mViewModel.userPassword.observe(this, Observer {
            if (it.isNotEmpty()) etPassword?.setText(it)
        })
    }

    /**
     * Observes the login response from the ViewModel.
     */
    private fun observeUserLoginResponse() {
        mViewModel.getUserInfo().observe(this, Observer {
            hideSignInLoading()

            when {
                // Status 1 with a non-empty hash logs in. Status 1 without a hash is rewritten to
                // -401, so the toast reads "Error while getting API KEY".
                it.status == 1 -> {
                    val userApiHash: String? = it.user_api_hash
                    if (!userApiHash.isNullOrEmpty()) {
                        loginUserToMainContent(userApiHash)
                        savePermissions(it.permissions)
                    } else {
                        it.status = -401
                        notifyUserAboutConnectionProblem(it)
                    }
                }
                it.status == -99 -> {
                    if (connectionAttempts == 0) {
                        // Retries with the email and password last set on the view model.
                        mViewModel.connectUser(mViewModel.userEmail.value!!, mViewModel.userPassword.value!!)
                        connectionAttempts++
                    } else {
                        notifyUserAboutConnectionProblem(it)
                    }
                }
                else -> {
                    // Any other status shows the server's message as it is.
                    Toast.makeText(mActivity, it.message.toString(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    fun savePermissions(permissions: Permissions) {
        // Both permission parts are stored as JSON strings under separate keys.
        ShPref.put("key_checklist_template", Gson().toJson(permissions.checklistTemplate))

        ShPref.put("key_checklist_qr_code", Gson().toJson(permissions.checklistQrCode))
    }

    fun loginUserToMainContent(apiHash: String) {
        this.apiHash = apiHash
        navigateToMainScreen()
    }

    private fun navigateToMainScreen() {
        // Preferences are written first; then this activity finishes and MainMapActivity starts.
        ShPref.put("user_hash_key_api", apiHash)
        ShPref.put("user_remember_me_status", cbRememberMe.isChecked)

        finish()
        startActivity<MainMapActivity>()
    }
    // </editor-fold>

    private fun saveAndRecreateServer(url: String) {
        ShPref.put("base_app_url", url)
        // Retrofit is rebuilt right after the URL is stored, and every server change in this
        // screen goes through this pair.
        NetworkingManager.createRetrofit()
    }


    // <editor-fold desc="Errors handling">
    fun notifyUserAboutConnectionProblem(loginResponse: LoginResponse?) {

        // A null response gives the generic text; -99 and -401 have their own messages, and any
        // other status gives "Failure".
        val message = when {
            loginResponse == null -> {
                "Connection Failure"
            }
            loginResponse.status == -99 -> {
                "Connection Failure, check your internet connection"
            }
            loginResponse.status == -401 -> {
                "Error while getting API KEY"
            }else -> {
                    "Failure"
            }
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun notifyUserAboutIssue(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    // </editor-fold>

    fun changePrefixToHttp(url: String): String {
        var changedUrl = url
        if (url.contains("https")) {
            changedUrl = url.replace("https", "http")
        }

        saveAndRecreateServer(changedUrl)
        return changedUrl
    }

    // <editor-fold desc="Url prefix and server select with it">
    private fun getWithRightPrefix(url: String): String {
        var urlCopy = url
        if (getString(R.string.server_domain) != "off") {
            urlCopy = "https://" + getString(R.string.server_domain)
        }
        if (!urlCopy.startsWith("http://") && !urlCopy.startsWith("https://")) {
            urlCopy = urlPrefix + urlCopy
        }
        if (!urlCopy.endsWith("/")) {
            urlCopy += "/"
        }
        // A URL that already contains "/api/" anywhere is left without a second suffix.
        if (!urlCopy.contains("/api/")) {
            urlCopy += "api/"
        }

        saveAndRecreateServer(urlCopy)

        return urlCopy
    }

    /**
     * Fills the server spinner with the displayed labels and selects the first actual server.
     */
    private fun enableServerSelect() {
        displayedServersList = mViewModel.getDisplayedServerList()
        actualServerList = mViewModel.getActualServerList()

        urlPrefix = NetworkingHelper.getCorrectUrlPrefix(httpsEnabled)

        val adapter = ArrayAdapter(this, R.layout.spinner_item, displayedServersList)

        val actualServerSpinner = findViewById<SameSelectionSpinner>(R.id.serverSelectSpinner)
        actualServerSpinner.setAdapter(adapter)
        // The first real server is the default until the spinner reports a pick; an empty list
        // would throw here.
        selectedServer = actualServerList[0]
    }

    private fun disableButtonsAndServerSelect() {
        urlPrefix = NetworkingHelper.getCorrectUrlPrefix(httpsEnabled)
        // In branded builds the server comes from the ip resource and is normalized, saved and
        // applied to Retrofit during onCreate.
        selectedServer = getWithRightPrefix(getString(R.string.ip))

        tvDemoButton.visibility = View.GONE
        tvManual.visibility = View.GONE
        tvDemoButton.visibility = View.GONE

        // Hiding the container hides the spinner, so the server cannot be changed.
        llServerSelectContainer.visibility = View.GONE
        textView_powered_by.visibility = View.GONE
        textView_aldevio.visibility = View.GONE
    }
    // </editor-fold>

    // <editor-fold desc="Bottom dialogs">
    private fun openLanguageSelectBottomDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val contentView = layoutInflater.inflate(R.layout.dialog_languages_select, null)
        val languageSelectAdapter = LanguageSelectAdapter(layoutInflater, appLanguagesList)

        val languageListView = contentView.findViewById<BottomSheetListView>(R.id.lvLanguage)
        languageListView.adapter = languageSelectAdapter
        bottomSheetDialog.setContentView(contentView)

        // Tapping the language that is already selected does nothing.
        languageListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (!appLanguagesList[position].isSelected) updateLocale(position, bottomSheetDialog)
        }

        bottomSheetDialog.show()
    }

    fun updateLocale(position: Int, bottomSheetDialog: BottomSheetDialog) {
        mInstance.onLanguageChanged(appLanguagesList[position])

        // recreate is deferred to the dismiss listener so the sheet closes before the activity
        // reloads with the new language.
        bottomSheetDialog.setOnDismissListener {
            recreate()
        }
        bottomSheetDialog.dismiss()
    }

    fun showCustomServerDialog() {

        val title = getString(R.string.custom)
        val hint = getString(R.string.inputCustom)
        val btnPositive = getString(R.string.continuestr)
        val btnNegative = getString(R.string.cancel)

        // The input is prefilled with the current selectedServer. Accepted text is normalized only
        // at sign-in; rejected text keeps the dialog open with a toast.
        DialogsHelper.showInputDialog(
            this,
            title,
            hint,
            btnPositive,
            btnNegative,
            selectedServer,
            object : InputDialogListener {
                override fun onNegativeButtonClick(dialog: Dialog) {

                }

                override fun onPositiveButtonClick(dialog: Dialog, itemText: String) {
                    if (urlValid(itemText)) {
                        selectedServer = itemText
                        dialog.dismiss()
                    } else {
                        val toast = Toast.makeText(
                            this@LoginActivity,
                            "Url is not valid!",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                }
            }
        )
    }
    // </editor-fold>

    fun hideSignInLoading() {
        // After the button shrinks back, its background is reset to the circular border drawable.
        btnSignIn.revertAnimation {
            btnSignIn.background = ContextCompat.getDrawable(mActivity, R.drawable.circular_border_shape)
        }
    }

    //NetworkChecker

    private inner class CheckInternetConnection : AsyncTask<String?, Void?, Boolean?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Returns true only when the check URL answers HTTP 200, with a 60 s connect timeout; any
         * other code or any exception gives false.
         */
        override fun doInBackground(vararg params: String?): Boolean? {
            try {
                val url = URL(getString(R.string.internet_check_url))
                val urlc = url.openConnection() as HttpURLConnection
                urlc.connectTimeout = 60000
                urlc.connect()
                if (urlc.responseCode == HttpURLConnection.HTTP_OK) {
                    return true
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                return false
            }
            return false
        }

        override fun onPostExecute(internet: Boolean?) {
            super.onPostExecute(internet)
            // Only an explicit false counts as offline; a null result falls through to the sign-in
            // branch.
            if (java.lang.Boolean.FALSE == internet) {
                hideSignInLoading()
                Toast.makeText(
                    applicationContext,
                    "Please make sure you are connected to the internet.",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // Normalizing and saving happen before field validation, so even rejected input
                // updates the stored base URL.
                selectedServer = getWithRightPrefix(selectedServer)
                if (fieldsValidationStatus()) {
                    // Verify user credentials with passing them to the ViewModel
                    val userEmail : String = etUsername.text.toString()
                    val password = etPassword.text.toString()
                    mViewModel.setUserEmail(userEmail)
                    mViewModel.setUserPassword(password)
                    mViewModel.connectUser(userEmail, password)
                }
                else {
                    hideSignInLoading()
                    return
                }

            }
        }
    }


    // <editor-fold desc="Location permission settings">
    private fun showSettingsDialog() {
        // Offers to open the app's settings; the positive button closes the dialog first, then
        // opens them.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.location_permission))
        builder.setMessage(getString(R.string.location_permission_explanation))


        builder.setPositiveButton(getString(R.string.action_settings)) { dialog, which ->
            dialog.cancel()
            openSettings()
        }

        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.cancel() }
        builder.show()

    }


    // navigating user to app settings
    private fun openSettings() {
        // Opens this app's details page in system settings; the result comes back with request
        // code 101.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.setData(uri)
        startActivityForResult(intent, 101)
    }
    // </editor-fold>
}
