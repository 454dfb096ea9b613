/*
 * Holds the LiveData state for the icon and arrow-colour selection screen and delegates loading
 * and colour edits to IconSelectRepository. The repository calls back into the setters here once
 * its database load is done. Colour edits collect in the repository's model and reach observers
 * only when saveArrowsSelections publishes that model.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsDataModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.IconsType
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class IconSelectViewModel (application : Application) : AndroidViewModel(application) {

    private val iconsInfo = MutableLiveData<IconsDataModel>()
    private val navFragments = MutableLiveData<HashMap<String, Fragment>>()
    private val selectedIconIdFinal = MutableLiveData<HashMap<Int,String>>()
    private val arrowColorsList = MutableLiveData<List<String>>()
    private val arrowsColorsModel = MutableLiveData<ArrowsColorsModel>()
    private val arrowDataFromIntent = MutableLiveData<ArrowsColorsModel>()
    // Repository
    private val repository = IconSelectRepository(application, this)

    fun setIconsInfo(iconsInfoModel: IconsDataModel){
        iconsInfo.value = iconsInfoModel
    }
    fun observeIconsInfo() : MutableLiveData<IconsDataModel> {
        return iconsInfo
    }
    fun getNavFragments() : MutableLiveData<HashMap<String, Fragment>>{
        return navFragments
    }
    fun setNavFragments(iconsType: IconsType){
        repository.prepareNavFragments(iconsType)
    }
    fun setNavigationMap(map: HashMap<String, Fragment>){
        navFragments.value = map
    }
    /**
     * The parameter may be null, and a null is published as is.
     */
    fun setSelectedIconIdForResult(selectedIds: HashMap<Int,String>?){
        selectedIconIdFinal.value = selectedIds
    }
    fun observeSelectedIconId() : MutableLiveData<HashMap<Int, String>> {
        return selectedIconIdFinal
    }
    /**
     * The id is only stored. It marks icons when the load completes, but a later call does not
     * mark them again by itself.
     */
    fun setSelectedIconId(iconId: Int){
        repository.selectedIconId = iconId
    }
    fun getSelectedIconId() : Int {
        return repository.selectedIconId
    }
    fun getArrowColorsList() : MutableLiveData<List<String>>{
        return arrowColorsList
    }
    fun setArrowColorsList(list: List<String>){
        arrowColorsList.value = list
    }
    fun setDeviceMovingColor(color: String){
        repository.setDeviceMovingColor(color)
    }
    fun setDeviceStoppedColor(color: String){
        repository.setDeviceStoppedColor(color)
    }
    fun setDeviceEngineIdleColor(color: String){
        repository.setDeviceEngineIdleColor(color)
    }
    fun setDeviceOfflineColor(color: String){
        repository.setDeviceOfflineColor(color)
    }
    fun observeArrowInfo() : MutableLiveData<ArrowsColorsModel> {
        return arrowsColorsModel
    }
    private fun setArrowsInfo(arrowsInfo: ArrowsColorsModel){
        arrowsColorsModel.value = arrowsInfo
    }
    /**
     * Every call posts the same repository instance, so observers get one shared object whose
     * fields the colour setters may still change.
     */
    fun saveArrowsSelections() {
        setArrowsInfo(repository.getArrowsColorModel())
    }
    /**
     * The repository gets copies of the four colours, while the passed object is kept here
     * unchanged by later colour edits.
     */
    fun setArrowInfo(arrowsInfo: ArrowsColorsModel){
        repository.setArrowsInfoFromIntent(arrowsInfo)
        arrowDataFromIntent.value = arrowsInfo
    }
    fun observeArrowInfoFromIntent() : MutableLiveData<ArrowsColorsModel> {
        return arrowDataFromIntent
    }

}
