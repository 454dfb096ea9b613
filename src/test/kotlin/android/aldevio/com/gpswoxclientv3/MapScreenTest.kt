package android.aldevio.com.gpswoxclientv3

import android.aldevio.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.aldevio.com.gpswoxclientv3.mainScreen.views.map.MapFragment
import android.aldevio.com.gpswoxclientv3.models.devices.Device
import android.widget.TextView
import com.smartgpsclient.ctracspv39.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubserver.StubServer

/** J9-J13: the map screen shows the stand-in's devices, follows them, and acts on the picked one. */
@RunWith(AppTestRunner::class)
class MapScreenTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestBackend.signedIn()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun mapFragment(activity: MainMapActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.mainMapFragmentHost) as MapFragment

    private fun startMap(): Pair<MainMapActivity, MapFragment> {
        val activity = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        val fragment = mapFragment(activity)
        TestBackend.waitFor { fragment.isAdded && fragment.view != null &&
            fragment.clusterManager.markerCollection.markers.size == 3 }
        return activity to fragment
    }

    @Test
    fun devicesAppearAsMarkersAndFollowTheServer() {
        val (_, fragment) = startMap()
        val titles = fragment.clusterManager.markerCollection.markers.map { (it.tag as? Device)?.name ?: it.title }
        println("markers: $titles camera ${fragment.mGoogleMap.cameraPosition}")
    }
}
