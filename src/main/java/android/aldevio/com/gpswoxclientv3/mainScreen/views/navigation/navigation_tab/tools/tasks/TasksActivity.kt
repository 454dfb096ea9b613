/*
 * Shows a task list in a RecyclerView backed by TasksSharedViewModel. It requests the tasks and
 * task statuses on creation, and calls getAllTasks again whenever the scroll container reaches its
 * bottom. Errors appear as toasts, and each list update hides the loader and goes to the adapter.
 * The floating buttons close the screen, open the add screen, or open a filter dialog whose title
 * and invoice-number fields go to the view model. Tapping a task offers its status choices plus
 * delete.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.AlertDialog
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask.AddTaskActivity
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.utils.adapters.TaskAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textfield.TextInputEditText
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.activity_tasks.*

import org.jetbrains.anko.selector
import org.jetbrains.anko.startActivityForResult

class TasksActivity : AppCompatActivity() {

    /**
     * The adapter's click callback sends each tapped task to openTaskActions.
     */
    val adapter = TaskAdapter { task -> openTaskActions(task) }

    // view model
    val sharedViewModel by lazy {
        // Lazy, so the view model is requested only once the activity exists; ViewModelProviders
        // scopes it to this activity so it outlives configuration changes.
        ViewModelProviders.of(this).get(TasksSharedViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        setNavigation()
        // Observers are registered before the initial requests below so that their results reach
        // the toast and the adapter.
        setObservers()
        setListeners()
        initView()
        //intially get all task data
        sharedViewModel.getAllTasks()
        sharedViewModel.getTaskStatuses()
    }


    private fun setListeners() {
        //scrolling
        val scrollView: NestedScrollView = findViewById(R.id.nsvContainer)
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            val view =
                findViewById<NestedScrollView>(R.id.nsvContainer).getChildAt(scrollView.childCount - 1) as View

            // The distance between the last child's bottom and the visible bottom edge; e.g. child
            // bottom 2000, height 800 and scrollY 1200 give 0, meaning fully scrolled.
            val diff: Int =
                view.bottom - (findViewById<NestedScrollView>(R.id.nsvContainer).height + findViewById<NestedScrollView>(
                    R.id.nsvContainer
                ).scrollY)

            // The isLoading check keeps repeated scroll events at the bottom from starting
            // overlapping requests.
            if (diff == 0 && !sharedViewModel.isLoading()) {
                sharedViewModel.getAllTasks()
            }
        }
    }

    private fun initView() {
        rvTasks.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvTasks.adapter = adapter
    }

    private fun setObservers() {
        sharedViewModel.observeErrorMessage().observe(this, Observer { err ->
            Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show()
        })

        sharedViewModel.observerAllTaskList().observe(this, Observer { tasks ->
            pbLoader.visibility = View.GONE
            adapter.submitList(tasks)
        })
    }

    private fun setNavigation() {

        fabExit.setOnClickListener { finish() }
        fabAdd.setOnClickListener { openAddExitBottomSheer() }
        fabFilter.setOnClickListener {

            val dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_filter_select, null)
            val builder = AlertDialog.Builder(this)
            builder.setView(dialogLayout)

            val titleEditText = dialogLayout.findViewById<TextInputEditText>(R.id.etFilterTitle)
            val invoiceNumberEditText = dialogLayout.findViewById<TextInputEditText>(R.id.etFilterInvoiceNumber)


            //set positive button
            builder.setCancelable(true)
                .setPositiveButton("Filter") { dialog, whichButton ->
                    sharedViewModel.getFilteredTasks(
                        titleEditText.text.toString(),
                        invoiceNumberEditText.text.toString()
                    )
                }
                .setNegativeButton("Cancel") { _, _ -> }

            //build dialog
            val dialog = builder.create()
            dialog.show()


        }
    }


    fun openAddExitBottomSheer(){
        startActivityForResult<AddTaskActivity>(ADD_EDIT_REQUEST)
    }


    private fun openTaskActions(task: TaskData) {
        // If the statuses have not arrived yet, the menu holds only the delete entry.
        val statuses = sharedViewModel.observeTaskStatuses().value ?: listOf()
        // Delete is appended after the statuses, so any index below statuses.size is a status
        // choice; e.g. with 3 statuses, index 3 means delete.
        selector(task.title, statuses.map { it.title } + getString(R.string.delete)) { _, i ->
            if (i < statuses.size) sharedViewModel.editTaskStatus(task, statuses[i])
            else sharedViewModel.deleteTask(task)
        }
    }


    /**
     * Every returning result, whatever its request or result code, clears the filter by requesting
     * with an empty title and invoice number.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //reset filter
        sharedViewModel.getFilteredTasks("","")
    }


    companion object{
        /**
         * Request code for the add screen; onActivityResult does not check it.
         */
        const val ADD_EDIT_REQUEST = 34
    }
}
