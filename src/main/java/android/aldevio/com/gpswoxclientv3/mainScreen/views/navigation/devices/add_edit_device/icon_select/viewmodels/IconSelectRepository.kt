/*
 * Loads icon data from the local database and pushes it into IconSelectViewModel. It also holds
 * the arrow colours the user is editing. The DAO query runs on a background thread that init
 * starts. When it finishes, the UI thread publishes, in order, the colour list, the icon groups
 * with their selection marks and the navigation fragments. The four colour setters change one
 * ArrowsColorsModel that is kept here, and getArrowsColorModel returns that same instance.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels

import android.content.Context
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.ArrowFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.IconsFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.RotatingIconsFragment
import android.aldevio.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceIconColors
import android.aldevio.com.gpswoxclientv3.models.edit_device.DeviceIconsGrouped
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsDataModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsType
import android.aldevio.com.gpswoxclientv3.utils.database.AppDatabase
import android.aldevio.com.gpswoxclientv3.utils.database.daos.DevicesEditDao
import androidx.fragment.app.Fragment
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class IconSelectRepository(context : Context, val viewModel : IconSelectViewModel) {

    private val appDatabase = AppDatabase.getDatabase(context)
    private val arrowData = ArrowsColorsModel()
    var selectedIconId: Int = 0

    val editDeviceDao: DevicesEditDao = appDatabase.deviceEditDao()
    var groupedIconsData = DeviceIconsGrouped()

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below editDeviceDao
     * and groupedIconsData, or the load would start before they exist.
     */
    init {
        fetchIconData()
    }

    private fun fetchIconData(){

        doAsync {
            val iconsInfo = editDeviceDao.getIconsInfo()
            // This is assigned on the background thread before the UI block runs, so
            // setGroupedIconsData below sees the loaded groups.
            groupedIconsData = iconsInfo.deviceIconsGrouped
            uiThread {
                // Set arrow colors
                setArrowColorsList(iconsInfo.deviceIconColors)
                // Load data after fetching it from the database
                setGroupedIconsData(selectedIconId)
                // Prepare nav fragments
                viewModel.setNavFragments(iconsInfo.iconsType)
            }
        }

    }

    fun setGroupedIconsData(iconId : Int){

        // Check selected icon
        for(icon in groupedIconsData.icon){
            // Each flag is overwritten rather than only set to true, so a new id clears the old
            // mark. For example, iconId 7 leaves only the icon with id 7 selected.
            icon.isSelected = iconId == icon.id
        }
        for(icon in groupedIconsData.rotating){
            icon.isSelected = iconId == icon.id
        }

        // Only deviceIconsGrouped is filled in, and any other fields of the model keep their
        // defaults.
        var model = IconsDataModel()
        model.deviceIconsGrouped = groupedIconsData

        viewModel.setIconsInfo(model)
    }

    fun prepareNavFragments(iconsType: IconsType){
        // Keys are the type names from IconsType, so two equal names would leave only the last
        // fragment put under that key. A LinkedHashMap keeps arrow, rotating and icon in the
        // order the pages are added in.
        var map = LinkedHashMap<String, Fragment>()

        map.put(iconsType.arrow, ArrowFragment())
        map.put(iconsType.rotating, RotatingIconsFragment())
        map.put(iconsType.icon, IconsFragment())

        // A LinkedHashMap is a HashMap, so it fits the view model's HashMap-typed LiveData and
        // keeps its insertion order.
        viewModel.setNavigationMap(map)
    }

    fun setArrowColorsList(deviceIconColors: DeviceIconColors){
        // The position in the list is fixed: 0 black, 1 blue, 2 green, 3 orange, 4 red, 5 yellow.
        var list = ArrayList<String>()
        list.add(deviceIconColors.black)
        list.add(deviceIconColors.blue)
        list.add(deviceIconColors.green)
        list.add(deviceIconColors.orange)
        list.add(deviceIconColors.red)
        list.add(deviceIconColors.yellow)

        viewModel.setArrowColorsList(list)
    }

    fun setDeviceMovingColor(color: String){
        arrowData.icon_moving = color
    }
    fun setDeviceStoppedColor(color: String){
        arrowData.icon_stopped = color
    }
    fun setDeviceEngineIdleColor(color: String){
        arrowData.icon_engine = color
    }
    fun setDeviceOfflineColor(color: String){
        arrowData.icon_offline = color
    }

    /**
     * This returns the live instance, not a copy, so later colour setters also change any
     * reference already published from it.
     */
    fun getArrowsColorModel() : ArrowsColorsModel {
        return arrowData
    }

    /**
     * The four fields are copied into arrowData, so later edits here leave the passed object
     * unchanged.
     */
    fun setArrowsInfoFromIntent(arrowsColorsModel: ArrowsColorsModel){
        setDeviceEngineIdleColor(arrowsColorsModel.icon_engine)
        setDeviceStoppedColor(arrowsColorsModel.icon_stopped)
        setDeviceOfflineColor(arrowsColorsModel.icon_offline)
        setDeviceMovingColor(arrowsColorsModel.icon_moving)
    }

}
