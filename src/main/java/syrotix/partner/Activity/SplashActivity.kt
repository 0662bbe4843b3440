/*
 * Shows the splash layout for one second, then opens LoginActivity when the session has no user
 * id, or HomeActivity otherwise.
 */
package syrotix.partner.Activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import syrotix.partner.R
import syrotix.partner.Utils.SessionManager

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Handler().postDelayed({
            val activity = if (SessionManager(this).userId == "") LoginActivity::class.java else HomeActivity::class.java
            var intent = Intent(this@SplashActivity, activity)
            // Clearing the task removes the splash screen from the back stack, so pressing back
            // never returns to it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }, 1000)
    }
}
