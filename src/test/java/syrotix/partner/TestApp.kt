package syrotix.partner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import apiserver.PartnerApiServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/**
 * What the tests and the start share: the partner API replacement started in-process, the device's
 * ANDROID_ID, and activities started and followed as Android starts them.
 */
object TestApp {
    private const val SERVER = "partner.api.server"

    /**
     * Starts the partner API replacement afresh from its seed data, changed by [edit]. The app builds
     * its URLs once per run, so every start after the first reuses the port of the first.
     */
    fun startServer(edit: (JsonObject) -> Unit = {}): PartnerApiServer {
        (System.getProperties()[SERVER] as AutoCloseable?)?.close()
        val url = System.getProperty("partner.api.url")
        val data = JsonParser.parseString(File("stubs/partner-api-data.json").readText()).asJsonObject.also(edit)
        val server = PartnerApiServer(File.createTempFile("partner-api-data", ".json").apply { deleteOnExit(); writeText(data.toString()) })
        val port = server.start(if (url == null) 0 else URL(url).port)
        if (url == null) System.setProperty("partner.api.url", "http://127.0.0.1:$port/")
        System.getProperties()[SERVER] = AutoCloseable { server.stop() }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        return server
    }

    /** Runs the main looper until [done] holds (requests answer on other threads), for at most 10 s. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Starts the activity that the app asked Android to start last, as Android would. */
    fun next(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("no activity was started")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Opens the Home screen and the screen that its [entry] opens, as a person would. */
    fun fromHome(entry: Int): Activity {
        launch(syrotix.partner.Activity.HomeActivity::class.java).findViewById<View>(entry).performClick()
        return next()
    }

    /** Logs in through the login screen and returns the screen it opens. */
    fun login(email: String = "priya.sharma@example.com", password: String = "Priya@123"): Activity {
        val login = launch(syrotix.partner.Activity.LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edEmail).setText(email)
        login.findViewById<EditText>(R.id.edLoginPassword).setText(password)
        login.findViewById<View>(R.id.tvLogin).performClick()
        await { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className?.endsWith("HomeActivity") == true }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return login
    }

    /** Opens the toolbar's search and types [query] into it, as a person would. */
    fun search(activity: Activity, query: String) {
        val search = activity.findViewById<Toolbar>(R.id.tool_bar).menu.findItem(R.id.action_search).actionView as SearchView
        search.isIconified = false
        search.setQuery(query, false)
    }

    /** The texts (or, when empty, the hints) of the shown text views under [view], in screen order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(if (view.text.isEmpty()) view.hint?.toString() ?: "" else view.text.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
