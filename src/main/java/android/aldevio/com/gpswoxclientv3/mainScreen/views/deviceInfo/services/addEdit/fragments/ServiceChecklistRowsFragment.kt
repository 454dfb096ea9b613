/*
 * Works on the checklist held as selected in the shared view model. The adapter's callbacks send a
 * row's status, start a photo pick, report a message as an error, and show a row's photos. A photo
 * pick records its row in the view model's rowForUpload, because the picked content arrives later
 * in onActivityResult, which reads it, Base64-encodes it and uploads it. The screen navigates up
 * when the view model's close-checklist flag turns true after signing.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments

import android.app.Activity
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.aldevio.com.gpswoxclientv3.models.services.checklist.Row
import android.aldevio.com.gpswoxclientv3.utils.adapters.PhotoWithDeleteAdapter
import android.aldevio.com.gpswoxclientv3.utils.adapters.ServiceChecklistRowsAdapter
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.fragment_service_checklist_rows.*

/**
 * One checklist of the service: tick its rows (a row needs a photo first), add or delete row
 * photos, and sign the checklist.
 */
class ServiceChecklistRowsFragment : Fragment(R.layout.fragment_service_checklist_rows) {

    val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ServicesAddEditViewModel::class.java)
    }

    private lateinit var adapter: ServiceChecklistRowsAdapter

    companion object {
        /**
         * Compared in onActivityResult to recognise the result of the photo pick.
         */
        const val RQ_PHOTO = 21
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = ServiceChecklistRowsAdapter({ row ->
            viewModel.sendRowStatus(row)
        }, { row ->
            viewModel.rowForUpload = row
            // The row is kept in the activity-scoped view model rather than in this fragment, so
            // the result handler can find it after the picker returns.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RQ_PHOTO)
        }, { message ->
            viewModel.setGlobalError(message)
        }, { row ->
            showPhotos(row)
        })
        rvChecklistRows.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvChecklistRows.adapter = adapter

        btnSignChecklist.setOnClickListener { askSignature() }

        viewModel.observeSelectedChecklist().observe(viewLifecycleOwner, Observer { checklist ->
            tvChecklistName.text = checklist?.name ?: ""
            // A null checklist shows an empty name and an empty list.
            adapter.submitList(checklist?.rows ?: listOf())
        })

        // LiveData delivers its current value when observing starts. selectChecklist sets it to
        // false before navigating here, so arriving does not close the screen.
        viewModel.observeCloseChecklist().observe(viewLifecycleOwner, Observer { close ->
            if (close) findNavController().navigateUp()
        })
    }

    private fun askSignature() {
        val input = EditText(requireContext())
        AlertDialog.Builder(requireContext())
            .setTitle("Signature")
            .setView(input)
            .setPositiveButton(R.string.continuestr) { _, _ ->
                if (input.text.isNotBlank()) viewModel.signChecklist(input.text.toString())
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }

    private fun showPhotos(row: Row) {
        // Declared before the adapter so the delete callback can dismiss it. It is assigned when
        // the dialog is shown, before any tap can happen.
        var dialog: AlertDialog? = null
        val photoAdapter = PhotoWithDeleteAdapter({ image ->
            viewModel.deleteImage(image)
            // The dialog shows the photos as they were when it opened and is not refreshed, so it
            // closes after a delete request.
            dialog?.dismiss()
        }, { image ->
            image.url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        })
        val photos = RecyclerView(requireContext())
        photos.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        photos.adapter = photoAdapter
        photoAdapter.submitList(row.image)

        dialog = AlertDialog.Builder(requireContext())
            .setView(photos)
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val row = viewModel.rowForUpload
        val uri = data?.data
        // The request code, an OK result, a remembered row and a returned uri must all be present,
        // otherwise nothing is uploaded.
        if (requestCode != RQ_PHOTO || resultCode != Activity.RESULT_OK || row == null || uri == null) return

        // The whole image is read into memory. If the stream cannot be opened, the method returns
        // without uploading. NO_WRAP gives a single-line Base64 string.
        val bytes = requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        viewModel.uploadImage(row, Base64.encodeToString(bytes, Base64.NO_WRAP))
        viewModel.rowForUpload = null
    }
}
