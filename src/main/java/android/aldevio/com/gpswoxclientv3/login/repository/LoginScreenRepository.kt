/*
 * Gathers login-screen data behind one class: construction creates the local and remote sources,
 * list and flavor reads go to the local source, and connectUser goes to the remote source. The
 * remote source is given this repository, and setUserLoginResponseData publishes a LoginResponse
 * through the observable userLoginResponse.
 */
package android.aldevio.com.gpswoxclientv3.login.repository

import android.app.Application
import android.aldevio.com.gpswoxclientv3.login.repository.local.LocalLoginActivityData
import android.aldevio.com.gpswoxclientv3.login.repository.remote.RemoteLoginActivityData
import android.aldevio.com.gpswoxclientv3.models.AppLanguage
import android.aldevio.com.gpswoxclientv3.models.login.LoginResponse

import androidx.lifecycle.MutableLiveData

class LoginScreenRepository(val app: Application) {

    /**
     * Kept in the companion, so each new repository replaces the sources seen by every instance.
     */
    companion object {
        lateinit var localLoginActivityData: LocalLoginActivityData
        lateinit var remoteLoginActivityData: RemoteLoginActivityData
    }

    val userLoginResponse = MutableLiveData<LoginResponse>()

    init {

        localLoginActivityData = LocalLoginActivityData(app.baseContext)
        remoteLoginActivityData = RemoteLoginActivityData(app.baseContext, this)

    }

    fun setUserLoginResponseData(user: LoginResponse) {
        // Uses setValue, so it must run on the main thread; observers are notified at once.
        userLoginResponse.value = user

    }

    fun getLanguagesList(): List<AppLanguage> {
      return  localLoginActivityData.getLanguagesList()
    }

    fun getDisplayedServerList(): List<String> {
        return  localLoginActivityData.getShowingServerList()

    }

    fun getActualServerList(): List<String> {
        return  localLoginActivityData.getActualServerList()
    }

    fun getAppFlavor(): String {
      return     localLoginActivityData.getAppFlavor()
    }

    fun connectUser(username: String, password: String) {
        remoteLoginActivityData.connectUser(username,password)
    }

}
