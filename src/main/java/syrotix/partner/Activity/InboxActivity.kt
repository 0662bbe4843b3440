/*
 * Shows the user's inbox in a paged RecyclerView fed by the HomeApis request. getInboxFromApi
 * sends the session key, page number and search key. callbackInbox either rebuilds the list on the
 * first page or appends later pages, then re-arms the loading flag that the scroll listener checks
 * before asking for the next page. The toolbar SearchView filters the current adapter locally on
 * every keystroke, and on even query lengths it resets to page 1 with a fresh server request. Back
 * on a task-root instance opens HomeActivity instead of leaving.
 */
package syrotix.partner.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson

import syrotix.partner.Adapters.InboxListAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiInbox
import syrotix.partner.Models.TableInbox
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

class InboxActivity : BaseActivity() {
    internal var context: Context? = null
    private var session: SessionManager? = null

    /**
     * Set by a search keystroke so getInboxFromApi skips the progress dialog; the callback sets it
     * back to false first thing.
     */
    var isSearch: Boolean = false
    private var searchView: SearchView? = null
    /**
     * 1-based page number sent to the server. The scroll listener increments it and a search
     * resets it to 1.
     */
    internal var pageNo = 1
    /**
     * Sent with every request; stays empty until the SearchView reports text.
     */
    private var searchKey = ""
    /**
     * Working values for the scroll listener, overwritten on each downward scroll.
     */
    var pastVisiblesItems: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0

    internal var adapter: InboxListAdapter? = null
    /**
     * The same list instance the adapter shows. Later pages are appended to it in place, so
     * notifyDataSetChanged picks them up.
     */
    var inboxList: ArrayList<TableInbox> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_inbox)
            context = this
            session = SessionManager(this)
            setUpUiElements()
            getInboxFromApi()

        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }

    /**
     * Guards the scroll listener so only one page request starts per scroll. It is cleared when a
     * request starts and set again only after a non-empty page arrives, so an empty page stops
     * further paging.
     */
    internal var loading = true

    fun getInboxFromApi() {
        // When offline, no request is sent and a connectivity snackbar appears on rlRoot.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            if (!isSearch)
                showPD()
            val params = HashMap<String, String>()
            params["session_key"] = session!!.userId
            params["pageNo"] = pageNo.toString()
            params["searchKey"] = searchKey
            val homeApis = HomeApis(params)
            // The result comes back through callbackInbox, which also dismisses the progress
            // dialog.
            homeApis.execute(HomeApis.MAIL_BOX, callbackInbox)
        } else
            SnackBarHelper(findViewById<RelativeLayout>(R.id.rlRoot),
                    StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                    SnackBarHelper.SHORT)

    }

    private val callbackInbox = object : NetworkInterface {

        override fun callback(result: String) {
            try {
                // The reset and dismiss happen before parsing, so a parse failure still leaves the
                // progress dialog closed.
                isSearch = false
                dismissPD()

                CommonFunctions.logData("Inbox ", result)
                val apiInbox = Gson().fromJson(result, ApiInbox::class.java)
                if (apiInbox != null) {
                    // An "Invalid Session" message sends the user to the force-login dialog
                    // regardless of responseCode.
                    if (apiInbox.message == "Invalid Session")
                        CommonFunctions.showForceLoginDialog(context!!)
                    else if (apiInbox.responseCode == 1) {
                        if (apiInbox.inbox.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rvInbox).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvNoItems).visibility = View.GONE

                            // On the first page, or when no adapter exists yet, the response list
                            // replaces inboxList, and a new adapter, layout manager and scroll
                            // listener are attached.
                            if (isSearch || pageNo == 1 || adapter == null) {
                                inboxList = apiInbox.inbox
                                adapter = InboxListAdapter(context!!, inboxList)
                                val llm = LinearLayoutManager(context)
                                llm.orientation = LinearLayoutManager.VERTICAL
                                findViewById<RecyclerView>(R.id.rvInbox).layoutManager = llm
                                findViewById<RecyclerView>(R.id.rvInbox).adapter = adapter
                                // Slide Animation
                                CommonFunctions.listSlideAnimation(context!!, findViewById<RecyclerView>(R.id.rvInbox))

                                // Attach a listener to detect the scroll position
                                findViewById<RecyclerView>(R.id.rvInbox).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                                        // Only downward scrolls (dy > 0) can trigger paging.
                                        if (dy > 0) {
                                            visibleItemCount = llm.childCount
                                            totalItemCount = llm.itemCount
                                            pastVisiblesItems = llm.findFirstVisibleItemPosition()

                                            if (loading) {
                                                // Example: 10 rows visible, first visible position
                                                // 40 and 50 items loaded gives 10 + 40 >= 50.
                                                // Loading is cleared, pageNo is incremented and the
                                                // next page is requested.
                                                if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                                    loading = false
                                                    pageNo++
                                                    getInboxFromApi()
                                                }
                                            }
                                        }
                                    }
                                })
                            } else if (adapter != null) {
                                // For later pages, rows are appended to the existing list and the
                                // adapter is told to redraw.
                                inboxList.addAll(apiInbox.inbox)
                                adapter!!.notifyDataSetChanged()
                            }
                            loading = true
                        } else if (pageNo == 1) {
                            findViewById<RecyclerView>(R.id.rvInbox).visibility = View.GONE
                            findViewById<TextView>(R.id.tvNoItems).visibility = View.VISIBLE
                        }
                    } else
                        SnackBarHelper(findViewById<RelativeLayout>(R.id.rlRoot),
                            apiInbox.message,
                            SnackBarHelper.SHORT)
                } else
                    SnackBarHelper(findViewById<RelativeLayout>(R.id.rlRoot),
                        StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE,
                        SnackBarHelper.SHORT)

            } catch (e: Exception) {
                // A parse or view error is logged and reported with a generic snackbar.
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                SnackBarHelper(findViewById<RelativeLayout>(R.id.rlRoot),
                    StaticData.TAG_OOPS_ERROR_MESSAGE,
                    SnackBarHelper.SHORT)

            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        if (searchItem != null) {
            searchView = searchItem
                .actionView as SearchView
        }

        if (searchView != null) {
            // Opening the search view clears any local filter, so the full loaded list shows.
            searchView!!.setOnSearchClickListener { // clear the filter
                if (adapter != null)
                    adapter!!.filterList("")
            }

            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Returning false leaves submit handling to the SearchView; searching happens
                    // while typing.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    searchKey = newText
                    if (adapter != null)
                        adapter!!.filterList(newText)
                    // The server search runs only on even query lengths. Typing "a", "ab", "abc"
                    // sends a request for "ab" only, and clearing to "" (length 0) requests page 1
                    // with an empty key.
                    if (searchKey.length % 2 == 0) {
                        pageNo = 1
                        isSearch = true
                        getInboxFromApi()
                    }
                    return true
                }
            })
        }
        return true
    }

    private fun setUpUiElements() {
        /*
        Setting Toolbar
         */
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The up arrow reuses onBackPressed, so it gets the same task-root handling.
        toolbar.setNavigationOnClickListener { this@InboxActivity.onBackPressed() }

        val toolbar_title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar_title.text = "Inbox"

    }

    override fun onBackPressed() {
        // isTaskRoot is true when this is the first activity in its task. Starting HomeActivity
        // then gives the user a screen to go back to instead of leaving the task.
        if (isTaskRoot) {
            val intent = Intent(context, HomeActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            finish()
        } else
            super.onBackPressed()
    }
}
