/*
 * Shows a list of service checklist templates and lets the user add, edit or delete them through
 * ServiceTemplatesViewModel. onCreate sets up the buttons, the adapter and the LiveData observers
 * in that order. Each resume asks the view model to reload after a one-second delay. The add/edit
 * dialog is given the same view model instance, and template updates switch between the
 * empty-state text and the list.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.aldevio.com.gpswoxclientv3.utils.adapters.ServiceTemplateAdapter
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.activity_services_checklist_templates.*

class ServicesChecklistTemplatesActivity : AppCompatActivity() {

    // Lazy, so the provider is first called after the activity exists; scoped to this activity, it
    // keeps one instance that is shared with the dialogs.
    val viewModel by lazy {
        ViewModelProviders.of(this)[ServiceTemplatesViewModel::class.java]
    }
    private lateinit var adapter: ServiceTemplateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_checklist_templates)
        prepareControls()
        prepareRv()
        setObserver()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen reloads the templates after 1000 ms.
        Handler().postDelayed({
            viewModel.fetchTemplates()
        }, 1000)
    }

    private fun prepareControls() {
        fabAdd.setOnClickListener {
            TemplateEditAddFragment.newInstance(viewModel = viewModel).show(supportFragmentManager, "row")
        }
        fabExit.setOnClickListener {
            finish()
        }
    }

    private fun prepareRv() {
        // The loader is hidden only by the templates observer, so it stays visible until the first
        // list arrives, even if that list is empty.
        pbLoader.setVisible()
        adapter =
            ServiceTemplateAdapter(editCallback = { templateData ->
                TemplateEditAddFragment.newInstance(templateData, viewModel)
                    .show(supportFragmentManager, "row")
            }, deleteCallback = {
                viewModel.deleteTemplate(it)
            })
        rvTemplates.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvTemplates.adapter = adapter
    }

    private fun setObserver() {
        viewModel.observeErrorMessage().observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
        viewModel.observeTemplatesList().observe(this, Observer {
            // A null or empty list shows the no-data text; submitList is skipped, so the adapter
            // keeps its old rows while hidden.
            if (it.isNullOrEmpty()) {
                tvNoData.setVisible()
                rvTemplates.setGone()
            } else {
                tvNoData.setGone()
                rvTemplates.setVisible()
                adapter.submitList(it)
            }
            pbLoader.setGone()
        })

        viewModel.observeSuccess().observe(this, Observer {
            // A true value triggers a re-fetch so the list shows the latest change; false does
            // nothing.
            if (it) {
                viewModel.fetchTemplates()
            }
        })
    }
}
