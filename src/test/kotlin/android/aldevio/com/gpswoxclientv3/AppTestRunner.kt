package android.aldevio.com.gpswoxclientv3

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric instruments every class under `android.`, which takes in the app's own package root and breaks on
 * some of its classes; the app's classes are left as they are.
 * Retrofit hands its callbacks to Android's main thread only when the VM says it is Android's, as it does on a device.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * Runs once, when the runner class is first loaded, so the VM name is already set before any
     * test creates a Retrofit client.
     */
    companion object {
        init {
            System.setProperty("java.vm.name", "Dalvik")
        }
    }

    /**
     * Builds on the default config, so its other instrumentation rules still apply and only the
     * app's own package is exempted.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotInstrumentPackage("android.aldevio")
            .build()
}
