/*
 * Sits between the notifications view model and the remote source. Page requests go out to
 * RemoteNotificationsData, which is given this repository, and results come back through the two
 * setters, which pass them on unchanged to the view model.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.remote.RemoteNotificationsData
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.notifications.viewmodels.NotificationsViewModel
import android.aldevio.com.gpswoxclientv3.models.notifications.Event
import android.aldevio.com.gpswoxclientv3.models.notifications.NotificationsResult

class NotificationsRepository(
    app: Application,
    val notificationsViewModel: NotificationsViewModel
) {

    /**
     * Built with the application's base context and this repository as the target for returned
     * data.
     */
    private val remoteNotificationsData = RemoteNotificationsData(app.baseContext, this)

    fun fetchNotifications(page: Int) {
        remoteNotificationsData.fetchNotifications(page)
    }

    fun setNotificationsData(notificationsResult: NotificationsResult?) {
        notificationsViewModel.setNotificationsData(notificationsResult)
    }

    fun setNotificationsList(notificationsResult: List<Event>){
        notificationsViewModel.setNotificationsList(notificationsResult)
    }

}
