/*
 * Shows and edits a partner's profile in two tabs, user details and payment details, plus a list
 * of document attachments kept inside the stored bank detail. On creation it reads the session,
 * wires the entity-type spinner and requests the state list. The stored user and bank values are
 * copied into the form only when that state list arrives, because choosing the stored state needs
 * the filled spinner. Submit validates whichever tab is showing and posts it through HomeApis, and
 * each response callback refreshes the session copy. Attaching a document goes from an EventBus
 * event through a storage permission check and the system file chooser to a multipart upload, with
 * attachmentPos remembering which row started it.
 */
package syrotix.partner.Activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.io.File

import kotlinx.android.synthetic.main.activity_profile.*

import syrotix.partner.Adapters.DocumentAdapter
import syrotix.partner.Adapters.StatesListAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Apis.MultipartApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.PermissionsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiLogin
import syrotix.partner.Models.ApiStates
import syrotix.partner.Models.TableAttachment
import syrotix.partner.Models.TableStates
import syrotix.partner.R
import syrotix.partner.UserEvents.AttachDocumentEvent
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.FilePath
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ProfileActivity : BaseActivity() {

    /**
     * Set to this activity in onCreate; many methods use context!!, so none of them may run before
     * onCreate.
     */
    private var context: Context? = null
    private var session: SessionManager? = null
    /**
     * True while the user-detail tab is showing, so submit updates user details until the payment
     * tab is tapped.
     */
    private var isUserDetail = true
    /**
     * Rebuilt on every submit as a comma-joined list of the checked boxes; for example, CA and
     * Accountant checked gives "CA,Accountant".
     */
    private var workType = ""
    /**
     * Request code for the file chooser, matched again in onActivityResult.
     */
    private val PICK_FILE_REQUEST = 25
    /**
     * The state_code of the chosen state spinner row; updateUserDetail refuses to submit while it
     * is empty.
     */
    private var stateId = ""
    /**
     * The text of the chosen entity spinner item, sent as entity_type.
     */
    private var entityType = ""
    /**
     * True when the first entity type is chosen; it hides the company name field and skips its
     * validation.
     */
    private var isIndividual = true
    private var stateList = ArrayList<TableStates>()
    /**
     * The order matters: index 0 means individual, and updateUserData maps stored names back to
     * these same positions.
     */
    private val entityTypeList = arrayOf("Individual", "Proprietorship", "Partnership", "Limited Company")
    /**
     * Index into attachmentList of the row whose attach event started the current pick and upload;
     * it is read when the upload is built and again when the response arrives.
     */
    private var attachmentPos = 0
    /**
     * Replaced in onCreate by the session bank detail's list; the upload callback edits its
     * entries and writes the list back to the session.
     */
    private var attachmentList = ArrayList<TableAttachment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        context = this
        session = SessionManager(this)
        // Attachments must be loaded before updateAttachments builds the list adapter from them.
        attachmentList = session!!.bankDetail.attachments
        // Registers this activity so onEvent receives posted AttachDocumentEvent objects, until
        // onDestroy.
        EventBus.getDefault().register(this)
        updateAttachments()
        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setUpUiElements()

        val entityAdapter = ArrayAdapter<String>(context, R.layout.item_spinner, entityTypeList)
        spEntityType?.adapter = entityAdapter
        // This also fires when updateUserData calls setSelection, so the company field and
        // entityType follow the stored entity type without extra code.
        spEntityType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                isIndividual = i == 0
                entityType = entityTypeList[i]
                updateCompanyName()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }
        // Runs last; its callback fills the form from the session, so nothing is prefilled until
        // it answers.
        getStateListApi()
    }

    /**
     * Shows the company name field only for non-individual entity types.
     */
    private fun updateCompanyName() {
        if (isIndividual) {
            tilCompanyName.visibility = View.GONE
        } else {
            tilCompanyName.visibility = View.VISIBLE
        }
    }

    /**
     * Handles taps on the two tab labels and the submit button by view id; other ids do nothing.
     */
    fun profileViewsOnClick(view: View) {
        when (view.id) {
            // Switches to the payment tab: highlights its label, swaps the visible panel and
            // relabels submit.
            R.id.tvPayDetail -> {
                tvUserDetail.background = null
                tvPayDetail.background = resources.getDrawable(R.drawable.rect_right_blue)
                tvUserDetail.setTextColor(resources.getColor(R.color.blue))
                tvPayDetail.setTextColor(resources.getColor(R.color.white))
                llPayDetails.visibility = View.VISIBLE
                llUserDetail.visibility = View.GONE
                tvSubmit.text = "Update Payment Detail"
                // Read by the submit branch below to pick updatePayDetail.
                isUserDetail = false
            }

            // The reverse switch, back to the user-detail panel.
            R.id.tvUserDetail -> {
                tvUserDetail.background = resources.getDrawable(R.drawable.rect_left_blue)
                tvPayDetail.background = null
                tvUserDetail.setTextColor(resources.getColor(R.color.white))
                tvPayDetail.setTextColor(resources.getColor(R.color.blue))
                llUserDetail.visibility = View.VISIBLE
                llPayDetails.visibility = View.GONE
                tvSubmit.text = "Update User Detail"
                isUserDetail = true
            }

            R.id.tvSubmit -> {
                if (isUserDetail) {
                    updateUserDetail()
                } else {
                    updatePayDetail()
                }
            }
        }
    }

    /**
     * Validates the user form in order; the first failing check shows its message and nothing is
     * sent. For example, an empty name stops at the first check even if every other field is also
     * empty.
     */
    private fun updateUserDetail() {
        val fullName = edName.text.toString().trim()
        val companyName = edCompanyName.text.toString().trim()
        val email = edEmail.text.toString().trim()
        val address = edAddress.text.toString().trim()
        val city = edCity.text.toString().trim()
        val postalCode = edPostalCode.text.toString().trim()
        val phone = edPhone.text.toString().trim()
        when {
            fullName == "" -> showSnack("Please enter your Name")
            // A company name is required only when the entity type is not individual.
            !isIndividual && companyName == "" -> showSnack("Please enter Your Company Name")
            email == "" -> showSnack("Please enter Your Email")
            !CommonFunctions.isValidEmail(email) -> showSnack("Please enter your valid Email")
            address == "" -> showSnack("Please enter your Address")
            // Empty while no state is chosen, which blocks submission.
            stateId == "" -> showSnack("Please Select your State")
            city == "" -> showSnack("Please enter your City")
            postalCode == "" -> showSnack("Please enter your PostalCode")
            phone == "" -> showSnack("Please enter your Phone Number")
            // The phone must be at least 10 characters and also pass isValidContact.
            phone.length < 10 || !CommonFunctions.isValidContact(phone) -> showSnack("Please enter your valid Phone Number")
            else -> {
                // Reset first so that repeated submits do not keep appending to the previous
                // value.
                workType = ""
                if (cbCA.isChecked) {
                    workType = "CA"
                }
                if (cbCS.isChecked) {
                    // A comma is added only when something is already present: CS alone gives
                    // "CS", while CA plus CS gives "CA,CS".
                    workType = workType + (if (workType == "") "CS" else ",CS")
                }
                if (cbAccountant.isChecked) {
                    workType = workType + (if (workType == "") "Accountant" else ",Accountant")
                }

                // At least one work type box must be checked.
                if (workType == "") {
                    showSnack("Please select your work Type")
                } else {
                    CommonFunctions.hideKeyBoard(context!!,tvSubmit)
                    if (!ConnectionDetector.isConnectingToInternet(this)) {
                        showSnack(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
                    } else {
                        // The progress indicator shown here is dismissed by
                        // callbackUpdateUserDetails.
                        showPD()
                        val params = HashMap<String, String>()
                        params.put("session_key", session!!.userId)
                        params.put("partner_id", session!!.userData.partner_id)
                        params.put("entity_type", entityType)
                        params.put("full_name", fullName)
                        // The company name is sent for every entity type, even when it is empty
                        // for individuals.
                        params.put("company_name", companyName)
                        params.put("email", email)
                        params.put("address", address)
                        params.put("state_id", stateId)
                        params.put("city", city)
                        params.put("postal_code", postalCode)
                        params.put("phone_no", phone)
                        params.put("work_type", workType)
                        val homeApis = HomeApis(params)
                        // The response is handled by callbackUpdateUserDetails.
                        homeApis.execute(HomeApis.UPDATE_USER_DETAIL, callbackUpdateUserDetails)
                    }
                }
            }
        }
    }

    /**
     * Requires all seven payment fields to be non-empty; no format checks are made beyond that.
     */
    private fun updatePayDetail() {
        val beneficiaryName = edBeneficiaryName.text.toString().trim()
        val accountNumber = edAccountNumber.text.toString().trim()
        val bankName = edBankName.text.toString().trim()
        val accountType = edAccountType.text.toString().trim()
        val ifscCode = edIfscCode.text.toString().trim()
        val panNo = edPanNo.text.toString().trim()
        val gstNumber = edGstNumber.text.toString().trim()
        when {
            beneficiaryName == "" -> showSnack("Please enter your Beneficiary Name")
            accountNumber == "" -> showSnack("Please enter Bank Account Number")
            bankName == "" -> showSnack("Please enter your Bank Name")
            accountType == "" -> showSnack("Please enter Bank Account Type")
            ifscCode == "" -> showSnack("Please enter Bank Ifsc Code")
            panNo == "" -> showSnack("Please enter your Pan No")
            gstNumber == "" -> showSnack("Please enter your GST Number")
            else -> {
                if (!ConnectionDetector.isConnectingToInternet(context!!)) {
                    showSnack(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
                } else {
                    showPD()
                    val params = HashMap<String, String>()
                    params.put("session_key", session!!.userId)
                    params.put("beneficiary_name", beneficiaryName)
                    params.put("account_no", accountNumber)
                    params.put("bank_name", bankName)
                    params.put("account_type", accountType)
                    params.put("ifsc_code", ifscCode)
                    params.put("pan_no", panNo)
                    params.put("gst_no", gstNumber)
                    // The id of the stored bank detail; it can be empty when no bank detail is
                    // stored, which is the same value updatePayData tests.
                    params.put("bank_detail_id", session!!.bankDetail.id)
                    params.put("partner_id", session!!.userData.partner_id)

                    val homeApis = HomeApis(params)
                    // The response is handled by callbackUpdatePayDetails.
                    homeApis.execute(HomeApis.UPDATE_PAY_DETAIL, callbackUpdatePayDetails)
                }
            }
        }
    }

    /**
     * Parses the reply as ApiLogin. The message "Invalid Session" forces a fresh login; otherwise,
     * a success code with user data replaces the session user data, and the server message is
     * shown in both cases.
     */
    private val callbackUpdateUserDetails = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("Update User Details", result)
                val apiProfileUpdate = Gson().fromJson(result, ApiLogin::class.java)
                if (apiProfileUpdate != null) {
                    if (apiProfileUpdate.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    } else {
                        if (apiProfileUpdate.responseCode == 1 && apiProfileUpdate.userdata != null) {
                            session!!.userData = apiProfileUpdate.userdata!!
                        }
                        showSnack(apiProfileUpdate.message)
                    }
                } else {
                    // Gson returns null for an empty reply, which lands here.
                    showSnack(StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                showSnack(StaticData.TAG_OOPS_ERROR_MESSAGE)
            }
        }
    }

    /**
     * Same flow as the user callback, but on success it stores the returned bank details in the
     * session.
     */
    private val callbackUpdatePayDetails = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("Update Payment Detail", result)
                val apiProfileUpdate = Gson().fromJson(result, ApiLogin::class.java)
                if (apiProfileUpdate != null) {
                    if (apiProfileUpdate.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    } else {
                        if (apiProfileUpdate.responseCode == 1 && apiProfileUpdate.bankDetails != null) {
                            // The server's bank details are given the local attachment list before
                            // they are saved, so the stored attachments survive this update.
                            apiProfileUpdate.bankDetails!!.attachments = attachmentList
                            session!!.bankDetail = apiProfileUpdate.bankDetails!!
                        }
                        showSnack(apiProfileUpdate.message)
                    }
                } else {
                    showSnack(StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showSnack(StaticData.TAG_OOPS_ERROR_MESSAGE)
                CrashlyticsHelper().logException(e)
            }
        }
    }

    /**
     * Without a connection only a snackbar is shown; the form then stays empty, because the stored
     * data is copied in only by callbackStates.
     */
    private fun getStateListApi() {
        if (!ConnectionDetector.isConnectingToInternet(context!!)) {
            SnackBarHelper(rlRootProfile, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, SnackBarHelper.SHORT)
        } else {
            showPD()
            val params = HashMap<String, String>()
            val homeApis = HomeApis(params)
            // The state list request sends no parameters.
            homeApis.execute(HomeApis.STATES, callbackStates)
        }
    }

    /**
     * Builds the state spinner and then copies the stored profile into the form.
     */
    private val callbackStates = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("StateList", result)
                // An empty reply shows a message and leaves the form unfilled.
                if (result != "") {
                    val apiStates = Gson().fromJson(result, ApiStates::class.java)
                    if (apiStates.states.size > 0) {
                        // A "Select" placeholder sits at index 0, so the server states start at
                        // position 1 and spinner positions equal stateList indexes.
                        val tableState = TableStates()
                        tableState.name = "Select"
                        // stateList is appended to, not cleared; this callback runs once per
                        // request, and onCreate makes one request.
                        stateList.add(tableState)
                        stateList.addAll(apiStates.states)
                        val adapter = StatesListAdapter(context!!, stateList)
                        spState.adapter = adapter
                        spState?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                                // Picking the placeholder row sets stateId to the placeholder's
                                // state_code.
                                stateId = stateList[i].state_code

                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>) {

                            }
                        }
                    }
                    // Runs after the adapter is set, so updateUserData can select the stored
                    // state; it runs even when the server returned no states.
                    updateUserData()
                    updatePayData()
                } else {
                    showSnack(StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE)
                }
            } catch (e: Exception) {
                // Failures are logged but no message is shown to the user.
                e.printStackTrace()
                CrashlyticsHelper().logException(e)

            }
        }
    }

    /**
     * Copies the stored bank detail into the payment fields; nothing changes when the stored id is
     * empty.
     */
    internal fun updatePayData() {
        if (session!!.bankDetail.id != "") {
            val bankData = session!!.bankDetail
            edBeneficiaryName.setText(bankData.beneficiary_name)
            // Puts the cursor at the end of the prefilled name.
            edBeneficiaryName.setSelection(edBeneficiaryName.text.length)
            edAccountNumber.setText(bankData.account_no)
            edBankName.setText(bankData.bank_name)
            edAccountType.setText(bankData.account_type)
            edIfscCode.setText(bankData.ifsc_code)
            edPanNo.setText(bankData.pan_no)
            edGstNumber.setText(bankData.gst_no)
        }
    }

    /**
     * Copies the stored user data into the form; nothing changes when the stored user id is empty.
     */
    internal fun updateUserData() {
        if (session!!.userData.id != "") {
            val userData = session!!.userData
            if (userData.entity_type != "") {
                // An unknown stored entity type falls back to position 0.
                var pos = 0
                when (userData.entity_type) {
                    "Individual" -> pos = 0
                    "Proprietorship" -> pos = 1
                    "Partnership" -> pos = 2
                    "Limited Company" -> pos = 3
                }
                // This fires the spinner listener, which updates entityType, isIndividual and the
                // company field.
                spEntityType.setSelection(pos)
            }
            edName.setText(userData.full_name)
            edName.setSelection(edName.text.length)
            edCompanyName.setText(userData.company_name)
            edEmail.setText(userData.email)
            edAddress.setText(userData.address)

            if (userData.state_id != "") {
                // Because of the placeholder at index 0, the matching index is directly the
                // spinner position.
                for (i in 0 until stateList.size) {
                    if (stateList[i].state_code == userData.state_id) {
                        spState.setSelection(i)
                    }
                }
            }
            // The reverse of how workType is built at submit; for example, "CA,CS" checks both of
            // those boxes. Unknown parts are ignored and no box is unchecked.
            val workTypes = userData.work_type.split(",")
            for (work in workTypes) {
                when (work) {
                    "CA" -> cbCA.isChecked = true
                    "CS" -> cbCS.isChecked = true
                    "Accountant" -> cbAccountant.isChecked = true
                }
            }
            edCity.setText(userData.city)
            edPostalCode.setText(userData.postal_code)
            edPhone.setText(userData.phone_no)
        }
    }

    /**
     * Every user message on this screen goes through this short snackbar on the root layout.
     */
    internal fun showSnack(msg: String) {
        SnackBarHelper(rlRootProfile, msg, SnackBarHelper.SHORT)
    }

    /**
     * Sets the toolbar as the action bar with a back arrow and a custom title view; any failure is
     * only printed.
     */
    private fun setUpUiElements() {
        try {
            val toolbar = findViewById<Toolbar>(R.id.tool_bar)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            // The navigation arrow behaves like the back button.
            toolbar.setNavigationOnClickListener { onBackPressed() }
            toolbar.findViewById<TextView>(R.id.toolbar_title).text = "MyProfile"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Remembers which attachment row asked for a file, then starts the permission check before
     * opening the chooser.
     */
    @Subscribe
    fun onEvent(event: AttachDocumentEvent) {
        attachmentPos = event.position
        getStoragePermission()
    }

    /**
     * On M and later the runtime permission is checked and requested if missing; on older versions
     * it goes straight to the chooser.
     */
    private fun getStoragePermission() {
        if (PermissionsHelper.isAndroidMVersion) {
            if (PermissionsHelper.checkPermission(context, PermissionsHelper.READ_EXTERNAL_STORAGE)) {
                showFileChooser()
            } else {
                val storagePermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                // The answer arrives in onRequestPermissionsResult under request code 1100.
                requestPermissions(storagePermission, 1100)
            }
        } else {
            showFileChooser()
        }
    }

    /**
     * On a grant the chooser opens; on a denial it shows either an explanation dialog or a dialog
     * that leads to settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1100 -> {
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser()
                } else {
                    if (permissions.firstOrNull().equals(Manifest.permission.READ_EXTERNAL_STORAGE, ignoreCase = true)) {
                        // The rationale check is true after an ordinary denial and false once the
                        // user blocks further prompts, so the second branch points to system
                        // settings instead.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showDialogPermission()  //Show permission explaination dialog...
                        } else {
                            showDialogPermissionSettings("It looks like you have turned off permission required for this feature." +
                                    "It can be enabled under Phone Settings >Apps >MyCorporation >Permissions") //Show Setting Dialog...
                        }
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A dialog that cannot be cancelled and explains why storage access is needed; "Grant
     * Permission" runs the check again, which asks for the permission again.
     */
    private fun showDialogPermission() {
        try {
            val alert = Dialog(context!!)
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert.setContentView(R.layout.dialog_two_button)
            alert.setCancelable(false)
            alert.window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            alert.show()

            val tvMessage = alert.findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = "MyCorporation needs access to your storage in order to upload files. "
            val buttonLeft = alert.findViewById<TextView>(R.id.tvNo)
            val buttonRight = alert.findViewById<TextView>(R.id.tvYes)
            buttonRight.visibility = View.VISIBLE

            buttonLeft.text = "Cancel"
            buttonLeft.visibility = View.VISIBLE
            buttonRight.text = "Grant Permission"

            buttonRight.setOnClickListener {
                alert.dismiss()
                getStoragePermission()
            }

            buttonLeft.setOnClickListener {
                alert.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    /**
     * Shows the given message with a button that opens this app's system settings page, where the
     * permission can be turned back on.
     */
    private fun showDialogPermissionSettings(message: String) {
        try {
            val alert = Dialog(context!!)
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert.setContentView(R.layout.dialog_two_button)
            alert.setCancelable(false)
            alert.window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            alert.show()

            val tvMessage = alert.findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = message
            tvMessage.textSize = 15F
            val buttonLeft = alert.findViewById<TextView>(R.id.tvNo)
            val buttonRight = alert.findViewById<TextView>(R.id.tvYes)
            buttonRight.visibility = View.VISIBLE

            buttonLeft.visibility = View.VISIBLE
            buttonLeft.text = "Cancel"
            buttonLeft.setOnClickListener {
                alert.dismiss()
            }
            buttonRight.text = "Go to Settings"

            buttonRight.setOnClickListener {
                // The package: URI sends the details screen to this app.
                val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this@ProfileActivity.packageName))
                myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
                myAppSettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // onActivityResult here acts only on PICK_FILE_REQUEST, so returning from settings
                // triggers nothing until the user attaches again.
                startActivityForResult(myAppSettings, StaticData.REQUEST_APP_SETTINGS)
                alert.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }

    //Opens a chooser to pick the file to upload.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun showFileChooser() {
        try {
            // Opens a content picker wrapped in a chooser; the chosen item comes back to
            // onActivityResult under PICK_FILE_REQUEST.
            val intent = Intent()
            //sets the select file to all types of files
            intent.type = "*/*" //All File Types
            val mimeTypes = arrayOf("image/*", "application/*", "text/*")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //Gets the picked file's path and uploads it as the selected attachment.
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick, or any result that is not OK, does nothing.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == PICK_FILE_REQUEST && data != null) {
                    val selectedFileUri = data.data
                    val selectedFilePath = FilePath.getPath(this, selectedFileUri)
                    if (selectedFilePath != null && selectedFilePath != "") {
                        //upload it on to the server
                        val dpFile = File(selectedFilePath)
                        if (!ConnectionDetector.isConnectingToInternet(context!!)) {
                            showSnack(StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE)
                        } else {
                            showPD()
                            val params = HashMap<String, String>()
                            params.put("session_key", session!!.userId)
                            // The document id and the existing attachment id come from the row
                            // saved in onEvent, so the server can tell which slot to fill.
                            params.put("document_required_id", attachmentList[attachmentPos].document_id)
                            params.put("partner_id", session!!.userData.partner_id)
                            params.put("attachment_id", attachmentList[attachmentPos].attachment_id)
                            val multiPartFileMap = HashMap<String, File>()
                            // The file is sent under the part name "attachment".
                            multiPartFileMap.put("attachment", dpFile)
                            val multipartApis = MultipartApis(params, multiPartFileMap)
                            // The response is handled by callbackUploadAttachment.
                            multipartApis.execute(MultipartApis.UPLOAD_ATTACHMENT, callbackUploadAttachment)
                        }
                    } else {
                        Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Errors here are only printed.
                e.printStackTrace()
            }

        }
    }

    /**
     * On success with a non-empty attachment id, updates the chosen row's id and file name, saves
     * the list into the session bank detail and redraws the list.
     */
    private val callbackUploadAttachment = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("Upload Attachment", result)
                val apiProfileUpdate = Gson().fromJson(result, ApiLogin::class.java)
                if (apiProfileUpdate != null) {
                    if (apiProfileUpdate.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    } else {
                        if (apiProfileUpdate.responseCode == 1 && apiProfileUpdate.attachment_id != "") {
                            attachmentList[attachmentPos].attachment_id = apiProfileUpdate.attachment_id
                            attachmentList[attachmentPos].file_name = apiProfileUpdate.attachment
                            // This read-modify-write is needed because the attachments are stored
                            // only as part of the bank detail in the session.
                            val bankDetails = session!!.bankDetail
                            bankDetails.attachments = attachmentList
                            session!!.bankDetail = bankDetails
                            // Rebuilds the adapter so the row shows its new file.
                            updateAttachments()
                        }
                        showSnack(apiProfileUpdate.message)
                    }
                } else {
                    showSnack(StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showSnack(StaticData.TAG_OOPS_ERROR_MESSAGE)
                CrashlyticsHelper().logException(e)
            }
        }
    }

    /**
     * Builds a new vertical layout manager and DocumentAdapter over attachmentList on every call
     * and makes the list visible; errors are logged to Crashlytics.
     */
    private fun updateAttachments() {
        try {
            rvAttachments!!.visibility = View.VISIBLE
            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.VERTICAL
            val attachmentsAdapter = DocumentAdapter(this, attachmentList)
            rvAttachments!!.adapter = attachmentsAdapter
            rvAttachments!!.layoutManager = llm
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }

    }
}
