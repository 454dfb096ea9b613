/*
 * A full-screen dialog for editing an existing checklist template or creating a new one. When a
 * TemplateData is present, prepareExistingView fills in the name and type, then adds one input per
 * existing activity and records it in editTextList with its row id. Inputs added with the button
 * are recorded with a null id. On save, only the name is validated. For an existing template,
 * inputs with ids go into a map keyed "rows[id]" and new ones into a separate list before
 * updateTemplateData is called; otherwise createNewTemplate is called. A true value from the view
 * model's success stream shows a toast, resets the view model and dismisses the dialog.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.aldevio.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.aldevio.com.gpswoxclientv3.utils.adapters.getCorrectItemType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

import kotlin.Pair

import org.jetbrains.anko.selector

class TemplateEditAddFragment : DialogFragment() {

    var templateData: TemplateData? = null
    lateinit var viewModel: ServiceTemplatesViewModel


    val activitysArrayList = arrayListOf<String>()
    /**
     * Pairs each activity input with its row id, or with null for rows added in this dialog; the
     * order matches the order the inputs were added to the container.
     */
    val editTextList = ArrayList<Pair<Int?, TextInputEditText>>()
    /**
     * Stays -1 until the user picks a type or an existing template supplies one, so a new template
     * saved without a pick is sent with -1.
     */
    var selectedType : Int = -1

    companion object {
        /**
         * Sentinel returned by fieldsIsValid; any other returned string is a user-facing error
         * message.
         */
        const val FIELDS_VALID : String = "OK"
        /**
         * Both fields are set directly on the instance; the template is also kept in the arguments,
         * so a recreated fragment gets it back there and the view model from its activity.
         */
        fun newInstance(
            templateData: TemplateData? = null,
            viewModel: ServiceTemplatesViewModel
        ): TemplateEditAddFragment {
            val fragment = TemplateEditAddFragment()
            fragment.templateData = templateData
            fragment.viewModel = viewModel
            fragment.arguments = Bundle().apply { putString("templateData", Gson().toJson(templateData)) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window animations are set here, before the layout is inflated.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimations
        return inflater.inflate(R.layout.fragment_template_edit_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An uninitialized view model means the fragment was recreated by the system rather than
        // built through newInstance, so the template and view model must be recovered.
        if (!::viewModel.isInitialized) {
            // A null template was serialized as JSON null and comes back as null, so a recreated
            // create dialog stays in create mode.
            templateData = Gson().fromJson(arguments?.getString("templateData"), TemplateData::class.java)
            viewModel = ViewModelProviders.of(requireActivity())[ServiceTemplatesViewModel::class.java]
        }
        templateData?.let { prepareExistingView(it) }
        setNavigation()
        setListeners()
        setObservers()
    }

    private fun setObservers() {
        // Observed with the view lifecycle owner, so the callback is dropped when the dialog's
        // view is destroyed; only true values act.
        viewModel.observeSuccess().observe(viewLifecycleOwner, Observer {
            if(it) {
                Toast.makeText(requireActivity(), "Added", Toast.LENGTH_SHORT).show()
                viewModel.resetDialog()
                dismissAllowingStateLoss()
            }
        })
    }

    private fun setListeners() {
        requireView().findViewById<CardView>(R.id.cvBtnType).setOnClickListener {
            val stringArray: List<String> = resources.getStringArray(R.array.template_type).toMutableList()
            // The selector index is zero-based and the stored type is one-based, so picking the
            // first entry (i = 0) stores type 1.
            requireActivity().selector(getString(R.string.type), stringArray) { _, i ->
                val position = i + 1
                requireView().findViewById<TextView>(R.id.tvTypeValue).text = getCorrectItemType(position)
                selectedType = position
            }
        }
    }

    private fun setNavigation() {
        requireView().findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener {
           val validationState = fieldsIsValid()
            // Values to update
           if(validationState == FIELDS_VALID) {
               // Keys take the form "rows[<id>]", for example "rows[7]" for the row with id 7.
               val activitys = mutableMapOf<String, String>()
               val activitys_with_no_id = arrayListOf<String>()
               // Cleared on each save so that repeated taps do not append texts again.
               activitysArrayList.clear()

               editTextList.forEach {
                   it.first?.let { id-> //only for existing
                       val updatedValue = activitys.put("rows[$id]", it.second.text.toString())
                       if(updatedValue != null) {
                           activitysArrayList.add(it.second.text.toString())
                       }
                   }
                   if (it.first == null) activitys_with_no_id.add(it.second.text.toString())
                   activitysArrayList.add(it.second.text.toString())
               }
               // A loaded template selects the update path with its id; without one, a new
               // template is created.
               templateData?.let {
                   viewModel.updateTemplateData(it.id, requireView().findViewById<TextInputEditText>(R.id.etTemplateName).text.toString(), activitys, activitys_with_no_id, selectedType)
               } ?: run {
                   viewModel.createNewTemplate(requireView().findViewById<TextInputEditText>(R.id.etTemplateName).text.toString(), activitysArrayList, selectedType)
               }
           } else {
               // The localized validation message is handed to the view model instead of being
               // shown here.
               viewModel.setGlobalError(validationState)
           }
        }

        requireView().findViewById<Button>(R.id.btnAddView).setOnClickListener {
            val view = layoutInflater.inflate(R.layout.item_input, null)
            requireView().findViewById<LinearLayout>(R.id.llActivitysContainer).addView(view)
            view.findViewById<TextInputEditText>(R.id.etActivity).setText("")
            // A null id sends this row to the no-id list when an existing template is saved.
            editTextList.add(Pair(null,  view.findViewById<TextInputEditText>(R.id.etActivity)))
        }
    }

    /**
     * Checks only the template name; a name made only of spaces fails in the same way as an empty
     * one.
     */
    fun fieldsIsValid() : String {
        val templateName = requireView().findViewById<TextInputEditText>(R.id.etTemplateName).text

        return when {
            templateName.isNullOrBlank() -> { getString(R.string.nameMustBeSet) }
            else -> FIELDS_VALID
        }

    }

    private fun prepareExistingView(templateData: TemplateData) {
        // Copying the existing type means saving without a new pick keeps the template's current
        // type.
        selectedType = templateData.type
        requireView().findViewById<TextInputEditText>(R.id.etTemplateName).setText(templateData.name)
        requireView().findViewById<TextView>(R.id.tvTypeValue).text = getCorrectItemType(selectedType)
        templateData.templateData.forEach {
            val view = layoutInflater.inflate(R.layout.item_input, null)
            requireView().findViewById<LinearLayout>(R.id.llActivitysContainer).addView(view)
            view.findViewById<TextInputEditText>(R.id.etActivity).setText(it.activity)
            editTextList.add(Pair(it.id,  view.findViewById<TextInputEditText>(R.id.etActivity)))
        }
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            // Applied on every start so the dialog window fills the screen in both directions.
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }
}
