/*
 * Gives the login screen the repository's language and server lists and its login result, and
 * keeps the entered email and password as LiveData.
 */
package android.aldevio.com.gpswoxclientv3.login.viewModels

import android.app.Application
import android.aldevio.com.gpswoxclientv3.login.repository.LoginScreenRepository
import android.aldevio.com.gpswoxclientv3.models.AppLanguage
import android.aldevio.com.gpswoxclientv3.models.login.LoginResponse

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    val userEmail = MutableLiveData<String>()
    val userPassword = MutableLiveData<String>()
    private val loginScreenRepository = LoginScreenRepository(application)

    fun getSimpleCountryList(): List<AppLanguage> = loginScreenRepository.getLanguagesList()

    fun getDisplayedServerList(): List<String> = loginScreenRepository.getDisplayedServerList()

    fun getActualServerList(): List<String> = loginScreenRepository.getActualServerList()

    fun getAppFlavor(): String = loginScreenRepository.getAppFlavor()

    /**
     * Returns nothing. The result arrives later through the LiveData returned by getUserInfo.
     */
    fun connectUser(username: String, password: String) {
        loginScreenRepository.connectUser(username, password)
    }

    /**
     * Returns the repository's own LiveData, so observers see each response the repository posts.
     */
    fun getUserInfo(): LiveData<LoginResponse> = loginScreenRepository.userLoginResponse

    /**
     * Assigns value directly, so this and setUserPassword must be called on the main thread.
     */
    fun setUserEmail(email: String) {
        this.userEmail.value = email
    }

    fun setUserPassword(password: String) {
        this.userPassword.value = password
    }
}
