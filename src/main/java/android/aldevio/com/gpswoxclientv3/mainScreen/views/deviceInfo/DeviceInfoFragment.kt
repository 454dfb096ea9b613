/*
 * Full-screen dialog showing a device's name, sensors, services and optional checklist QR code,
 * with buttons that open the services, history, street view and navigation screens. The device
 * comes from the hosting SensorsActivity's selectedDevice or from MainFragmentsSharedViewModel
 * LiveData observed against the view lifecycle. Each arriving device makes setMainData refill both
 * adapters and setListeners rebind every button to it, so the screen follows the latest device.
 * onCreateView must inflate rootView before onActivityCreated calls either method.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo

import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.DeviceServicesActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.SensorsActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.object_history.HistoryActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.Sensor
import android.aldevio.com.gpswoxclientv3.models.devices.Service
import android.aldevio.com.gpswoxclientv3.models.login.ChecklistQrCode
import android.aldevio.com.gpswoxclientv3.utils.adapters.SensorsAdapter
import android.aldevio.com.gpswoxclientv3.utils.adapters.ServicesAdapter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R
import kotlinx.android.synthetic.main.device_info_fragment.view.*
import net.alexandroid.shpref.ShPref
import org.jetbrains.anko.startActivity

class DeviceInfoFragment : DialogFragment() {

    private lateinit var rootView: View
    private lateinit var toolbar: Toolbar
    /**
     * Scoped to the host activity, so it is the same instance other fragments of that activity
     * get; first access while detached throws.
     */
    val sharedViewModel: MainFragmentsSharedViewModel by lazy {
        ViewModelProviders.of(activity ?: throw  NullPointerException()).get(MainFragmentsSharedViewModel::class.java)
    }

    companion object {
        fun newInstance(): DeviceInfoFragment {
            return DeviceInfoFragment()
        }
        /**
         * Extra key that carries the device id into DeviceServicesActivity from openServices.
         */
        const val DEVICE_ID_SERVICE = "device_id_"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why the full-screen theme is
        // applied here in onCreate.
        setStyle(STYLE_NORMAL,R.style.fullscreen_dialog_theme)
    }

    private var sensorsAdapter = SensorsAdapter()
    private var serviceAdapter = ServicesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.device_info_fragment, container, false)
        toolbar = rootView.findViewById(R.id.toolbar)
        setupRecyclerView()
        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
        // Under SensorsActivity the device is taken from the activity directly, in addition to
        // whatever the shared ViewModel delivers.
        if(activity is SensorsActivity){
            setMainData((activity as SensorsActivity).selectedDevice)
            setListeners((activity as SensorsActivity).selectedDevice)
        }
    }

    private fun setupRecyclerView() {
        rootView.rvSensors.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        rootView.rvSensors.adapter = sensorsAdapter

        rootView.rvServices.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        rootView.rvServices.adapter = serviceAdapter
    }

    private fun setObservers() {
        sharedViewModel.observeSelectedDevice().observe(viewLifecycleOwner, Observer { selectedDevice ->
            Log.e("observerDevSel", "selectedDevice")
            // Only this observer sets up the QR code; a null selection hides the bottom navigation
            // through the shared ViewModel and leaves this dialog's views untouched.
            if(selectedDevice != null) {
                Log.e("observerDevSel", "not null")
                setMainData(selectedDevice)
                setListeners(selectedDevice)
                setupQrIfNeeded(selectedDevice)
            }else
                sharedViewModel.showBottomNavigation(false)
        })

        // Expects a non-null device and refreshes data and listeners for it, but leaves the QR
        // code as it was.
        sharedViewModel.observeSelectedDeviceNewInfo().observe(viewLifecycleOwner, Observer { selectedDevice ->
            setMainData(selectedDevice!!)
            setListeners(selectedDevice)
        })
    }

    fun setupQrIfNeeded(device: Device){
        // Checklist QR settings are stored as JSON; Gson returns null for a null or empty string,
        // so without stored settings the QR setup is skipped.
        val checklistQrCode: ChecklistQrCode? =
                Gson().fromJson(ShPref.getString("key_checklist_qr_code"),ChecklistQrCode::class.java)

        if(checklistQrCode != null && checklistQrCode.view){
            // Image URL built from the stored base URL, the device id and the user's API hash; the
            // long-press handler reuses the same string.
            val qrImage = "${ShPref.getString("base_app_url")}checklists/qr_code/image/${device.id}?user_api_hash=${ShPref.getString("user_hash_key_api")}&lang=en"
            Glide.with(requireContext())
                    .load(qrImage)
                    .into(rootView.findViewById<ImageView>(R.id.ivQrCode))

            rootView.findViewById<CardView>(R.id.cvDeviceQrCodeContainer).setVisible()

            // A long press hands the QR image URL to whichever app handles ACTION_VIEW.
            rootView.findViewById<View>(R.id.ivQrCode).setOnLongClickListener {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(qrImage)
                startActivity(i)
                true
            }
        }
    }

    fun setListeners(device: Device) {
        rootView.btnNewService.setOnClickListener { openServices(device.id) }

        rootView.btnStreetView.setOnClickListener { openStreetView(device) }
        rootView.btnDirectionView.setOnClickListener { openDirectionView(device) }
        rootView.btnHistory.setOnClickListener { openHistory(device) }

        // The back arrow closes the whole SensorsActivity when that is the host, otherwise only
        // this dialog.
        toolbar.setNavigationOnClickListener {
            if(activity is SensorsActivity)
                activity!!.finish()
            else
                dismiss()
        }
    }

    private fun openHistory(device: Device) {
        startActivity(HistoryActivity.getInstanceForHistory(requireContext(),device))
    }

    private fun openDirectionView(device: Device) {
        // Navigation URI from the device coordinates, e.g. lat 54.6 and lng 25.3 give q=54.6,25.3;
        // setPackage limits the intent to the maps app.
        val gmmIntentUri = Uri.parse("google.navigation:q=" + device.lat + "," + device.lng)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }


    fun openServices(deviceId:Int) {
        requireActivity().startActivity<DeviceServicesActivity>(
                DEVICE_ID_SERVICE to deviceId)
    }


    fun openStreetView(device: Device) {
        // Same pattern as openDirectionView, but with a street view URI placed at cbll=lat,lng.
        val gmmIntentUri = Uri.parse("google.streetview:cbll=" + device.lat + "," + device.lng)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }


    /**
     * Runs for each device update; every setter overwrites the previous device's values, so
     * nothing needs resetting in between.
     */
    fun setMainData(device: Device) {

        setDeviceName(device.name)
        setDeviceSensors(device.sensors)
        setDeviceServices(device.services)

    }

    private fun setDeviceServices(services: ArrayList<Service>) {
        // An empty list shows the placeholder and clears the previous device's services.
        if (services.size > 0) {
            rootView.tvNoServicessData.visibility = View.GONE
        } else {
            rootView.tvNoServicessData.visibility = View.VISIBLE
        }
        serviceAdapter.submitList(services)
    }

    private fun setDeviceSensors(sensors: ArrayList<Sensor>) {
        // As with services, an empty list shows the placeholder and clears the old sensors.
        if (sensors.size > 0) {
            rootView.tvNoSensorsData.visibility = View.GONE
        } else {
            rootView.tvNoSensorsData.visibility = View.VISIBLE
        }
        sensorsAdapter.submitList(sensors)
    }

    /**
     * A null name sets null text, which the TextView shows as empty.
     */
    private fun setDeviceName(name: String?) {
        rootView.deviceName.text = name
    }
}
