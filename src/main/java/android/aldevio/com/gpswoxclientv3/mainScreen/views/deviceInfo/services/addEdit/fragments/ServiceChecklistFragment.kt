/*
 * Lists the current service's checklists from the shared ServicesAddEditViewModel and offers
 * templates to add a new one. Opening a checklist stores it as selected before navigating, so the
 * rows screen finds it in the view model. Each time the view is created it requests both the
 * checklists and the templates, and the list follows every change of the checklist value.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.aldevio.com.gpswoxclientv3.utils.adapters.ServiceCheckiListAdapter
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.fragment_service_checklist.*

import org.jetbrains.anko.selector

/**
 * The checklists of the service: open one to work it, delete one, or add one from a template.
 */
class ServiceChecklistFragment : Fragment(R.layout.fragment_service_checklist) {

    /**
     * Resolved on first use and scoped to the activity, so every service screen gets the same
     * instance.
     */
    val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ServicesAddEditViewModel::class.java)
    }

    private lateinit var adapter: ServiceCheckiListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = ServiceCheckiListAdapter({ checklist ->
            viewModel.selectChecklist(checklist)
            findNavController().navigate(R.id.serviceChecklistRowsFragment)
        }, { checklist ->
            viewModel.deleteChecklist(checklist)
        })
        rvChecklists.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvChecklists.adapter = adapter

        btnAddTemplate.setOnClickListener {
            // The templates are read at tap time. If fetchTemplates has not answered yet, the list
            // is empty and only the toast appears. The selector's index i points back into this
            // same list.
            val templates = viewModel.observeTemplates().value ?: listOf()
            if (templates.isEmpty()) {
                Toast.makeText(requireContext(), "No templates", Toast.LENGTH_SHORT).show()
            } else {
                requireActivity().selector(getString(R.string.type), templates.map { it.name }) { _, i ->
                    viewModel.addTemplate(templates[i])
                }
            }
        }

        viewModel.observeChecklist().observe(viewLifecycleOwner, Observer { response ->
            val checklists = response?.data ?: listOf()
            adapter.submitList(checklists)
            // A null response or null data counts as empty and shows the empty-state text.
            if (checklists.isEmpty()) tvNoChecklist.setVisible() else tvNoChecklist.setGone()
        })

        // Set when a photo was deleted; the checklist is reloaded from the server.
        viewModel.updateAllChecklist.observe(viewLifecycleOwner, Observer { viewModel.fetchChecklist() })

        // fetchChecklist sends nothing while the service has no id, so a new unsaved service shows
        // the empty state.
        viewModel.fetchChecklist()
        viewModel.fetchTemplates()
    }
}
