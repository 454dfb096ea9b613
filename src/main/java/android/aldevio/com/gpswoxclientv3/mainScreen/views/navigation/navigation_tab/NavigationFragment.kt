/*
 * Builds the navigation menu screen as a vertical list whose entries either open a device picker,
 * launch a screen or show a dialog. Entries that need a device start the object list for a result
 * with a request code. onActivityResult then sends the chosen device to the screen that matches
 * that code. Password changes go through the activity-scoped shared view model, and its response
 * LiveData is observed here to show loading, show errors or confirm success. A successful change
 * ends in the same logout sequence as the Exit entry: token update, preference wipe, then the
 * login screen.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab

import android.app.Activity
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseFragment
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.login.views.LoginActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.map.FuelCostDialogFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivityV2
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.sharing.LocationShareActivity
import android.aldevio.com.gpswoxclientv3.utils.Constant
import android.aldevio.com.gpswoxclientv3.utils.adapters.MenuItem
import android.aldevio.com.gpswoxclientv3.utils.adapters.NavMenuAdapter
import android.aldevio.com.gpswoxclientv3.utils.networking.FreeRequestCallers
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import net.alexandroid.shpref.ShPref

class NavigationFragment : BaseFragment() {

    /**
     * Holds the open change-password dialog so the success path can dismiss it. It is replaced
     * each time the dialog opens and is not cleared after dismissal.
     */
    private var dialogChangePassword: AppCompatDialog? = null
    var adapter: NavMenuAdapter? = null

    /**
     * Set in onActivityCreated. The password actions use it with !!, so they rely on that having
     * run first.
     */
    private var mSharedViewModel: MainFragmentsSharedViewModel? = null
    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated before prepareRc, which finds the RecyclerView through rootView with !! and
        // would throw if this were still null.
        rootView = inflater.inflate(R.layout.navigation_fragment, container, false)

        prepareRc()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the host activity, so this instance and its LiveData are the same ones that
        // other fragments of that activity get.
        mSharedViewModel =
            ViewModelProviders.of(requireActivity()).get(MainFragmentsSharedViewModel::class.java)

        // Observed with the view lifecycle, so updates stop when the view is destroyed and a
        // recreated view does not stack duplicate observers.
        mSharedViewModel!!.mChangePasswordResponse.observe(viewLifecycleOwner, Observer {
            observeChangePasswordResponse(it)
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(): NavigationFragment {
            return NavigationFragment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled picks are ignored, and a null device from Constant.getDevice starts nothing.
        // For example, choosing a device after the History entry returns code 1000 and opens
        // HistoryActivity in history mode.
        if (resultCode == Activity.RESULT_OK) {
            val device = Constant.getDevice(data)
            // Request codes match those passed to openDeviceSelection
            if (device != null) when (requestCode) {
                1000 ->
                    startActivity(HistoryActivity.getInstanceForHistory(requireContext(), device))
                2000 ->
                    startActivity(HistoryActivity.getInstanceForDashboard(requireContext(), device))
                3000 ->
                    startActivity(GprsCommandsActivityV2.getInstance(requireContext(), device))
                4000 ->
                    startActivity(LocationShareActivity.getInstance(requireContext(), device))
            }
        }
    }

    /**
     * Shown only while a context exists, since requireContext would throw otherwise. "Sim"
     * finishes the host activity and "Não" only closes the dialog.
     */
    private fun askForConfirmation() {
        if (context != null) {
            val alertDialog = AlertDialog.Builder(requireContext())
                .setMessage("Deseja fechar o aplicativo ?")
                .setPositiveButton("Sim"
                ) { _, _ -> requireActivity().finish() }
                .setNegativeButton("Não"
                ) { _, _ -> }
                .create()
            alertDialog.show()
        }
    }

    private fun clearUser() {
        // The token update is issued before ShPref.clear wipes stored preferences. The login
        // screen is then started before the current activity finishes.
        FreeRequestCallers.updateTokenServerRequest("logoutkey")
        ShPref.clear()
        deleteFirebaseInstance()
        startActivity(Intent(requireContext(), LoginActivity::class.java))
        requireActivity().finish()
    }

    private fun openChangePasswordDialog() {
        val dialog = AppCompatDialog(requireContext())
        dialogChangePassword = dialog
        dialog.setContentView(R.layout.dialog_change_password)
        val edNewPass = dialog.findViewById<AppCompatEditText>(R.id.edNewPass)
        val edRetypePass = dialog.findViewById<AppCompatEditText>(R.id.edRetypePass)
        val btnChangePassword = dialog.findViewById<AppCompatButton>(R.id.btnChangePassword)!!

        btnChangePassword.setOnClickListener {
            // Trims spaces and every control character (anything at or below ' ') from both ends
            // of each field before the checks.
            val password = edNewPass!!.text.toString().trim { it <= ' ' }
            val passwordConfirm = edRetypePass!!.text.toString().trim { it <= ' ' }
            when {
                // The empty check comes first, so two blank fields show the missing-field message
                // instead of passing the equality test.
                password.isEmpty() || passwordConfirm.isEmpty() -> Toast.makeText(
                    requireContext(),
                    getString(R.string.error_not_all_fields_entered),
                    Toast.LENGTH_SHORT
                ).show()
                // Only non-empty, equal values reach changePassword. Its result arrives through
                // observeChangePasswordResponse, and the dialog stays open until Success.
                password != passwordConfirm -> Toast.makeText(
                    requireContext(),
                    getString(R.string.password_not_match),
                    Toast.LENGTH_SHORT
                ).show()
                else -> mSharedViewModel!!.changePassword(
                    password,
                    passwordConfirm
                )
            }
        }

        dialog.show()
    }

    private fun openFueCostDialog() {
        val dialog = FuelCostDialogFragment()
        dialog.show(requireActivity().supportFragmentManager, "TAG_FUEL_COST")
    }

    private fun observeChangePasswordResponse(response: Result<Boolean>) {
        // Every response first hides the loader. Loading shows it again, while Failure and Success
        // leave it hidden.
        hideLoading()
        when (response) {
            is Result.Failure -> makeToast(response.message.toString())
            is Result.Loading -> showLoading()
            is Result.Success -> {
                dialogChangePassword?.dismiss()
                showChangePasswordSuccessfullyDialog()
            }
        }
    }

    private fun showChangePasswordSuccessfullyDialog() {
        val dialog = AppCompatDialog(requireContext())
        // Not cancelable, so the only way out is OK, which forces the logout.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_updated_successfully)

        val btnOk = dialog.findViewById<Button>(R.id.btnOk)!!

        btnOk.setOnClickListener {
            // Preferences are cleared here and again inside clearUser. Any exception from the
            // dismiss-and-logout sequence is printed instead of crashing the screen.
            try {
                if (dialogChangePassword != null) {
                    dialogChangePassword!!.dismiss()
                }
                dialog.dismiss()
                ShPref.clear()
                clearUser()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        dialog.show()
    }

    fun deleteFirebaseInstance() {
        val thread = Thread {}
        thread.start()
    }

    private fun prepareRc() {

        adapter = NavMenuAdapter {
            handleDrawerClick(it)
        }

        // Lays the items out as a vertical list. The adapter's click lambda feeds every tapped
        // item to handleDrawerClick.
        rootView!!.findViewById<RecyclerView>(R.id.rcMenuButtons)!!.also {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            it.adapter = adapter
        }
    }

    /**
     * Device-based entries first pick a device, each with its own code: History 1000, Dashboard
     * 2000, Commands 3000, ShareLocation 4000. onActivityResult maps these codes back to screens,
     * and the other entries act directly. Exit runs the full logout, Logout only asks whether to
     * close the app, and unmatched items do nothing.
     */
    private fun handleDrawerClick(menuItem: MenuItem) {
        if (menuItem is MenuItem.History)
            openDeviceSelection(1000)

        else if (menuItem is MenuItem.Commands)
            openDeviceSelection(3000)

        else if (menuItem is MenuItem.Dashboard)
            openDeviceSelection(2000)

        else if (menuItem is MenuItem.ShareLocation)
            openDeviceSelection(4000)

        else if (menuItem is MenuItem.Support)
            openWhatsAppIntent()

        else if (menuItem is MenuItem.Alert)
            requireActivity().startActivity(Intent(requireActivity(), AlertsActivity::class.java))

        else if (menuItem is MenuItem.ChangePassword)
            openChangePasswordDialog()

        else if (menuItem is MenuItem.Fuel)
            openFueCostDialog()

        else if (menuItem is MenuItem.Exit)
            clearUser()

        else if (menuItem is MenuItem.Logout)
            askForConfirmation()
    }

    private fun openDeviceSelection(requestCode: Int) {
        // The fragment's own startActivityForResult is used so that the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(
            ObjectListActivity.getInstanceForResult(requireContext()),
            requestCode
        )
    }

    private fun openWhatsAppIntent() {
        // startActivity throws when no installed app handles the view intent, and that case shows
        // the long toast instead.
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://wa.me/15555550100")
            )
            requireActivity().startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                requireActivity(),
                "Please make you have the latest version of WhatsApp installed from the Google Play Store ",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
