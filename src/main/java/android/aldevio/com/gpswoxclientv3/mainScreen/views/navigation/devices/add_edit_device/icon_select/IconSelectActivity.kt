/*
 * Lets the user pick a device icon or arrow style and returns the choice to the calling screen as
 * an activity result. Incoming extras seed the view model with a current icon id or arrow data,
 * then observers on the view model build the pager and wait for a selection. The bottom navigation
 * and the view pager keep each other on the same page. Either kind of selection writes result
 * extras into the launching intent and finishes with RESULT_OK, while back or the exit button
 * finishes with RESULT_CANCELED.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select

import android.app.Activity
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.aldevio.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.aldevio.com.gpswoxclientv3.utils.adapters.ViewPagerAdapter
import android.aldevio.com.gpswoxclientv3.utils.viewpager_transformers.AccordionTransformer
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.activity_icon_select.*

class IconSelectActivity : AppCompatActivity() {
    // Integer keys into the map delivered by observeSelectedIconId: KEY_ID holds the icon id and
    // KEY_TYPE its type.
    companion object{
         const val KEY_ID = 13
         const val KEY_TYPE = 11
    }

    val viewModel:IconSelectViewModel by lazy { ViewModelProviders.of(this).get(IconSelectViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_select)

        checkIntentExtras(intent)
        setObservers()

        fabExit.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Overrides the default back behaviour so the caller gets RESULT_CANCELED with an empty
        // intent; the exit button routes here too.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    private fun checkIntentExtras(intent: Intent?) {
        //a non-zero icon id takes precedence over arrow data
        if(intent != null && intent.getIntExtra("icon_id_extra",0) != 0){
            viewModel.setSelectedIconId(intent.getIntExtra("icon_id_extra",0))
        }else if (intent?.getStringExtra("arrow_json_extra") != ""){

            try {
                val arrowsColorsModel = Gson().fromJson(intent?.getStringExtra("arrow_json_extra")
                    , ArrowsColorsModel::class.java)
                arrowsColorsModel?.let {
                    viewModel.setArrowInfo(it)
                }

            }catch (e: Exception) {
                Log.e("arrowData","Error while fromJson arrowInfo, info: "+e)
            }

        }
    }

    private fun setObservers(){
        viewModel.getNavFragments().observe(this, Observer { hashMap ->
            setupNavigation(hashMap)
        })

        viewModel.observeSelectedIconId().observe(this, Observer {hashMap ->
            hashMap?.let {
                // A missing id or a value that is not a number puts null into the extra.
                intent.putExtra("icon_result_data",hashMap[KEY_ID]?.toInt())
                intent.putExtra("icon_result_type",hashMap[KEY_TYPE])
                setResult(RESULT_OK, intent)
                viewModel.setSelectedIconIdForResult(null)
                finish()
            }

        })

        viewModel.observeArrowInfo().observe(this, Observer {
            // An arrow choice reuses the icon_result_data key but stores the arrow info as a JSON
            // string rather than an int id, and sets no icon_result_type.
            intent.putExtra("icon_result_data",Gson().toJson(it))
            setResult(RESULT_OK, intent)
            viewModel.setSelectedIconIdForResult(null)
            finish()
        })
    }

    fun setupNavigation(hashMap:HashMap<String, Fragment>){

        //initialize nav item ids
        val navItemsId = ArrayList<Int>()

        navItemsId.add(R.id.arrow)
        navItemsId.add(R.id.rotating)
        navItemsId.add(R.id.icon)

        //setup view pager
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Pages are added in the map's iteration order; the tab handlers assume arrow, rotating
        // and icon sit at pages 0, 1 and 2, the order the repository puts them in.
        for(item in hashMap.entries){
            adapter.addFragment(item.value,item.key)
        }
        vpIconsSelect.adapter = adapter
        vpIconsSelect.setPageTransformer(false, AccordionTransformer());
        // Select the arrow tab by default
        bnvIcons.selectedItemId = R.id.arrow

        //configure bottom navigation

        bnvIcons.setOnNavigationItemSelectedListener { menuItem ->
            when(menuItem.itemId){
                R.id.arrow ->{
                    vpIconsSelect.setCurrentItem(0)
                }
                R.id.rotating ->{
                    vpIconsSelect.setCurrentItem(1)
                }
                R.id.icon ->{
                    vpIconsSelect.setCurrentItem(2)
                }
            }
            true
        }

        vpIconsSelect.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                Log.e("pageChange","pagePosition "+position)

                // Setting selectedItemId behaves like a tap, so it runs the listener above, which
                // points the pager at the page it already shows. Only positions 0 to 2 have a nav
                // item.
                bnvIcons.selectedItemId = navItemsId[position]
            }

            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
        })

    }
}
