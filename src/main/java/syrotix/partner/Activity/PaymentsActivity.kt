/*
 * Shows the partner's payments in two tabs, paid and unpaid, with a total for the tab in view.
 * onCreate sets up the toolbar and then requests payments through HomeApis. The JSON reply reaches
 * callbackPayments, which parses it with Gson and passes a non-empty list to setupViewPager.
 * setupViewPager splits the records by is_paid, gives each group to its own PaymentsListFragment
 * and updates tvTotal as the pager scrolls. Search text is posted on EventBus as
 * MyOrderSearchEvent, and the back action reopens HomeActivity when this activity is the task
 * root.
 */
package syrotix.partner.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_payments.*

import syrotix.partner.Adapters.PaymentPagerAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Fragments.PaymentsListFragment
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiPayments
import syrotix.partner.Models.TablePayments
import syrotix.partner.R
import syrotix.partner.UserEvents.MyOrderSearchEvent
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

import org.greenrobot.eventbus.EventBus

class PaymentsActivity : BaseActivity() {
    /**
     * Set in onCreate before getPaymentsFromApi runs, which reads it with !!, so that order must
     * stay.
     */
    private var session: SessionManager? = null
    /**
     * Holds this activity for the callback's force-login dialog and for the back intent.
     */
    private var context: Context? = null
    private var searchView: SearchView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception in setup or in starting the request is printed and sent to Crashlytics
        // instead of crashing the screen.
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_payments)

            context = this
            session = SessionManager(this)


            setUpUiElements()
            getPaymentsFromApi()
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    private fun getPaymentsFromApi() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            showPD()
            val params = HashMap<String, String>()
            // The session key sent is the stored user id.
            params["session_key"] = session!!.userId
            params["partner_id"] = session!!.userData.partner_id

            val homeApis = HomeApis(params)
            // The result comes back through callbackPayments.
            homeApis.execute(HomeApis.PAYMENTS, callbackPayments)
        } else {
            // Without a connection only a snackbar is shown; the request is not retried.
            SnackBarHelper(tabs, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, SnackBarHelper.SHORT)
        }
    }

    /**
     * dismissPD runs first, so the progress dialog also closes when parsing later throws.
     */
    private val callbackPayments: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("MyPayments ", result)

                val apiPayments = Gson().fromJson(result, ApiPayments::class.java)
                if (apiPayments != null) {
                    // The "Invalid Session" message is checked before responseCode, so it forces a
                    // new login whatever the code is.
                    if (apiPayments.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    } else {
                        if (apiPayments.responseCode == 1) {
                            // The tabs are built only when there is at least one payment; an empty
                            // list leaves the pager with no adapter.
                            if (apiPayments.payments.size > 0) {
                                setupViewPager(apiPayments.payments)
                                tabs.setupWithViewPager(viewPager)
                            } else {
                                SnackBarHelper(tabs, "You have No Completed Orders Yet...!!", SnackBarHelper.SHORT)
                            }
                        } else {
                            SnackBarHelper(tabs, apiPayments.message, SnackBarHelper.SHORT)
                        }
                    }
                } else {
                    SnackBarHelper(tabs, StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE, SnackBarHelper.SHORT)

                }


            } catch (e: Exception) {
                // Malformed JSON makes Gson throw and ends here with the generic snackbar.
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                SnackBarHelper(tabs, StaticData.TAG_OOPS_ERROR_MESSAGE, SnackBarHelper.SHORT)
            }

        }

    }


    private fun setupViewPager(paymentList: ArrayList<TablePayments>) {
        try {
            val adapter = PaymentPagerAdapter(supportFragmentManager)

            var paidList = arrayListOf<TablePayments>()
            var unpaidList = arrayListOf<TablePayments>()

            var paidTotal = 0.0
            var unPaidTotal = 0.0

            paymentList.forEach {
                if (it.is_paid == "1") {
                    paidList.add(it)
                    paidTotal += it.assigned_price.toDouble()
                } else if (it.is_paid == "0") {
                    unpaidList.add(it)
                    unPaidTotal += it.assigned_price.toDouble()
                }
            }


            // Page 0 is the paid tab and page 1 the unpaid tab. Each fragment gets its list as a
            // JSON string under "paymentList", and the order of addFragment calls sets the tab
            // order.
            for (i in 0..1) {
                val bundle = Bundle()
                val fragment = PaymentsListFragment()


                if (i == 0) {
                    bundle.putString("paymentList", Gson().toJson(paidList))
                } else {
                    bundle.putString("paymentList", Gson().toJson(unpaidList))
                }


                fragment.arguments = bundle
                adapter.addFragment(fragment)
            }

            viewPager.adapter = adapter
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // The total follows the page position: 0 shows the paid sum and any other
                    // position the unpaid sum, printed as a double such as "150.0" after the rupee
                    // symbol.
                    if (position == 0) {
                        tvTotal.text = "${resources.getString(R.string.rupee_symbol)} $paidTotal"
                    } else {
                        tvTotal.text = "${resources.getString(R.string.rupee_symbol)} $unPaidTotal"
                    }
                }

                override fun onPageSelected(position: Int) {
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }


    private fun setUpUiElements() {
        // The built-in title is hidden, so the title is written into the toolbar's own TextView.
        // The navigation icon calls onBackPressed, so the task-root check applies there too.
        setSupportActionBar(tool_bar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        tool_bar.setNavigationOnClickListener {
            onBackPressed()
        }

        tool_bar.findViewById<TextView>(R.id.toolbar_title).text = "Payments"
    }

    // Search View
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu comes from home_menu. A SearchView is wired only if that menu has an
        // action_search item.
        menuInflater.inflate(R.menu.home_menu, menu)
        val searchItem: MenuItem? = menu.findItem(R.id.action_search)
        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
        }
        if (searchView != null) {
            searchView!!.setOnCloseListener {
                false
            }

            searchView!!.setOnSearchClickListener {
                // Opening the search view posts an empty query.
                EventBus.getDefault().post(MyOrderSearchEvent(""))
            }

            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Each text change posts the current text. Submit returns false, so the
                    // SearchView's default handling still runs.
                    EventBus.getDefault().post(MyOrderSearchEvent(newText))
                    return true
                }
            })
        }

        return true
    }

    // To handle normal onBackPress and Custom Back Press
    override fun onBackPressed() {
        // When no activity is below this one, it starts HomeActivity with a slide animation and
        // finishes, so back leads home instead of closing the task.
        if (isTaskRoot) {
            val intent = Intent(context, HomeActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
