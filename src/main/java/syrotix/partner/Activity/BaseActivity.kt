/*
 * Gives every screen that extends it a shared blocking progress dialog. showPD builds a
 * spinner-and-text view in code, wraps it in an AlertDialog and keeps it in one private field, and
 * dismissPD closes whatever that field holds. Callers pair the two around background work, as the
 * inbox screen does around its API request and its callback.
 */
package syrotix.partner.Activity

import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import syrotix.partner.Helpers.CrashlyticsHelper

open class BaseActivity : AppCompatActivity() {
    /**
     * Holds only the latest dialog from showPD, and is null until showPD first runs. Each call
     * replaces it, so dismissPD reaches only the most recent dialog.
     */
    private var dialog: AlertDialog? = null

    /**
     * Progress Dialog and its methods
     */
    fun showPD() {
        // Padding in pixels, applied to all four sides of the container.
        val llPadding = 40
        try {
            val ll = LinearLayout(this)
            ll.orientation = LinearLayout.HORIZONTAL
            ll.setPadding(llPadding, llPadding, llPadding, llPadding)
            ll.gravity = Gravity.CENTER
            var llParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            llParam.gravity = Gravity.CENTER
            ll.layoutParams = llParam
            val progressBar = ProgressBar(this)
            progressBar.isIndeterminate = true
            // The 50-pixel right padding keeps the spinner apart from the text beside it in the
            // horizontal row.
            progressBar.setPadding(0, 0, 50, 0)
            progressBar.layoutParams = llParam
            llParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            llParam.gravity = Gravity.CENTER
            val tvText = TextView(this)
            tvText.text = "Please wait..."
            tvText.setTextColor(Color.parseColor("#000000"))
            tvText.textSize = 20f
            tvText.layoutParams = llParam
            ll.addView(progressBar)
            ll.addView(tvText)
            val builder = AlertDialog.Builder(this)
            // Cancelable, so the back key can close the dialog without dismissPD being called.
            builder.setCancelable(true)
            builder.setView(ll)
            dialog = builder.create()
            dialog!!.show()
            // After show(), the existing window attributes are copied and only width and height
            // are changed to WRAP_CONTENT, so the dialog shrinks to the spinner and text.
            val window = dialog!!.window
            if (window != null) {
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog!!.window!!.attributes)
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                dialog!!.window!!.attributes = layoutParams
            }
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is printed and passed to
            // CrashlyticsHelper instead of reaching the caller, so the screen continues without a
            // dialog.
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }

    fun dismissPD() {
        // Checking isShowing skips the dismiss when the user already cancelled the dialog or no
        // dialog was ever shown.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }
}
