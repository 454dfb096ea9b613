/*
 * Shows a RecyclerView inside a bottom sheet, using an adapter and a layout choice handed in
 * beforehand. setAdapter only stores them in fields, and onViewCreated reads those fields once,
 * installing the layout manager and then the adapter. A call made after the view exists therefore
 * does not change the list on screen.
 */
package android.aldevio.com.gpswoxclientv3.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.smartgpsclient.ctracspv39.R

class BottomSheetListFragment : BottomSheetDialogFragment() {

    /**
     * Stays null until setAdapter runs, and a null adapter leaves the list empty.
     */
    private var recyclerAdapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>? = null
    /**
     * Defaults to a vertical list when no layout is given.
     */
    private var mLayoutManger: LayoutManager = LayoutManager.Linear

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (mLayoutManger) {
            is LayoutManager.Linear -> {
                requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                        requireContext(),
                        LinearLayoutManager.VERTICAL,
                        false)
            }
            is LayoutManager.Grid -> {
                // Lays out three columns per row.
                requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).layoutManager = androidx.recyclerview.widget.GridLayoutManager(
                        requireContext(),
                        3,
                        androidx.recyclerview.widget.RecyclerView.VERTICAL,
                        false)
            }
        }


        // Both this adapter and the layout manager above come from the fields that setAdapter
        // fills.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = recyclerAdapter

    }

    /**
     * Call this before the sheet is shown, because onViewCreated is the only place that reads
     * these values.
     */
    fun <T : androidx.recyclerview.widget.RecyclerView.ViewHolder> setAdapter(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<T>, layout: LayoutManager) {
        recyclerAdapter = adapter
        mLayoutManger = layout
    }

}
