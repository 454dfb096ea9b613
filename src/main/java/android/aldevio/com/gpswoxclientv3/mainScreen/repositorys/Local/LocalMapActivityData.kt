/*
 * Keeps the map screen's local state: map-type choices and the tails, geofences and POI layer
 * toggles, all stored through ShPref and exposed as LiveData. It also reads and writes devices,
 * geofences and edit responses through Room DAOs on background threads, handing read results to
 * MainScreenRepository on the UI thread. Marker icons are fetched with Glide, and the device list
 * is published only after every load has reported back. mainScreenRepo is set only by the
 * two-argument constructor, so any method that reaches it needs an instance built that way.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.Local

import android.content.Context
import android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DevicesFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views.DevicesGroupsFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.aldevio.com.gpswoxclientv3.models.SelectableTypeImage
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.aldevio.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.aldevio.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.aldevio.com.gpswoxclientv3.models.geofences.Geofence
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesDao
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesEditDao
import android.aldevio.com.gpswoxclientv3.utils.database.daos.GeofenceDao
import android.aldevio.com.gpswoxclientv3.utils.helpers.LanguageHelper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.smartgpsclient.ctracspv39.R
import net.alexandroid.shpref.ShPref
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.IOException
import java.io.InputStream
import java.net.URL

class LocalMapActivityData(val mContext: Context) {
    /**
     * Fetches the bitmap at the URL in args[0] off the main thread. Any exception is printed and
     * yields null, and onPostExecute then stores the result on the device as a marker descriptor.
     */
    inner class AsyncTaskLoadImage(private var device: Device?) : AsyncTask<String, String, Bitmap>() {
        override fun doInBackground(vararg args: String?): Bitmap? {
            var bmp: Bitmap? = null
            try {
                val url = URL(args[0])
                // url.content is cast to InputStream, and a failed cast is caught by the generic
                // Exception branch below.
                bmp = BitmapFactory.decodeStream(url.content as InputStream)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bmp
        }

        override fun onPostExecute(result: Bitmap?) {
            try {

                // A null device makes the !! throw, and that exception is printed and swallowed
                // here.
                device!!.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(result)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Built lazily by getMapUtilities and rewritten by updateUtilitiesSelections, so it stays null
     * until the first getMapUtilities call.
     */
    private var mapUtilitiesList: MutableLiveData<List<SelectableTypeImage>> = MutableLiveData()
    private var tailsStatus: MutableLiveData<Boolean> = MutableLiveData()
    private var geofencesStatus: MutableLiveData<Boolean> = MutableLiveData()
    private var poisStatus: MutableLiveData<Boolean> = MutableLiveData()
    private val database = AppDatabase.getDatabase(mContext)
    /**
     * Assigned only in the secondary constructor; with the one-argument constructor,
     * getUpdatedList, the fetch methods and the marker methods throw
     * UninitializedPropertyAccessException when they reach it.
     */
    lateinit var mainScreenRepo: MainScreenRepository
    val geofencesDao: GeofenceDao = database.geofenceDao()
    val devicesDao: DevicesDao = database.devicesDao()
    val deviceEdtiDao: DevicesEditDao = database.deviceEditDao()
    lateinit var navFragmentsMapLocal: HashMap<String, Fragment>

    /**
     * Runs before the secondary constructor body and seeds each toggle from its stored preference;
     * MutableLiveData.value must be set on the main thread, so instances are built there.
     */
    init {
        tailsStatus.value = getTailsStatus()
        geofencesStatus.value = getGeofencesStatus()
        poisStatus.value = getPoisStatus()
    }

    constructor(context: Context, mainScreenRepository: MainScreenRepository) : this(context) {
        mainScreenRepo = mainScreenRepository
    }

    companion object {
        private const val TAG = "AsyncTaskLoadImage"
        /**
         * Shared by every instance, so the list is built once per process and its selection flags
         * reflect selectedMapType at that first build.
         */
        var sMutableMapTypesList: MutableLiveData<List<SelectableTypeImage>> = MutableLiveData()
    }

    /**
     * Backed by the "map_type_key" preference with default 1, which matches the "Normal" entry's
     * number.
     */
    var selectedMapType: Int
        get() = ShPref.getInt(
            "map_type_key", 1
        )
        set(value) {
            ShPref.put(
                "map_type_key", value
            )
        }

    /**
     * Builds five entries numbered 1 to 5 and marks only the one equal to selectedMapType; a
     * stored 3, for example, selects just "Satellite". Once built, the list is replaced only
     * through setMapTypes.
     */
    fun getMapTypes(): MutableLiveData<List<SelectableTypeImage>> {
        if (sMutableMapTypesList.value == null) {
            sMutableMapTypesList.value = ArrayList<SelectableTypeImage>().apply {
                add(
                    SelectableTypeImage(
                        "Normal",
                        R.drawable.map_type_default,
                        1,
                        selectedMapType == 1
                    )
                )
                add(
                    SelectableTypeImage(
                        "Hybrid",
                        R.drawable.map_type_hybrid,
                        2,
                        selectedMapType == 2
                    )
                )
                add(
                    SelectableTypeImage(
                        "Satellite",
                        R.drawable.map_type_satelite,
                        3,
                        selectedMapType == 3
                    )
                )
                add(
                    SelectableTypeImage(
                        "Terrain",
                        R.drawable.map_type_terain,
                        4,
                        selectedMapType == 4
                    )
                )
                add(
                    SelectableTypeImage(
                        "Night",
                        R.drawable.map_type_night,
                        5,
                        selectedMapType == 5
                    )
                )
            }
        }
        return sMutableMapTypesList
    }

    fun setMapTypes(list: List<SelectableTypeImage>) {
        sMutableMapTypesList.value = list
    }

    /**
     * Built once per instance, keyed by strings resolved through the context returned by
     * LanguageHelper.changeLang. If two of those strings were equal, the later fragment would
     * overwrite the earlier, and a HashMap does not keep insertion order.
     */
    fun getNavFragmentsMap(): HashMap<String, Fragment> {
        if (!this::navFragmentsMapLocal.isInitialized) {
            navFragmentsMapLocal = HashMap()
            val context = LanguageHelper.changeLang(mContext)
            navFragmentsMapLocal[context.resources.getString(
                R.string.navigation
            )] = NavigationFragment.newInstance()
            navFragmentsMapLocal[context.resources.getString(
                R.string.text_groups
            )] = DevicesGroupsFragment.newInstance()
            navFragmentsMapLocal[context.resources.getString(
                R.string.devices
            )] = DevicesFragment.newInstance()
        }
        return navFragmentsMapLocal
    }


    /**
     * All three entries carry number 1, so updateUtilitiesSelections and updatePreferences tell
     * them apart by imageId; selection comes from the stored toggles.
     */
    fun getMapUtilities(): MutableLiveData<List<SelectableTypeImage>> {
        if (mapUtilitiesList.value == null) {
            mapUtilitiesList.value = ArrayList<SelectableTypeImage>().apply {
                add(
                    SelectableTypeImage(
                        mContext.getString(R.string.tails),
                        R.drawable.map_config_tails,
                        1,
                        getTailsStatus()
                    )
                )
                add(
                    SelectableTypeImage(
                        mContext.getString(R.string.geofences),
                        R.drawable.map_config_geofencences,
                        1,
                        getGeofencesStatus()
                    )
                )
                add(
                    SelectableTypeImage(
                        mContext.getString(R.string.poi),
                        R.drawable.map_config_poi,
                        1,
                        getPoisStatus()
                    )
                )
            }
        }
        return mapUtilitiesList
    }

    /**
     * Flips the matching entry to the inverse of the passed item's flag, then stores the passed
     * item's flag. When the caller passes the list's own object, that flag has just been flipped,
     * so the preference matches the list.
     */
    fun updateUtilitiesSelections(selectableTypeImage: SelectableTypeImage) {
        val items = mapUtilitiesList.value
        items?.listIterator()?.forEach {
            if (it.imageId == selectableTypeImage.imageId) {
                it.isSelected = !selectableTypeImage.isSelected
                updatePreferences(selectableTypeImage)

            }
        }
        // Reassigning the same list still notifies observers of the change.
        mapUtilitiesList.value = items
    }

    /**
     * Rebuilds each group with its id and title, replacing each device by the entry in
     * updatedDevicesList with the same id and removing that entry from the caller's list. For
     * example, a group holding ids 5 and 7, with id 7 in the update list, keeps the old 5 and gets
     * the new 7. items is assigned inside the loop, so an empty group keeps the default from
     * DevicesCallResult().
     */
    fun getUpdatedList(
        updatedDevicesList: MutableList<Device>,
        allDevicesAndGroups: List<DevicesCallResult>
    ) {
        val list = mutableListOf<DevicesCallResult>()
        allDevicesAndGroups.forEach {
            val newDeviceCall = DevicesCallResult().apply {
                id = it.id
                title = it.title
            }
            val devicesWithGroupsList = mutableListOf<Device>()
            it.items.forEach {
                val targetDevice = updatedDevicesList.firstOrNull { u -> u.id == it.id }
                // An id of 0 can only match a device whose own id is 0, and in that case the
                // original entry is kept.
                if (targetDevice == null || targetDevice.id == 0)
                    devicesWithGroupsList.add(it)
                else {
                    devicesWithGroupsList.add(targetDevice)
                    updatedDevicesList.remove(targetDevice)
                }
                newDeviceCall.items = devicesWithGroupsList
            }
            list.add(newDeviceCall)
        }
        mainScreenRepo.setUpdatedDevicesWithGroups(list)
    }

    /**
     * Fire-and-forget write on a background thread; nothing reports completion or failure.
     */
    fun saveIndividualDevices(listOfDevices: List<Device>) {
        doAsync {
            devicesDao.saveAllIndividualDevices(listOfDevices)
        }
    }
    fun geofencesStatus(): MutableLiveData<Boolean> {
        return geofencesStatus
    }

    fun tailsStatus(): MutableLiveData<Boolean> {
        return tailsStatus
    }

    fun poisStatus(): MutableLiveData<Boolean> {
        return poisStatus
    }

    fun saveGeofences(geofencesItems: List<Geofence>) {
        doAsync {
            geofencesDao.updateGeofences(geofencesItems)
        }
    }

    /**
     * Reads off the main thread and hands the result to the repository on the UI thread, so
     * repository LiveData is set from the main thread.
     */
    fun fetchGeofences() {
        doAsync {
            val geofences = geofencesDao.getAllGeofences()
            uiThread { mainScreenRepo.setGeofencesResult(geofences) }
        }
    }

    fun fetchDevices() {
        doAsync {
            val devices = devicesDao.getAllDevices().toMutableList()
            uiThread { mainScreenRepo.setDevicesResult(devices) }
        }
    }

    fun saveDevices(itemsList: List<DevicesCallResult>) {
        doAsync {
            devicesDao.insertDevices(ArrayList(itemsList))
        }
    }

    fun saveEditDeviceResponse(body: EditDeviceResponse) {
        doAsync {
            deviceEdtiDao.insertEditDeviceResponse(body)
        }
    }

    /**
     * Flattens every group's items into one list off the main thread, then starts icon loading on
     * the UI thread, where Glide's into() calls need to run.
     */
    fun prepareDevicesForMarkers(itemsList: List<DevicesCallResult>) {
        doAsync {
            val listOfDevices = mutableListOf<Device>()
            itemsList.forEach {
                listOfDevices.addAll(it.items)
            }
            uiThread {
                loadMarkersBitmaps(listOfDevices)
            }
        }
    }

    fun loadMarkersBitmaps(list: MutableList<Device>) {
        Log.e("angle", "angle")
        // Every "/api" in the stored base URL is removed, so an address ending in "/api" becomes
        // its root, and icon paths are appended to that.
        val baseMediaUrl = ShPref.getString("base_app_url").replace("/api", "")
        // The list is published once every icon load has finished, loaded or failed, so observers
        // receive the devices with their icons set; a failed load leaves the icon unset.
        var pending = list.size
        // An empty list gets no callbacks that would count it down, so it is published at once.
        if (pending == 0) mainScreenRepo.setDevicesMarkersList(list)

        list.forEach { device ->
            val angle = device.course?.toFloat() ?: 0f
            // Each icon is requested at 64x64 without transformation, and a failing request still
            // reaches onLoadFailed.
            Glide.with(mContext)
                .asBitmap()
                .load("${baseMediaUrl}${device.device_data?.icon?.path}")
                .dontTransform()
                .override(64, 64)
                .error(R.drawable.marker_arrow)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The identity matrix makes createBitmap return an unrotated copy of the
                        // loaded bitmap.
                        val matrix = Matrix()
                        device.iconBitmapDescriptor =
                            BitmapDescriptorFactory.fromBitmap(
                                Bitmap.createBitmap(
                                    resource,
                                    0,
                                    0,
                                    resource.width,
                                    resource.height,
                                    matrix,
                                    true
                                )
                            )
                        // Glide delivers these callbacks on the main thread, so the shared counter
                        // is decremented without races, and the last callback, success or failure,
                        // publishes the list.
                        if (--pending == 0) mainScreenRepo.setDevicesMarkersList(list)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (--pending == 0) mainScreenRepo.setDevicesMarkersList(list)
                    }
                })
        }
    }

    /**
     * Tints the drawable, draws it at its intrinsic size onto an ARGB_8888 bitmap, then returns a
     * rotated copy. createBitmap grows the result to the rotated bounding box: 45 degrees on 48x48
     * gives about 68x68, since 48 times root 2 is 67.9.
     */
    fun getBitmapFromVectorDrawable(
        context: Context,
        drawableId: Int,
        tintColor: Int,
        rotation: Float
    ): Bitmap {
        var drawable = ContextCompat.getDrawable(context, drawableId)
        drawable?.setTint(ContextCompat.getColor(context, tintColor))
        drawable = DrawableCompat.wrap(drawable!!).mutate()
        val bitmap =
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        val matrix = Matrix()
        matrix.postRotate(rotation)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Only the three utility image ids are handled; any other id changes nothing.
     */
    private fun updatePreferences(selectableTypeImage: SelectableTypeImage) {
        when (selectableTypeImage.imageId) {
            R.drawable.map_config_tails -> {
                setTails(selectableTypeImage.isSelected)
            }
            R.drawable.map_config_geofencences -> {
                setGeofences(selectableTypeImage.isSelected)
            }
            R.drawable.map_config_poi -> {
                setPoi(selectableTypeImage.isSelected)
            }
        }
    }

    /**
     * Each setter updates the LiveData and its preference together, so observers and later getters
     * agree.
     */
    private fun setPoi(selected: Boolean) {
        poisStatus.value = selected
        ShPref.put("pois_status_selected", selected)
    }

    private fun setGeofences(selected: Boolean) {
        geofencesStatus.value = selected
        ShPref.put("geofences_status_selected", selected)
    }

    private fun setTails(selected: Boolean) {
        tailsStatus.value = selected
        ShPref.put("tails_status_selected", selected)
    }

    /**
     * Each stored toggle defaults to off when its key has never been written.
     */
    private fun getGeofencesStatus(): Boolean {
        return ShPref.getBoolean("geofences_status_selected", false)
    }

    private fun getTailsStatus(): Boolean {
        return ShPref.getBoolean("tails_status_selected", false)
    }

    private fun getPoisStatus(): Boolean {
        return ShPref.getBoolean("pois_status_selected", false)
    }

}
