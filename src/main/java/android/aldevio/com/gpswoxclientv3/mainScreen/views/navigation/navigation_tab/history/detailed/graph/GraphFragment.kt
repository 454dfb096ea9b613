/*
 * Charts one sensor's history on the history details screen, with a card for picking which sensor
 * to show. onCreateView inflates the layout and styles the chart, and onActivityCreated then
 * attaches observers to the activity-scoped view model, so rootView exists before any callback
 * runs. The sensor list fills the selector, and a pick is written back to the view model. Each
 * history list is turned into chart entries and time labels on a background thread, and setChart
 * draws them on the UI thread.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.graph

import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.aldevio.com.gpswoxclientv3.models.history.SensorHistory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.smartgpsclient.ctracspv39.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.selector
import org.jetbrains.anko.uiThread

class GraphFragment : Fragment() {

    /**
     * Labels drop the year from dates that dateFormatFull parses in "yyyy-MM-dd HH:mm" form.
     */
    val stringFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private lateinit var rootView: View
    /**
     * Scoped to the activity, so fragments in the same activity share one HistoryDetailsViewModel;
     * activity!! throws if this is first read before the fragment is attached.
     */
    val sharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HistoryDetailsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_graph, container, false)
        // setupChart reads rootView, so it must come after the assignment above.
        setupChart()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both observers use viewLifecycleOwner and rootView, which are only valid once
        // onCreateView has run.
        setObservers()
    }

    private fun setObservers() {
        sharedViewModel.observeSensorsSelects().observe(viewLifecycleOwner, Observer { sensors ->
            if (sensors.size > 0) {
                // setupSelector reads sensors[0], so it is only called when the list has at least
                // one sensor.
                setupSelector(sensors)
            } else {
                rootView.findViewById<CardView>(R.id.cvBtnSelectSensorGraph).visibility = View.GONE
            }

        })
        sharedViewModel.observeSelectedSensorsList()
            .observe(viewLifecycleOwner, Observer { sensorsHistories ->
                if (sensorsHistories != null) {
                    // A null or empty history leaves whatever chart was drawn before.
                    if (sensorsHistories.size > 0) {
                        // Parsing and formatting run off the main thread; the chart is only
                        // touched again inside uiThread. Both SimpleDateFormat instances are
                        // shared, so a job uses them only while holding dateFormatFull's lock.
                        doAsync {
                            val result = arrayListOf<Entry>()
                            val labels = arrayListOf<String>()
                            sensorsHistories.forEachIndexed { index, sensorsData ->
                                result.add(Entry(sensorsData.value, index))
                                try {
                                    labels.add(synchronized(dateFormatFull) {
                                        stringFormat.format(
                                            dateFormatFull.parse(
                                                sensorsData.date
                                            )
                                        )
                                    })
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                    // The raw date keeps the labels in step with the entries.
                                    labels.add(sensorsData.date)
                                }

                            }
                            uiThread {
                                setChart(result, labels)
                            }
                        }

                    }
                }

            })
    }

    private fun setupChart() {
        rootView.findViewById<LineChart>(R.id.lineChart).setGridBackgroundColor(getColor(R.color.material_grey200))
        rootView.findViewById<LineChart>(R.id.lineChart).setDrawGridBackground(true)
        rootView.findViewById<LineChart>(R.id.lineChart).setDescription("")
        rootView.findViewById<LineChart>(R.id.lineChart).setDragEnabled(true)
        rootView.findViewById<LineChart>(R.id.lineChart).setPinchZoom(true)
        rootView.findViewById<LineChart>(R.id.lineChart).axisLeft.textColor = getColor(R.color.material_black)
        rootView.findViewById<LineChart>(R.id.lineChart).xAxis.textColor = getColor(R.color.material_black)
        rootView.findViewById<LineChart>(R.id.lineChart).xAxis.setGridColor(0xFFEAEAEA.toInt())
        rootView.findViewById<LineChart>(R.id.lineChart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        rootView.findViewById<LineChart>(R.id.lineChart).axisLeft.setGridColor(0xFFEAEAEA.toInt())
        // Passing true forces exactly four evenly spaced labels on the left axis.
        rootView.findViewById<LineChart>(R.id.lineChart).axisLeft.setLabelCount(4, true)
    }

    fun setChart(result: ArrayList<Entry>, labels: ArrayList<String>) {
        // Clearing first makes a newly selected sensor replace the old line instead of adding to
        // it.
        rootView.findViewById<LineChart>(R.id.lineChart).clear()
        val set1 = LineDataSet(result, "Selected sensor")
        set1.color = getColor(R.color.primary)
        set1.lineWidth = 1f
        set1.setDrawValues(true)
        set1.fillAlpha = 80
        set1.fillColor = getColor(R.color.primary)
        set1.setDrawFilled(true)
        set1.setDrawCircles(true)
        // In this chart API the x values are label strings, so entry i is drawn above labels[i].
        // For example, the third reading sits under the third formatted time.
        val data = LineData(labels, set1)
        rootView.findViewById<LineChart>(R.id.lineChart).data = data
    }

    fun setupSelector(sensors: List<SensorHistory>){
        // Shows the first sensor's name at start without telling the view model about it.
        setSensorSelectorText(sensors[0])
        rootView.findViewById<CardView>(R.id.cvBtnSelectSensorGraph).setOnClickListener{
            // The names are mapped in list order, so which is also the index of the chosen sensor
            // in sensors.
            requireActivity().selector(getString(R.string.sensors), sensors.map { it.name }) { dialog, which ->
                setSensorSelectorText(sensors[which])
                sharedViewModel.setSelectedSensorForGraph(sensors[which])
            }
        }
    }

    fun setSensorSelectorText(sensor: SensorHistory){
        rootView.findViewById<TextView>(R.id.tvSelectedSensorName).text = sensor.name
    }

    private fun getColor(recourseId: Int): Int {
        // context!! throws after the fragment detaches, so colors can only be looked up while it
        // is attached.
        return ContextCompat.getColor(context!!, recourseId)
    }
}
