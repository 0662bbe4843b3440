/*
 * Fetches a mail's HTML by POSTing its id and the session's user id, then renders the reply in a
 * WebView. onCreate reads the "id" extra and, only when it is present and non-null, builds a
 * URL-encoded form body and calls postURL. OkHttp sends the request in the background, and the
 * response callback reads the body and moves to the UI thread with webView.post to load the HTML.
 * dismissPD runs one second after the HTML is handed to the WebView. Back steps through WebView
 * history before leaving.
 */
package syrotix.partner.Activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.Toolbar
import android.widget.TextView
import java.io.IOException
import java.net.URLEncoder
import kotlinx.android.synthetic.main.activity_web_view.*
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.R
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class WebViewActivity : BaseActivity() {

    private lateinit var context: Context
    /**
     * Holds the "id" extra; stays empty when the activity starts without it, and then nothing is
     * requested.
     */
    private var mailId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        this.context = this
        setUpUiElements()


        if(intent.hasExtra("id") && intent.getStringExtra("id") != null){
            mailId = intent.getStringExtra("id")

            val postData = "email_id=" + URLEncoder.encode(mailId, "UTF-8") + "&session_key=" + URLEncoder.encode(SessionManager(this).userId, "UTF-8")

            postURL(HomeApis.MAIL_DETAIL_URL, postData)
        }

    }

    private fun postURL(postUrl: String, postData: String) {

        try {
            showPD()

            val builder = Request.Builder().url(postUrl)
            val settings = webView.getSettings()
            // Sends the WebView's own user agent, so the server sees the same agent it would for
            // pages the WebView loads itself.
            val request = builder.addHeader("User-Agent", settings.getUserAgentString()).addHeader("app-id", "YOUR_APP_ID").post(RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded"),
                    postData)).build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    // Closes the progress dialog and tells the user, on the main thread.
                    webView.post {
                        dismissPD()
                        SnackBarHelper(webView, StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE, SnackBarHelper.SHORT)
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    //Success callback
                    val htmlString = response.body()!!.string()
                    // onResponse runs off the main thread, so the WebView calls are posted to it;
                    // the body is read first because string() does blocking I/O.
                    webView.post {
                        // Using postUrl as the base URL lets relative links and resources in the
                        // returned HTML resolve against the server.
                        webView.loadDataWithBaseURL(postUrl, htmlString, "text/html", "utf-8", null)
                        webView.setInitialScale(150)
                        webView.getSettings().setJavaScriptEnabled(false)
                        webView.getSettings().setSupportZoom(true)
                        webView.getSettings().setBuiltInZoomControls(true)
                        webView.getSettings().setDisplayZoomControls(false)
                        webView.getSettings().setAllowContentAccess(false)
                        webView.getSettings().setAppCacheEnabled(true)
                        webView.getSettings().setDefaultFixedFontSize(30)
                        Handler().postDelayed({
                            dismissPD()
                        }, 1000)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Only errors thrown while building or enqueueing the request reach this block; errors
            // inside the callbacks do not.
            CrashlyticsHelper().logException(e)
        }

    }

    override fun onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun setUpUiElements() {
        val tool_bar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(tool_bar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tool_bar.setNavigationOnClickListener { onBackPressed() }
        val toolbarTitle = tool_bar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = "Example App"
    }
}
