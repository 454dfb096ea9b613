/*
 * Shows a bottom sheet dialog that inflates the add/edit task layout and returns it as its view.
 * The task view model is looked up lazily, so it is only resolved on first use.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksSharedViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.smartgpsclient.ctracspv39.R

class AddEditTaskFragment : BottomSheetDialogFragment() {

    /**
     * activity!! throws if read while the fragment is detached; scoping to the activity lets other
     * fragments of the same activity share this instance.
     */
    private val sharedViewModel: TasksSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TasksSharedViewModel::class.java)
    }

    private lateinit var rootView: View

    companion object {
        fun newInstance() = AddEditTaskFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_add_edit_task, container, false)

        return rootView
    }

}
