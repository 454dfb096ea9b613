/*
 * Shows a paged list of notification events and passes event clicks to a view model shared across
 * the activity. onCreateView inflates the layout and wires the refresh listener, adapter, layout
 * manager and scroll listener. onActivityCreated then gets the view models and registers the
 * observers. A swipe-to-refresh or a scroll to the bottom calls fetchNotifications with
 * currentPage, and enableLoading blocks further scroll fetches until the list observer calls
 * disableLoading. The data observer stores last_page into lastPage or shows an error, and the list
 * observer submits each list to the adapter and advances currentPage.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.ui

import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.aldevio.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.viewmodels.NotificationsViewModel
import android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.aldevio.com.gpswoxclientv3.models.CallError
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.models.notifications.NotificationsData
import android.aldevio.com.gpswoxclientv3.utils.adapters.NotificationsAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.smartgpsclient.ctracspv39.R

class NotificationsFragment : Fragment() {
    private val TAG = NotificationsFragment::class.java.simpleName
    private lateinit var viewModel: NotificationsViewModel
    lateinit var rootView: View
    /**
     * Set by enableLoading and cleared by disableLoading at the end of every list emission; while
     * true the scroll listener does not fetch, but the refresh listener does not check it.
     */
    private var loadingNotifications = false
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var notificationsAdapter: NotificationsAdapter
    lateinit var mMainFragmentsSharedViewModel: MainFragmentsSharedViewModel
    /**
     * Page number passed to fetchNotifications; starts at 0, reset to 0 on refresh, and raised by
     * one for each new non-empty list.
     */
    private var currentPage: Int = 0
    /** The list currentPage was last advanced for, so a list handed again to a new view does not advance it. */
    private var countedList: List<Event>? = null
    /**
     * Upper bound for scroll fetches, starting at 5 until an error-free response supplies
     * last_page. The test is currentPage <= lastPage, so with 5 the pages 0 through 5 can be
     * requested.
     */
    private var lastPage = 5
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.notifications_fragment, container, false)
        setRefreshListener()
        setNotificationsAdapter()
        setupNotificationsRc()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        // Scoped to the activity rather than this fragment, so click events reach whatever else
        // uses that view model; throws if the fragment has no activity.
        mMainFragmentsSharedViewModel = ViewModelProviders.of(activity ?: throw NullPointerException())
            .get(MainFragmentsSharedViewModel::class.java)
        setObservers()
    }

    private fun setupNotificationsRc() {
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rcNotifications).apply {
            layoutManager = linearLayoutManager

        }
        setupRcPagination()
    }

    private fun setupRcPagination() {
        rootView.findViewById<RecyclerView>(R.id.rcNotifications)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only downward scrolls can trigger a page load.
                    if (dy > 0) {
                        val visibleItemCount: Int = linearLayoutManager.childCount
                        val totalItemCount: Int = linearLayoutManager.itemCount
                        val firstVisibleItemPosition: Int =
                            linearLayoutManager.findFirstVisibleItemPosition()

                        // Load the next page once the end of the list is reached
                        if (!loadingNotifications) {
                            // The end is reached when the last visible position meets the item
                            // count, e.g. 10 visible children, first visible at 40, 50 items: 10 +
                            // 40 >= 50 fetches.
                            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && currentPage <= lastPage) {
                                enableLoading()
                                viewModel.fetchNotifications(currentPage)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Uses requireView, so this and disableLoading throw if called when the fragment has no view.
     */
    fun enableLoading(){
        loadingNotifications = true
        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
    }

    fun disableLoading(){
        loadingNotifications = false
        requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
    }

    private fun setRefreshListener() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer)
            .apply {
                // Restarts paging from page 0 and fetches even if a scroll load is already in
                // progress.
                setOnRefreshListener {
                    enableLoading()
                    currentPage = 0
                    viewModel.fetchNotifications(currentPage)
                }
            }
    }

    private fun setNotificationsAdapter() {
        notificationsAdapter =
            NotificationsAdapter { event -> mMainFragmentsSharedViewModel.setNotificationClick(event) }
        rootView.findViewById<RecyclerView>(R.id.rcNotifications).apply {
            adapter = notificationsAdapter

        }
    }

    private fun setObservers() {
        // Observers live with the view, so a recreated view does not add a second set.
        viewModel.notificationsData.observe(viewLifecycleOwner, Observer { _notificationsData ->
            if (_notificationsData != null) {
                // Stops the refresh spinner for any non-null response, whether it succeeded or
                // failed.
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer).isRefreshing = false
                // A null errorBody marks success; only then is lastPage updated, otherwise the
                // error is reported and lastPage stays as it was.
                if (_notificationsData.errorBody == null) {
                    requireView().findViewById<TextView>(R.id.tvNoData).setGone()
                    setLastPage(_notificationsData.notificationsData)
                } else {
                    handleError(_notificationsData.errorBody)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvNoData).setVisible()
            }
        })
        // Logs each emission's size and identity to the error log.
        viewModel.notificationsList.observe(viewLifecycleOwner, Observer {
            Log.e(TAG, "Event List observer called, list size ->: ${it?.size}")
            Log.e(TAG, "Event List observer called, list pointer in memory ->: $it")
            // tvNoData is hidden first, then shown again only in the null and empty branches
            // below.
            requireView().findViewById<TextView>(R.id.tvNoData).setGone()
            if (it == null) {
                requireView().findViewById<TextView>(R.id.tvNoData).setVisible()
            } else {
                if (it.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvNoData).setGone()
                    requireView().findViewById<RecyclerView>(R.id.rcNotifications).setVisible()
                    notificationsAdapter.submitList(it)
                    // The page counter advances only when a new non-empty list arrives. An empty or
                    // null result leaves it unchanged, so the same page is asked for again on the
                    // next trigger.
                    if (it !== countedList) currentPage++
                    countedList = it
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).setVisible()
                    requireView().findViewById<RecyclerView>(R.id.rcNotifications).setGone()
                }
            }
            // Runs for null, empty and non-empty lists alike, so scroll paging resumes after every
            // list emission.
            disableLoading()
        })
    }

    /**
     * Shows nothing when either status or message is null. Status -98 and -99 each map to a fixed
     * string resource instead of the message; any other status shows the message as given.
     */
    fun handleError(callError: CallError?) {
        val message = callError?.message
        val status = callError?.status
        if (status != null && message != null) {
            if (status == -98){
                Toast.makeText(requireActivity(), R.string.errorHappened, Toast.LENGTH_SHORT).show()
                return
            }
            if(status == -99){
                Toast.makeText(requireActivity(), R.string.check_network_connection, Toast.LENGTH_SHORT).show()
                return
            }
            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null response or null last_page keeps the previous lastPage.
     */
    fun setLastPage(notificationsData: NotificationsData?) {
        val _lastPage = notificationsData?.last_page
        if (_lastPage != null) {
            lastPage = _lastPage
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all state starts from the field defaults.
         */
        fun newInstance() = NotificationsFragment()
    }
}
