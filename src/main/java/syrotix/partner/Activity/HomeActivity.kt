/*
 * Serves as the home menu. One click handler maps tapped view ids to the orders, profile, payments
 * and inbox screens with a slide transition, while two other ids open a share chooser and a logout
 * confirmation. Logging out clears the SessionManager session and restarts the task at
 * LoginActivity. Back presses use a flag and a five-second timer, so the first press only warns
 * and a second press inside that window finishes the activity.
 */
package syrotix.partner.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.R
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.Urls

class HomeActivity : BaseActivity() {
    /**
     * Set to this activity in onCreate. The logout dialog and the exit toast use it, so neither
     * may run before onCreate.
     */
    private var ctx: Context? = null
    /**
     * True for five seconds after a first back press; finishApp reads it to decide whether to
     * finish.
     */
    private var isFinishAble = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        ctx = this
    }

    override fun onResume() {
        super.onResume()
        // Keeps the soft keyboard hidden each time the screen returns to the foreground.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    /**
     * Click Handling Method
     *
     * @param v
     */
    fun onClickHomeViews(v: View) {
        try {
            // Stays null for the share and logout ids and for any unlisted id. Only the navigation
            // branches start an activity and play the slide transition.
            var intent: Intent? = null
            when (v.id) {
                R.id.ivShare -> showShareDialog()
                R.id.ivLogout -> showLogoutDialog()
                R.id.llNewOrders -> {
                    intent = Intent(this, NewOrdersActivity::class.java)
                }
                R.id.llMyOrders -> {
                    intent = Intent(this, MyOrdersActivity::class.java)
                }
                R.id.llProfile -> {
                    intent = Intent(this, ProfileActivity::class.java)
                }
                R.id.llPayments -> {
                    intent = Intent(this, PaymentsActivity::class.java)
                }
                R.id.llInbox -> {
                    intent = Intent(this, InboxActivity::class.java)
                }
            }
            if (intent != null) {
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }


    /**
     * Share app link through a chooser
     */
    private fun showShareDialog() {
        try {
            val waIntent = Intent(Intent.ACTION_SEND)
            waIntent.type = "text/plain"
            val message = "I'm inviting you to use SyroTixPartner App, a simple and secure Partner app by MyCorporation " + Urls.APP_URL_PREFIX + "shareapp"
            waIntent.putExtra(Intent.EXTRA_TEXT, message)
            // createChooser lets the user pick any app that accepts plain text. A failure here is
            // only printed and is not passed to CrashlyticsHelper.
            startActivity(Intent.createChooser(waIntent, "Share with"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Show Logout Dialog
     */
    private fun showLogoutDialog() {
        try {
            // Built fresh on each call with the CustomDialog style, no title and a transparent
            // window background, so the dialog_two_button layout supplies the visible frame.
            val dialog = Dialog(ctx, R.style.CustomDialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_two_button)
            val textMsg = dialog.findViewById<TextView>(R.id.tvMessage)
            textMsg.text = "Are you sure? If you proceed you \n will be logged out immediately!"
            if (!dialog.isShowing)
                dialog.show()
            // No only dismisses the dialog; the session and screen stay as they were.
            dialog.findViewById<TextView>(R.id.tvNo)
                .setOnClickListener { v -> dialog.dismiss() }
            dialog.findViewById<TextView>(R.id.tvYes)
                .setOnClickListener { v ->
                    dialog.dismiss()

                    // The session is cleared before LoginActivity starts. CLEAR_TASK with NEW_TASK
                    // removes this activity and everything else in the task, so back from the
                    // login screen cannot return here.
                    SessionManager(ctx!!).clearSession()
                    val intent = Intent(ctx, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }


    override fun onBackPressed() {
        finishApp()
    }

    /**
     * Double back press will finish app
     */
    private fun finishApp() {
        // Example: a press at 0 s sets the flag and shows the toast. A press at 3 s finishes the
        // activity, while a press at 6 s finds the flag reset by onFinish and starts the cycle
        // again.
        if (isFinishAble)
            finish()
        else {
            isFinishAble = true
            Toast.makeText(ctx, "Press Again to exit.", Toast.LENGTH_SHORT).show()
            // Only onFinish matters: after 5000 ms it clears the flag, and the 1000 ms ticks do
            // nothing.
            object : CountDownTimer(5000, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    isFinishAble = false
                }
            }.start()
        }
    }

}
