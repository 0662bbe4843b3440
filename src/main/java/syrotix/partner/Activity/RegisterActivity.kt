/*
 * Collects a partner registration form, checks it field by field and submits it through HomeApis,
 * then shows a confirmation dialog that cannot be cancelled and that closes the screen when
 * dismissed. On creation, the entity-type spinner is filled from a fixed list and the state list
 * is requested. The states callback fills the state spinner and keeps stateId in step with the
 * selection. isIndividual, entityType and stateId are written by spinner listeners and read later
 * by registerUser, so the form checks depend on those selections. Both network replies arrive
 * through NetworkInterface callbacks, which first dismiss the progress dialog shown before each
 * request.
 */
package syrotix.partner.Activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_register.*

import syrotix.partner.Adapters.StatesListAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiLogin
import syrotix.partner.Models.ApiStates
import syrotix.partner.Models.TableStates
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

class RegisterActivity : BaseActivity() {
    var context: Context? = null
    /**
     * Empty until a state row is picked; registerUser refuses to submit while it is still empty.
     */
    var stateId = ""
    private var workType = ""
    private var entityType = ""
    /**
     * Decides whether the company name field is shown and required; true matches position 0,
     * "Individual".
     */
    private var isIndividual = true
    /**
     * Position 0 holds a placeholder named "Select", so list indices line up with the state
     * spinner's rows.
     */
    var stateList: ArrayList<TableStates> = ArrayList()
    private val entityTypeList: Array<String> =
        arrayOf("Individual", "Proprietorship", "Partnership", "Limited Company")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Keeps the soft keyboard closed when the form first opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        context = this
        initElements()
        // context was assigned a few lines above, so the non-null assertion holds here.
        val adapter = ArrayAdapter<String>(context!!, R.layout.item_spinner, entityTypeList)
        sp_entityType?.adapter = adapter
        sp_entityType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Only position 0 counts as individual; for example, picking "Partnership"
                // (position 2) sets isIndividual to false, and updateCompanyName then shows the
                // company field.
                isIndividual = position == 0
                entityType = entityTypeList[position]
                updateCompanyName()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // The state spinner has no rows until this request's callback fills it.
        getStateListApi()

    }

    private fun updateCompanyName() {
        if (isIndividual) {
            tilCompanyName.visibility = View.GONE
        } else {
            tilCompanyName.visibility = View.VISIBLE
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, showing one snackbar message. The
     * request is sent only when every field passes, at least one work type is ticked and the terms
     * box is checked.
     */
    private fun registerUser() {
        val name = edName.text.toString().trim()
        val companyName = edCompanyName.text.toString().trim()
        val email = edEmail.text.toString().trim()
        val address = edAddress.text.toString().trim()
        val city = edCity.text.toString().trim()
        val pinCode = edPostalCode.text.toString().trim()
        val phone = edPhone.text.toString().trim()

        if (name == "") {
            showSnack("Please enter your Name")
        } else if (!isIndividual && companyName == "") {
            showSnack("Please enter Your Company Name")
        } else if (email == "") {
            showSnack("Please enter Your Email")
        } else if (!CommonFunctions.isValidEmail(email)) {
            showSnack("Please enter your valid Email")
        } else if (address == "") {
            showSnack("Please enter your Address")
        } else if (stateId == "") {
            showSnack("Please Select your State")
        } else if (city == "") {
            showSnack("Please enter your City")
        } else if (pinCode == "") {
            showSnack("Please enter your PostalCode")
        } else if (phone == "") {
            showSnack("Please enter your Phone Number")
        } else if (phone.length < 10 || !CommonFunctions.isValidContact(phone)) {
            showSnack("Please enter your valid Phone Number")
        } else {
            // Reset on each attempt so that boxes ticked in an earlier attempt do not carry over.
            workType = ""
            if (cbCA.isChecked) {
                workType = "CA"
            }
            if (cbCS.isChecked) {
                // Builds a comma-separated list in a fixed order; for example, CA and Accountant
                // ticked gives "CA,Accountant".
                workType += if (workType == "") "CS" else ",CS"
            }
            if (cbAccountant.isChecked) {
                workType += if (workType == "") "Accountant" else ",Accountant"
            }

            if (workType == "") {
                showSnack("Please select your work Type")
            } else if (!cbTerms.isChecked) {
                showSnack("Accept Terms & Conditions to Proceed")
            } else {
                CommonFunctions.hideKeyBoard(context!!, cbTerms)

                if (ConnectionDetector.isConnectingToInternet(this)) {
                    // This progress dialog is dismissed at the start of callbackSignUp.
                    showPD()
                    val map = HashMap<String, String>()
                    map["entity_type"] = entityType
                    map["full_name"] = name
                    map["company_name"] = companyName
                    map["email"] = email
                    map["address"] = address
                    map["state_id"] = stateId
                    map["city"] = city
                    map["postal_code"] = pinCode
                    map["phone_no"] = phone
                    map["work_type"] = workType

                    val homeApis = HomeApis(map)
                    // Sends the form map; the reply is handled by callbackSignUp.
                    homeApis.execute(HomeApis.USER_REGISTER, callbackSignUp)

                } else {
                    showSnack(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
                }
            }
        }
    }

    /**
     * Saves the support contact in the session before building the dialog. The dialog then shows
     * the server message and a contact row that starts a phone call when tapped.
     */
    private fun showMessageDialog(regData: ApiLogin) {
        SessionManager(context!!).contact = regData.contact
        val dialog = Dialog(context, R.style.CustomDialog)
        // Because the dialog cannot be cancelled, the Okay button is the only way out, and it also
        // finishes the activity.
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_register)
        dialog.findViewById<TextView>(R.id.tvMessage).text = regData.message
        dialog.findViewById<TextView>(R.id.tvContact).text = "Support: ${regData.contact}"
        if (!dialog.isShowing) {
            dialog.show()
        }

        dialog.findViewById<LinearLayout>(R.id.llContact).setOnClickListener {
            CommonFunctions.doPhoneCall(context!!, regData.contact)
        }
        dialog.findViewById<TextView>(R.id.tvOkay).setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Parses the reply as ApiLogin. A responseCode of 1 counts as success; any other code shows
     * the server message. Parse failures are logged to Crashlytics and shown as a generic message.
     */
    private var callbackSignUp = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("Register", result)
                val loginModel = Gson().fromJson(result, ApiLogin::class.java)
                if (loginModel != null && loginModel.responseCode == 1) {
                    showMessageDialog(loginModel)
                } else {
                    showSnack(loginModel.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                showSnack(StaticData.TAG_OOPS_ERROR_MESSAGE)
            }
        }
    }

    /**
     * Sends an empty parameter map for the states; the reply arrives in callbackStates.
     * Without a connection only a snackbar is shown, the state spinner stays empty, and
     * registration cannot pass the state check.
     */
    private fun getStateListApi() {
        if (ConnectionDetector.isConnectingToInternet(context!!)) {
            showPD()
            val map: HashMap<String, String> = HashMap()
            val homeApis = HomeApis(map)
            homeApis.execute(HomeApis.STATES, callbackStates)
        } else {
            SnackBarHelper(
                rlRoot,
                StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE,
                SnackBarHelper.SHORT
            )

        }
    }

    private var callbackStates = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("StateList", result)
                // An empty reply is not parsed; it is reported as a snackbar instead.
                if (result != "") {
                    val stateModel: ApiStates = Gson().fromJson(result, ApiStates::class.java)
                    // When the server returns no states, nothing is added and the spinner gets no
                    // adapter.
                    if (stateModel.states.size > 0) {
                        val tempState = TableStates()
                        // The placeholder row is added first so the spinner starts on "Select"
                        // rather than on a real state.
                        tempState.name = "Select"
                        stateList.add(tempState)
                        stateList.addAll(stateModel.states)
                        val adapter = StatesListAdapter(context!!, stateList)
                        spState.adapter = adapter
                        spState?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                                // stateId takes the state_code of the chosen row, indexed by the
                                // same position as the spinner.
                                stateId = stateList[position].state_code
                            }

                            override fun onNothingSelected(parent: AdapterView<*>) {
                            }
                        }
                    }
                } else {
                    SnackBarHelper(
                        rlRoot,
                        StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE,
                        SnackBarHelper.SHORT
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                SnackBarHelper(rlRoot, StaticData.TAG_OOPS_ERROR_MESSAGE, SnackBarHelper.SHORT)
            }
        }
    }


    /**
     * Every validation and error message on this screen goes through this short snackbar anchored
     * on rlRoot.
     */
    private fun showSnack(msg: String) {
        SnackBarHelper(
            rlRoot,
            msg,
            SnackBarHelper.SHORT
        )
    }

    /**
     * Makes the toolbar the action bar, with an up arrow that acts like back. It also hides the
     * default title and writes the screen title into the custom title view.
     */
    private fun initElements() {
        setSupportActionBar(tool_bar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tool_bar.setNavigationOnClickListener {
            onBackPressed()
        }
        val toolbarTitle = tool_bar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = "Partner with us"
    }

    /**
     * Sends the register button to registerUser and the terms link to WebActionActivity.
     */
    fun onClickRegView(v: View) {
        when (v.id) {
            R.id.btnRegister -> {
                registerUser()
            }
            R.id.tvTAndC -> {
                val intent = Intent(context, WebActionActivity::class.java)
                startActivity(intent)
            }
        }
    }

}
