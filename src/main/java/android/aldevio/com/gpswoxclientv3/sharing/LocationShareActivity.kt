package android.aldevio.com.gpswoxclientv3.sharing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.sharing.ShareLinkResponse
import android.aldevio.com.gpswoxclientv3.utils.Constant
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.activity.viewModels
import androidx.lifecycle.observe

import com.google.android.material.chip.Chip
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.activity_location_share.*

/**
 * Location share duration selection and options screen implementation class.
 */
class LocationShareActivity : BaseActivity() {
    companion object {
        fun getInstance(context: Context, device: Device): Intent {
            val intent = Intent(context, LocationShareActivity::class.java)
            Constant.putDevice(intent, device)
            return intent
        }
    }

    private val durationMinuteList: ArrayList<Int> =
        arrayListOf(-1, 1, 2, 3, 5, 6, 7, 8, 9, 10, 15, 30, 60, 120, 180)

    /**
     * ViewModel holding the selected device, the selected duration and the share link response.
     */
    private val viewModel: LocationShareViewModel by viewModels()

    /**
     * Entry point of the class. Updates the UI and assigns views to the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location_share)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.lbl_share_location)

        val device: Device? = Constant.getDevice(intent)
        device?.let {
            viewModel.selectedDeviceEvent.value = it
        }

        /**
         * Opens ObjectListActivity to pick a device; the result is handled in onActivityResult.
         */
        cellDeviceSelection.setOnClickListener {
            // 4000 is the request code that onActivityResult matches to read the picked device
            // back.
            startActivityForResult(ObjectListActivity.getInstanceForResult(this), 4000)
        }

        btnShareLink.setOnClickListener {
            handleShareButtonClick()
        }

        /**
         * This observer updates the device cell when a device is set from the intent or
         * picked from the object list.
         */
        viewModel.selectedDeviceEvent.observe(this@LocationShareActivity) {
            updateDeviceSelectionCell(it)
        }

        /**
         * This observer handles duration selection and update the UI accordingly.
         */
        viewModel.selectedDurationEvent.observe(this@LocationShareActivity) {
            updateDurationSelectionCell(it)
        }

        /**
         * This observer handles the response and UI change when observed a response from view model for share link request.
         */
        viewModel.getSharedResponseEvent.observe(this@LocationShareActivity) {
            handleSimpleResult(it) { response ->
                handleGetSharedLinkResponse(response)
            }
        }

        setUpChipItems()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        // Finishing on the home button still passes the item to the superclass for default
        // handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Notifies the user when no duration chip is selected; otherwise asks the ViewModel
     * to request the share link.
     */
    private fun handleShareButtonClick() {
        // -1 is the ChipGroup id for "nothing checked", so no request is sent without a chosen
        // duration.
        if (chipGroupDuration.checkedChipId == -1) {
            makeToast(getString(R.string.share_duration_selection))
            return
        }
        viewModel.callGetSharableLink()
    }

    /**
     * Creates one chip per duration in the chip group; each chip holds its duration as tag.
     */
    private fun setUpChipItems() {
        // The listener is set before the chips are added, so every later check change reaches the
        // ViewModel.
        chipGroupDuration.setOnCheckedChangeListener { group, checkedId ->
            val selectedChip = group.findViewById<View>(checkedId) as? Chip
            selectedChip?.let {
                // The tag holds the duration Int set when the chip was made; the cast fails on any
                // other tag.
                viewModel.selectedDurationEvent.value = it.tag as Int
            }
        }

        for (duration in durationMinuteList) {
            // Each chip is inflated with the chip group as parent but not attached, so it gets the
            // group's layout params; addView attaches it.
            val mChip = LayoutInflater.from(this).inflate(
                R.layout.item_share_link_duration,
                chipGroupDuration,
                false
            ) as Chip
            mChip.text = toDisplayDuration(duration)
            // The tag carries the raw minutes, including -1, so selection does not depend on
            // parsing the label.
            mChip.tag = duration
            chipGroupDuration.addView(mChip)
        }
    }

    /**
     * Formats a duration in minutes for display; -1 stands for a permanent link.
     */
    fun toDisplayDuration(duration: Int): String {
        return if (duration == -1) "Permanente" else "$duration min"
    }

    /**
     * Opens the system share chooser with the received link.
     */
    internal fun handleGetSharedLinkResponse(shareLinkResponse: ShareLinkResponse) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareLinkResponse.url)
            type = "text/plain"
        }

        // A null chooser title leaves the title to the system.
        val shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)
    }

    private fun updateDurationSelectionCell(duration: Int) {
        lblDuration.text = getString(R.string.share_duration) + " - " + toDisplayDuration(duration)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with this request code replaces the device; a cancelled pick
        // keeps the current one.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            val device = Constant.getDevice(data)
            // A null device from the result is posted as is.
            viewModel.selectedDeviceEvent.value = device
        }
    }

    private fun updateDeviceSelectionCell(device: Device) {
        // A device without a name shows an empty subtitle.
        cellDeviceSelection.setSubTitle(device.name ?: "")
    }
}
