/*
 * Shows the login screen, checks the typed email and password, and sends them with the device id
 * to the login request. The reply arrives in callbackLogin, which stores the user and bank details
 * in the session. It then starts the token update service and opens HomeActivity on a cleared
 * task. The ctx field is set in onCreate, and both the callback and the support dialog depend on
 * it.
 */
package syrotix.partner.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*

import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiLogin
import syrotix.partner.Models.TableBankDetails
import syrotix.partner.R
import syrotix.partner.Services.FirBaseUpdateIdService
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

class LoginActivity : BaseActivity() {
    /**
     * When true, the password is shown as plain text, and when false it is masked.
     */
    private var isPasswordShown: Boolean = false
    /**
     * Null until onCreate runs, so the callback and the dialog must not run before that.
     */
    private var ctx: Context? = null
    private var email: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        ctx = this

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }
    /**
     * Handles clicks by view id, and any exception inside is only printed and logged, so the user
     * sees nothing.
     */
    fun onClickLoginViews(v:View){
        try{
            when(v.id){
                R.id.ivShowPass->{
                    if(isPasswordShown){
                        isPasswordShown=false
                        edLoginPassword.transformationMethod= PasswordTransformationMethod()
                    }else{
                        isPasswordShown=true
                        edLoginPassword.transformationMethod=null
                    }
                    // Puts the cursor back at the end of the text after the transformation is
                    // swapped.
                    edLoginPassword.setSelection(edLoginPassword.text.length)
                }
                R.id.tvForgotPassword->{
                    showForgotPasswordDialog()
                }
                // Checks run in a fixed order: email, then password, then connectivity, and only
                // the first failure shows a snackbar. Only an exactly empty string fails, so
                // whitespace-only input passes on to the request.
                R.id.tvLogin->{
                    email = edEmail.text.toString()
                    password = edLoginPassword.text.toString()
                    if(email==""){
                        SnackBarHelper(edEmail,"Please enter email",SnackBarHelper.SHORT)
                    }else if(password==""){
                        SnackBarHelper(edEmail,"Please enter password",SnackBarHelper.SHORT)
                    }else if(ConnectionDetector.isConnectingToInternet(this)){
                        showPD()
                        val params = HashMap<String,String>()
                        params.put("email",email)
                        params.put("password",password)
                        params.put("device_id",CommonFunctions.getDeviceId(this))
                        // The response JSON is handed to callbackLogin.
                        HomeApis(params).execute(HomeApis.LOGIN, callbackLogin)
                    }else{
                        SnackBarHelper(edEmail,StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,SnackBarHelper.SHORT)
                    }
                }
                R.id.tvSignUpNow->{
                    val intent = Intent(this,RegisterActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in,R.anim.slide_out)
                }
        }
        }catch (e:Exception){
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
    /**
     * Receives the login response as a string and either stores the session and moves to Home, or
     * shows a message.
     */
    private val callbackLogin = object : NetworkInterface{
        override fun callback(result:String){
            try{
                // Runs first, so the progress dialog closes even when parsing below throws.
                dismissPD()
                CommonFunctions.logData("Login",result)
                val apiLogin = Gson().fromJson(result,ApiLogin::class.java)
                // Gson returns null for an empty body, which falls through to the generic message.
                if(apiLogin!=null){
                    // Success needs all three conditions: responseCode 1, non-null userdata and a
                    // non-empty id. Anything else shows the server's message.
                    if(apiLogin.responseCode==1&&apiLogin.userdata!=null&&apiLogin.userdata!!.id!=""){
                        if(apiLogin.bankDetails==null){
                            // An empty TableBankDetails replaces a missing one, so bankDetail
                            // is always set to a non-null value.
                            apiLogin.bankDetails=TableBankDetails()
                        }
                        SessionManager(ctx!!)
                            .bankDetail = apiLogin.bankDetails!!
                        SessionManager(ctx!!)
                            .userData = apiLogin.userdata!!
                        val intentService = Intent(ctx!!, FirBaseUpdateIdService::class.java)
                        startService(intentService)
                        val intent = Intent(ctx, HomeActivity::class.java)
                        // Clears the back stack, so pressing back from Home does not return to the
                        // login screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in,R.anim.slide_out)
                    }else{
                        SnackBarHelper(edEmail,apiLogin.message,SnackBarHelper.SHORT)
                    }
                }else{
                    SnackBarHelper(edEmail,StaticData.TAG_OOPS_ERROR_MESSAGE,SnackBarHelper.SHORT)
                }
            }catch (e:Exception){
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                SnackBarHelper(edEmail,StaticData.TAG_OOPS_ERROR_MESSAGE,SnackBarHelper.SHORT)
            }
        }
    }


    /**
     * Shows a support dialog with the contact number. Tapping the contact row dials that number,
     * and Okay dismisses the dialog.
     */
    private fun showForgotPasswordDialog() {
        val number = "5550100100"
        val dialog = Dialog(ctx, R.style.CustomDialog)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_register)

        dialog.findViewById<TextView>(R.id.tvMessage).text = "To change Password please\ncontact at support"
        dialog.findViewById<TextView>(R.id.tvContact).text = "Support: $number"
        if (!dialog.isShowing) {
            dialog.show()
        }
        dialog.findViewById<LinearLayout>(R.id.llContact).setOnClickListener {
            CommonFunctions.doPhoneCall(ctx!!, number)
        }
        dialog.findViewById<TextView>(R.id.tvOkay).setOnClickListener {
            dialog.dismiss()
        }
    }
}
