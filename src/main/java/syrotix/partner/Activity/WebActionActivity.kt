/*
 * Shows a fixed page in a WebView under a toolbar with a back arrow. onCreate sets the layout,
 * configures the toolbar, then loads the page. showPD is called before loading and dismissPD once
 * the WebView reports the page finished. Back presses, from the device or the toolbar arrow, first
 * step back through the WebView's history and leave the activity only when there is none.
 */
package syrotix.partner.Activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.support.v7.widget.Toolbar
import kotlinx.android.synthetic.main.activity_web_action.*
import syrotix.partner.R

class WebActionActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_action)
        setUpUiElements()
        updateWebView("https://partners.company.example/terms-and-conditions")
    }

    private fun updateWebView(url: String) {
        try {
            webView.visibility = View.VISIBLE
            showPD()

            // The client is set before loadUrl so that onPageFinished fires for this load; it also
            // fires on later navigations, each calling dismissPD again.
            webView.webViewClient = object: WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    dismissPD()
                }
            }

            webView.loadUrl(url)

            webView.getSettings().setJavaScriptEnabled(true)
            webView.getSettings().setSupportZoom(true)
            webView.getSettings().setBuiltInZoomControls(true)
            webView.getSettings().setDisplayZoomControls(false)
            webView.getSettings().setAllowContentAccess(true)
            webView.getSettings().setAppCacheEnabled(true)
            webView.getSettings().setDefaultFixedFontSize(30)


        } catch (e: Exception) {
            // Any exception during setup is printed and swallowed, so the activity stays open with
            // whatever state was reached.
            e.printStackTrace()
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
        // The arrow goes through onBackPressed, so it walks WebView history just like the device
        // back key.
        tool_bar.setNavigationOnClickListener { onBackPressed() }
        val toolbarTitle = tool_bar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = "Terms & Conditions"
    }
}
