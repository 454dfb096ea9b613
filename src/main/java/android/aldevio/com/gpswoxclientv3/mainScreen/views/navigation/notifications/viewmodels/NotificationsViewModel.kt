/*
 * Keeps the notifications screen's state in two LiveData holders and hands this view model to
 * NotificationsRepository when it is built, so the first page starts loading at construction.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.viewmodels

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.NotificationsRepository
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.models.notifications.NotificationsResult
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class NotificationsViewModel(app: Application) : AndroidViewModel(app){


    private val notificationsRepository: NotificationsRepository

    val notificationsData = MutableLiveData<NotificationsResult>()
    val notificationsList = MutableLiveData<List<Event>>()

    init {
        // Created after the LiveData holders so the repository can publish into them
        notificationsRepository = NotificationsRepository(app, this)
        // Page 0 is requested during construction, so an observer that attaches later still
        // receives the last value the LiveData holds.
        fetchNotifications(0)
    }



    /**
     * Returns nothing, so results can only reach the screen through notificationsData or
     * notificationsList.
     */
    fun fetchNotifications(currentPage : Int){
        notificationsRepository.fetchNotifications(currentPage)
    }

    public fun setNotificationsData(notificationsResult: NotificationsResult?){
        // Assigning value must happen on the main thread, and a null result is stored and
        // delivered as null.
        notificationsData.value = notificationsResult
    }

    public fun setNotificationsList(list: List<Event>){
        notificationsList.value = list
    }


}
