/*
 * Builds the main map screen: a drawer layout with a navigation pager on the start side and
 * notifications on the end side, a bottom sheet for per-device panels, and a bottom navigation
 * bar. MainFragmentsSharedViewModel is the hub: fragments post selections, FAB clicks and
 * navigation requests to it, and the observers set up in onCreate turn them into drawer, sheet and
 * bottom-bar changes. The device updater runs only between onResume and onPause. On creation the
 * screen also preloads route marker bitmaps into a shared map and sends the FCM token to the
 * server when it differs from the stored one.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.aldevio.com.gpswoxclientv3.base.BaseActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceEvents.DeviceEventsFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.DeviceInfoFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.map.MapTypeFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DevicesFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views.DevicesGroupsFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.ui.NotificationsFragment
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.utils.MarkerImageConstant
import android.aldevio.com.gpswoxclientv3.utils.adapters.ViewPagerAdapter
import android.aldevio.com.gpswoxclientv3.utils.helpers.LanguageHelper
import android.aldevio.com.gpswoxclientv3.utils.networking.FreeRequestCallers
import android.aldevio.com.gpswoxclientv3.utils.viewpager_transformers.AccordionTransformer
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.iid.FirebaseInstanceId
import com.smartgpsclient.ctracspv39.R

import kotlinx.android.synthetic.main.activity_main_map.*

import net.alexandroid.shpref.ShPref

class MainMapActivity : BaseActivity() {
    /**
     * Lazy because flContainer only exists after setContentView, so it must not be touched before
     * onCreate has set the layout.
     */
    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(flContainer)
    }
    /**
     * Scoped to this activity, so every fragment that asks for the same class through this
     * activity gets this one instance.
     */
    val sharedViewModel:MainFragmentsSharedViewModel by lazy {
        ViewModelProviders.of(this).get(MainFragmentsSharedViewModel::class.java)
    }


    /*lifecycle*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_map)
        // Wiring runs before the observers are registered, so any value the ViewModel already
        // holds finds the views and listeners ready.
        setupNavigation()
        setDrawersAndNavControls()
        setupObservers()
        checkFcmTokenStatus()
        getAllMapMarkerImage()
    }

    /**
     * Keys 1 to 5 are the status slots in MarkerImageConstant.mapMarkerImages, and each is filled
     * asynchronously by loadGlideImage.
     */
    private fun getAllMapMarkerImage() {
        var list = arrayListOf<Pair<Int,String>>()
        list.add(Pair(1,  getString(R.string.route_images_url) + "route_drive.png"))
        list.add(Pair(2,  getString(R.string.route_images_url) + "route_stop.png"))
        list.add(Pair(3,  getString(R.string.route_images_url) + "route_start.png"))
        list.add(Pair(4,  getString(R.string.route_images_url) + "route_end.png"))
        list.add(Pair(5,  getString(R.string.route_images_url) + "route_event.png"))
        for (pair in list){
            loadGlideImage(pair.first,pair.second)
        }
    }

    /**
     * Each image is decoded as a 70x70 bitmap and stored under its status key once ready. On a
     * failed load the error drawable goes to the target's onLoadFailed, which CustomTarget leaves
     * empty, so no entry is written for that key.
     */
    private fun loadGlideImage(status: Int, url: String) {
        Glide.with(this)
            .asBitmap()
            .override(70,70)
            .load(url)
            .error(R.drawable.ic_location_pin)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                ) {
                    (MarkerImageConstant.mapMarkerImages)[status] = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

            })
    }

    override fun onResume() {
        super.onResume()
        // Paired with the cancel in onPause, so device polling runs only while the screen is in
        // the foreground.
        sharedViewModel.startDevicesUpdater()
    }

    override fun onPause() {
        super.onPause()
        sharedViewModel.cancelDevicesUpdater()
    }

    /**
     * Back closes one layer per press in a fixed order: start drawer, end drawer, expanded sheet,
     * then the bottom bar. For example, with both drawers closed and the sheet expanded, the first
     * press collapses the sheet, the second hides the bar and clears the selection, and only the
     * third leaves the activity.
     */
    override fun onBackPressed() {
        when {
            drawer.isDrawerOpen(Gravity.START) ->
                drawer.closeDrawer(Gravity.START)
            drawer.isDrawerOpen(Gravity.END) ->
                drawer.closeDrawer(Gravity.END)
            bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                closeBottomSheet()
            }
            bottom_navigation.visibility == View.VISIBLE -> {
                hideBottomNav()
                // Tells the ViewModel the bar is gone, so the bar state and the device selection
                // stay in step with what is shown.
                sharedViewModel.showBottomNavigation(false)
                sharedViewModel.setSelectedDevice(null)
            }
            else -> super.onBackPressed()
        }
    }

    /*devices*/
    fun hideBottomNav() {
        // Slides the bar down by its own height and only then makes it INVISIBLE rather than GONE.
        // The view keeps its measured height, so the slide back to translation 0 has a real
        // distance to travel.
        bottom_navigation.animate().translationY(bottom_navigation.height.toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                bottom_navigation.visibility = View.INVISIBLE
            }
        })
    }

    /*listeners*/
    private fun setupObservers() {
        sharedViewModel.observeBottomNavigationStatus().observe(this, DeviceSelectionObserver())

        // Choosing an event closes the notifications drawer so the map behind it is visible.
        sharedViewModel.getSelectedEvent().observe(this, Observer {event ->
            event?.let {
                if (drawer.isDrawerOpen(Gravity.END))
                    drawer.closeDrawer(Gravity.END)
            }
        })

        sharedViewModel.getShouldNavigateToDevices().observe(this, Observer {
            if (it){
                vpNavigation.setCurrentItem(3, true)
                // Resets the flag so the request acts once and does not fire again when the
                // observer is re-delivered.
                sharedViewModel.setShouldNavigateToDevices(false)
            }

        })

        // A true value closes whichever drawer is open, checking the start side first; false is
        // ignored.
        sharedViewModel.observeDrawersStatus().observe(this, Observer {
            if (!it) return@Observer
            when {
                drawer.isDrawerOpen(Gravity.START) ->
                    drawer.closeDrawer(Gravity.START)
                drawer.isDrawerOpen(Gravity.END) ->
                    drawer.closeDrawer(Gravity.END)
            }
        })

        sharedViewModel.observeNavigationFabsClicks().observe(this, Observer {
            // A null click becomes 0, which in practice matches none of the FAB ids, so nothing
            // happens. The two drawer branches toggle their drawer open or closed.
            val id = it ?: 0
            if (id == fabNavigationDrawer.id) {
                closeNavigationDrawer()
            } else if (id == fabNotificationsDrawer.id) {
                closeNotificationsDrawer()
            } else if (id == fabMapType.id) {
                MapTypeFragment.newInstance().show(
                    supportFragmentManager,
                    "map_type_dialog_fragment"
                )
            }
        })
    }

    private inner class DeviceSelectionObserver : Observer<Boolean> {
        /**
         * The sheet is always collapsed first, so a change of device never leaves the previous
         * device's panel expanded.
         */
        override fun onChanged(state: Boolean) {
            Log.e("mainAct", "device selected")
            closeBottomSheet()
            if (state) {
                // Must be visible before the slide to 0 starts, or the animation would run on an
                // invisible view.
                bottom_navigation.visibility = View.VISIBLE
                bottom_navigation.animate().translationY(0f).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                        super.onAnimationEnd(animation, false)
                    }
                })
            } else {
                hideBottomNav()
            }
        }
    }

    private fun setupNavigation() {
        fabExitNotifications.setOnClickListener { closeNotificationsDrawer() }
        setBottomBehaviorListener()

        bottom_navigation.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                // The events and info items each swap the fragment in flContainer and expand the
                // sheet if it is collapsed. The map item only collapses the sheet.
                R.id.deviceEventsFragment -> {
                    setFragment(DeviceEventsFragment.newInstance())
                    peekBottomSheet()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.deviceInfoFragment -> {
                    setFragment(DeviceInfoFragment.newInstance())
                    peekBottomSheet()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.mapFragment -> { closeBottomSheet() }
            }
            // Returning true for every item, map included, marks the tapped item as selected in
            // the bar.
            return@setOnNavigationItemSelectedListener true
        }
    }

    private fun setBottomBehaviorListener() {
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(p0: View, state: Int) {
                // Collapsing the sheet, by drag or by closeBottomSheet, moves the bar's selection
                // back to the map item, so the highlight matches what is shown.
                if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottom_navigation.selectedItemId = R.id.mapFragment
                }
            }

            override fun onSlide(p0: View, p1: Float) {}
        })
    }

    /*interaction with fragments*/
    fun setFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        fragmentTransaction.replace(R.id.flContainer, fragment)
        // Allowing state loss avoids an exception when this is called after the state is saved, at
        // the price that this swap may be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun peekBottomSheet() {
        // Expands only from the collapsed state; in any other state, such as mid-drag, it does
        // nothing.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun closeBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /*setup drawers*/
    private fun setDrawersAndNavControls() {
        setupNavigationViewPager()
        setupNotificationsDrawer()
    }

    fun closeNotificationsDrawer() {
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END)
        } else {
            drawer.openDrawer(Gravity.END)
        }
    }

    fun closeNavigationDrawer() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START)
        } else {
            drawer.openDrawer(Gravity.START)
        }
    }

    private fun setupNotificationsDrawer() {
        // After recreation the fragment manager has already restored the drawer's fragment.
        if (supportFragmentManager.findFragmentById(R.id.flNotificationsContainer) == null)
            supportFragmentManager.beginTransaction().add(R.id.flNotificationsContainer, NotificationsFragment.newInstance())
                .commitAllowingStateLoss()
    }

    private fun setupNavigationViewPager() {
        val fragmentManager = supportFragmentManager
        val adapter = ViewPagerAdapter(fragmentManager)
        // The tab titles are read from the context that LanguageHelper.changeLang returns, so the
        // labels follow that context's language rather than the activity's resources.
        val context = LanguageHelper.changeLang(this)
        // Page order sets the pager indices: 0 navigation, 1 groups, 2 devices.
        adapter.addFragment(NavigationFragment.newInstance(), context.resources.getString(R.string.navigation))
        adapter.addFragment(DevicesGroupsFragment.newInstance(), context.resources.getString(R.string.text_groups))
        adapter.addFragment(DevicesFragment.newInstance(), context.resources.getString(R.string.devices))

        vpNavigation.adapter = adapter
        vpNavigation.setPageTransformer(false, AccordionTransformer())
        // The tabs take their labels from the titles passed to addFragment above.
        tabLayout.setupWithViewPager(vpNavigation)
    }

    private fun checkFcmTokenStatus() {
        // The Firebase instance ID is fetched asynchronously, so the check finishes after onCreate
        // has returned.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    val token: String = task.result!!.token
                    val fcmToken: String = ShPref.getString(
                        "fcm_token_key", ""
                    )
                    // The server call is made only when the current token differs from the value
                    // stored in ShPref under fcm_token_key.
                    if (fcmToken != token) {
                        updateToken(token)
                    }
                }
            })
    }

    /**
     * Public, so callers outside this method can also push a token through the same request
     * helper.
     */
    fun updateToken(token:String) {
        FreeRequestCallers.updateTokenServerRequest(token)
    }
}
