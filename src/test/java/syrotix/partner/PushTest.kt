/*
 * Robolectric test of push messaging. A token refresh saves a new token in the session and hands
 * it to an update service, which sends it to the test server. An incoming message then sets the
 * session's new-notification flag. Services run through Robolectric's service controllers, and the
 * server's stored data is read back as JSON.
 */
package syrotix.partner

import android.content.Intent
import apiserver.PartnerApiServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import syrotix.partner.Services.FirBaseUpdateIdService
import syrotix.partner.Services.FireBaseIDService
import syrotix.partner.Services.FireBaseMsgService
import syrotix.partner.Utils.SessionManager

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PartnerApiServer

    @Before
    fun setUp() {
        server = TestApp.startServer()
    }

    private fun serverToken(userId: String): String =
        JsonParser.parseString(server.snapshot()).asJsonObject["partners"].asJsonArray.map { it.asJsonObject }
            .single { it["userdata"].asJsonObject["id"].asString == userId }["fcm_token"].asString

    @Test
    fun tokenRefreshReachesServerAndMessageSetsNewNotificationFlag() {
        TestApp.login()
        // Drains the services started during login, so the next one taken is the one the refresh
        // starts.
        while (shadowOf(app).nextStartedService != null) Unit
        Robolectric.buildService(FireBaseIDService::class.java, Intent(app, FireBaseIDService::class.java)).create().startCommand(0, 1)
        val token = SessionManager(app).fcmToken
        assertTrue(token.isNotEmpty())
        val update = shadowOf(app).nextStartedService
        assertEquals(FirBaseUpdateIdService::class.java.name, update.component!!.className)
        // Calls onHandleIntent directly, so the update runs on the test thread.
        Robolectric.buildService(FirBaseUpdateIdService::class.java, update).create().get().onHandleIntent(update)
        // The server's stored token for the logged-in user 101 must match the token in the
        // session.
        TestApp.await { serverToken("101") == token }

        assertFalse(SessionManager(app).getIsNewNotification())
        val push = Intent(app, FireBaseMsgService::class.java).putExtra("from", "syrotix").putExtra("body", "New order")
        Robolectric.buildService(FireBaseMsgService::class.java, push).create().startCommand(0, 1)
        assertTrue(SessionManager(app).getIsNewNotification())
    }
}
