/*
 * Exposes a fragment map keyed by string, fetched on each call from a repository built with the
 * application.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.viewsModels

import android.app.Application
import android.aldevio.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import java.util.HashMap

class MainScreenViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * One repository per view model instance.
     */
    private val mainScreenRepository: MainScreenRepository = MainScreenRepository(app)


    fun getNavFragments(): HashMap<String, Fragment> {
        return mainScreenRepository.getNavFragmentsMap()
    }

}
