package syrotix.partner

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app as a device does (README, "Start the app"): the partner API replacement with its seed
 * data, then the manifest's Application class and launcher activity; lets the splash's second pass and
 * prints the screen it reached. Run alone: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        TestApp.startServer()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("${app.javaClass.name} started ${splash.javaClass.simpleName}")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val screen = TestApp.next()
        println("Screen: ${screen.javaClass.simpleName}")
        TestApp.texts(screen).forEach { println("  $it") }
    }
}
