/*
 * Shows a Snackbar as soon as the helper is constructed: init stores the view, text and duration,
 * then showSnackBar sets white text on a translucent black background and shows the bar.
 */
package syrotix.partner.Helpers

import android.graphics.Color
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.TextView
import syrotix.partner.R

class SnackBarHelper(view: View?, text: String, time: Int) {
    private var parentView: View? = null
    private var snackBarText: String? = null
    private var snackBarDuration: Int = 0

    init {
        // With a null view nothing is stored and no bar appears.
        if (view != null) {
            this.parentView = view
            this.snackBarText = text
            snackBarDuration = time
            showSnackBar()
        }
    }

    private fun showSnackBar() {
        try {
            val snackBar = Snackbar.make(parentView!!, snackBarText!!, snackBarDuration)
            val view = snackBar.view
            val tv = view.findViewById<TextView>(R.id.snackbar_text)
            tv.setTextColor(Color.parseColor("#ffffff"))
            view.setBackgroundColor(Color.parseColor("#8C000000"))
            snackBar.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    companion object {

        /**
         * These are the same values as Snackbar's LENGTH_LONG, LENGTH_SHORT and LENGTH_INDEFINITE,
         * for use as time.
         */
        val LONG = 0
        val SHORT = -1
        val INDEFINITE = -2
    }
}
