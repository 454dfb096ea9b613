/*
 * Shows the device list from ObjectListViewModel in a RecyclerView and narrows it by name as the
 * user types in edSearch. A tap on a device has one of two outcomes. If the activity was opened
 * through getInstanceForResult, it returns the device to the caller and finishes. Otherwise it
 * opens HistoryActivity for that device. The openForResult flag, read once from the launch intent,
 * chooses between the two paths.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.objctlist

import android.content.Context
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.base.Result
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryActivity
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.utils.adapters.ObjectListAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.hovrcarpool.hovrandroid.base.BaseRecyclerAdapter
import com.smartgpsclient.ctracspv39.R

class ObjectListActivity : BaseActivity() {

    private val mViewModel: ObjectListViewModel by viewModels()
    private val adapter = ObjectListAdapter()

    /**
     * Read on first click. It is true only when the intent came from getInstanceForResult, and
     * false when the extra is absent.
     */
    private val openForResult: Boolean by lazy {
        intent.getBooleanExtra("forActivityResult", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_object_list)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.object_list)

        initRecyclerView()

        // The request starts before observation. LiveData delivers its latest value on subscribe,
        // so a result that arrives in between is still received.
        mViewModel.getDeviceList()
        mViewModel.mDeviceList.observe(this, Observer { observeDeviceList(it) })

        // Every text change re-runs the adapter's filter with the full current query.
        findViewById<AppCompatEditText>(R.id.edSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
                adapter.filter.filter(query)
            }
        })
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvObjectList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvObjectList).adapter = adapter
        // Search matches objects by name, ignoring case
        adapter.setFilterConsumer(object : BaseRecyclerAdapter.FilterConsumer<Device> {
            // For example, the query "tru" matches a device named "Truck 7". Devices with a null
            // name never match.
            override fun filterLogic(item: Device, constraint: String): Boolean =
                item.name?.contains(constraint, ignoreCase = true) == true
        })
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.RecyclerClick<Device> {
            override fun onItemClick(position: Int, item: Device) {
                // In selection mode the whole device is returned as JSON together with separate
                // fields. Callers can therefore read either form.
                if(openForResult) {
                    val deviceString: String = Gson().toJson(item)
                    setResult(RESULT_OK, Intent()
                        .putExtra("objectData", deviceString)
                        .putExtra(OBJECT_ID, item.id)
                        .putExtra("objectName", item.name)
                        .putExtra("latitude", item.lat)
                        .putExtra("longitude", item.lng)
                        .putExtra("imageUrl", item.imageURL)
                        .putExtra("protocol",
                            item.device_data?.traccar?.protocol?: "-"
                        ))

                    // Closes right away so the caller receives RESULT_OK with this intent.
                    finish()

                } else {
                    // Opens history with the id, image and coordinates, under the same keys
                    // defined in the companion object.
                    startActivity(Intent(applicationContext, HistoryActivity::class.java)
                        .putExtra(OBJECT_ID, item.id)
                        .putExtra(IMAGE_URL, item.imageURL)
                        .putExtra(LAT, item.lat)
                        .putExtra(LNG, item.lng))
                }
            }
        })
    }

    private fun observeDeviceList(result: Result<List<Device>>) {
        // Loading is hidden before every result and shown again only for Loading. The spinner
        // therefore tracks the latest state.
        hideLoading()
        when (result) {
            is Result.Loading -> showLoading()
            is Result.Success -> adapter.addAll(result.data as ArrayList<Device>)
            is Result.Failure -> makeToast(result.message.message ?: "")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow finishes the activity, and the event is still passed on to super.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val RQ_HISTORY = 1000
        const val RQ_DASHBOARD = 2000
        const val RQ_OBJECT_SELECT = 3000
        const val RQ_SHARE_LOCATION = 4000
        /**
         * These extra keys are shared by the result intent and the HistoryActivity launch.
         * Changing one breaks readers that use the same key.
         */
        const val OBJECT_ID = "objectId"
        const val IMAGE_URL = "imageURL"
        const val LAT: String = "lat"
        const val LNG: String = "lng"

        /**
         * The caller must start this intent with a result-expecting launch. Otherwise the device
         * chosen in selection mode is never delivered.
         */
        fun getInstanceForResult(context: Context):Intent {
            val intent = Intent(context, ObjectListActivity::class.java)
            intent.putExtra("forActivityResult", true)
            return intent
        }
    }
}
