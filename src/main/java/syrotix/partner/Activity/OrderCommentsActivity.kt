/*
 * Shows and adds comments for one order, which arrives as JSON in the "orderData" intent extra. On
 * create, an essentials request fetches work statuses, predefined messages and reference types.
 * Its callback starts the comments request, fills three spinners (each headed by a placeholder
 * row) and wires the add and upload buttons. The progress dialog shown before the essentials
 * request is dismissed by the comments callback. Picked files collect in attachments and are sent
 * as multipart parts with the next comment; a successful add clears them and inserts the returned
 * comment at the top of commentsList, which backs the comment adapter.
 */
package syrotix.partner.Activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.transition.TransitionManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.io.File

import kotlinx.android.synthetic.main.activity_order_comments.*

import syrotix.partner.Adapters.AttachmentsAdapter
import syrotix.partner.Adapters.OrdRefTypeAdapter
import syrotix.partner.Adapters.OrderCommentAdapter
import syrotix.partner.Adapters.PreDefMsgAdapter
import syrotix.partner.Adapters.WorkStatusAdapter
import syrotix.partner.Apis.HomeApis
import syrotix.partner.Apis.MultipartApis
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.Helpers.PermissionsHelper
import syrotix.partner.Helpers.SnackBarHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Models.ApiOrdComEssential
import syrotix.partner.Models.ApiOrderComments
import syrotix.partner.Models.TableOrdRefType
import syrotix.partner.Models.TableOrderComments
import syrotix.partner.Models.TableOrderData
import syrotix.partner.Models.TablePreDefMsg
import syrotix.partner.Models.TableWorkStatus
import syrotix.partner.R
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.ConnectionDetector
import syrotix.partner.Utils.FilePath
import syrotix.partner.Utils.SessionManager
import syrotix.partner.Utils.StaticData

/**
 * Its fields are state shared between the spinner listeners, the button listeners and the network
 * callbacks. The spinners write workStatus and selectType, the add button writes message, and the
 * file picker fills attachments; addCommentToServer reads all of these.
 */
class OrderCommentsActivity : BaseActivity() {
    var context : Context? = null
    private var orderCommentAdapter: OrderCommentAdapter? = null
    private var orderData:TableOrderData?=null
    private var session:SessionManager?=null
    private var toolbarTitle:TextView?=null
    /**
     * Request code passed by showFileChooser and matched in onActivityResult; other codes, such as
     * the settings screen's, are not handled there.
     */
    private val PICK_FILE_REQUEST=4
    /**
     * Backs the comment adapter. New comments are inserted at index 0, so the newest one is listed
     * first.
     */
    private var commentsList: MutableList<TableOrderComments> = mutableListOf()
    /**
     * Set from edMessage when the add button is tapped and sent as the "comments" parameter. It is
     * sent untrimmed even though the emptiness check trims it.
     */
    var message: String = ""
    private var orderId = ""
    private var productId = ""
    /**
     * Holds the work_action of the row chosen in the status spinner. It is sent as "workstatus"
     * and copied onto the newly added comment.
     */
    var workStatus:String = ""
    /**
     * Holds the id of the chosen reference type, sent as "selecttype". It keeps its last value
     * even while the reference row is hidden.
     */
    var selectType:String = ""
    private var referenceNo:String = ""
    /**
     * Files picked one at a time. addCommentToServer sends them as images[0], images[1] and so on,
     * and a successful add replaces this with an empty list.
     */
    private var attachments:ArrayList<File> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_order_comments)
            context = this@OrderCommentsActivity
            session = SessionManager(this)
            setUpUiElements()
            this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

            // If the extra is missing or parses to null, no request is made and the toolbar keeps
            // the "Order Comments" title set by setUpUiElements.
            if (intent != null && intent.getStringExtra("orderData") != null) {
                orderData = Gson().fromJson(intent.getStringExtra("orderData"), TableOrderData::class.java)
                if (orderData != null) {
                    orderId = orderData!!.orderid
                    productId = orderData!!.product_id
                    toolbarTitle!!.setText("Comment's OrderID " + orderId)
                    // Starts the load chain: essentials first, then the comments list from inside
                    // the essentials callback.
                    getEssentialFromApi()

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
    /**
     * From Android M on, the chooser opens only once READ_EXTERNAL_STORAGE is granted; otherwise
     * the runtime request uses code 1100, answered in onRequestPermissionsResult. Below M there is
     * no runtime request, so the chooser opens at once. The rationale dialog's grant button calls
     * this again.
     */
    fun getStoragePermission(){
        if (PermissionsHelper.isAndroidMVersion){
            if (PermissionsHelper.checkPermission(context,PermissionsHelper.READ_EXTERNAL_STORAGE)){
                showFileChooser()
            }else{
                val storagePermission = Array(1) { Manifest.permission.READ_EXTERNAL_STORAGE }
                requestPermissions(storagePermission, 1100)
            }
        }else{
            showFileChooser()
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1100 -> {
                // A cancelled request delivers empty arrays, and then nothing happens.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser()
                } else if (permissions.firstOrNull().equals(Manifest.permission.READ_EXTERNAL_STORAGE, true)) {
                    // After a denial, true means the user may still be asked, so a retry dialog is
                    // offered. False means the system will not show the request again, so only the
                    // app settings page can grant it.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showDialogPermission()
                    } else {
                        showDialogPermissionSettings("It looks like you have turned off permission required for this feature.It can be enabled under Phone Settings >Apps >Acmeworks >Permissions")
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    /**
     * Rationale dialog that cannot be dismissed by tapping outside. "Grant Permission" goes back
     * through getStoragePermission; "Cancel" only closes it.
     */
    private fun showDialogPermission(){
        try {
            val alert = Dialog(context!!)
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert.setContentView(R.layout.dialog_two_button)
            alert.setCancelable(false)
            alert.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alert.show()
            val tvMessage = alert.findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = "Acmeworks needs access to your storage in order to upload files. "
            val buttonLeft = alert.findViewById<TextView>(R.id.tvNo)
            val buttonRight = alert.findViewById<TextView>(R.id.tvYes)
            buttonRight.visibility = View.VISIBLE
            buttonLeft.text = "Cancel"
            buttonLeft.visibility = View.VISIBLE
            buttonRight.text = "Grant Permission"
            buttonRight.setOnClickListener{
                alert.dismiss()
                getStoragePermission()
            }
            buttonLeft.setOnClickListener{
                alert.dismiss()
            }
        }catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
    /**
     * Dialog for a permission the system will no longer ask for. "Go to Settings" opens this
     * package's details page in Settings. Returning from there triggers nothing here, so the user
     * must tap upload again.
     */
    private fun showDialogPermissionSettings(message:String){
        try {
            val alert = Dialog(context!!)
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert.setContentView(R.layout.dialog_two_button)
            alert.setCancelable(false)
            alert.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alert.show()
            val tvMessage = alert.findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = message
            tvMessage.textSize = 15f
            val buttonLeft = alert.findViewById<TextView>(R.id.tvNo)
            val buttonRight = alert.findViewById<TextView>(R.id.tvYes)
            buttonRight.visibility = View.VISIBLE
            buttonLeft.visibility = View.VISIBLE
            buttonLeft.text = "Cancel"
            buttonLeft.setOnClickListener{
                alert.dismiss()
            }
            buttonRight.text = "Go to Settings"
            buttonRight.setOnClickListener{
                val myAppSettings = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + packageName))
                myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
                myAppSettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivityForResult(myAppSettings, StaticData.REQUEST_APP_SETTINGS)
                alert.dismiss()
            }


        }catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
    /**
     * Without a connection, only a toast is shown: no progress dialog opens and the comments
     * request is never started.
     */
    private  fun getEssentialFromApi(){
        if (ConnectionDetector.isConnectingToInternet(this)) {
            // The progress dialog opened here is not closed by the essential callback; it stays up
            // until the comments response calls dismissPD, or until getCommentsListFromApi finds
            // no connection.
            showPD()
            val params = HashMap<String, String>()
            params["order_id"] = orderId
            params["product_id"] = productId
            // The session's user id is sent as the session key; the comments and add-comment
            // requests do the same.
            params["session_key"] = session!!.userId
            val homeApis = HomeApis(params)
            homeApis.execute(HomeApis.ORDCOM_ESSENTIAL, callbackEssential)
        } else {
            Toast.makeText(context, "Please connect to internet", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Handles the essentials response. It starts the comments request, then builds the status,
     * message and reference-type spinners and wires the add and upload buttons. All of this is
     * done only when responseCode is 1.
     */
    private  var callbackEssential: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                CommonFunctions.logData("OrderCommEssential", result)
                // Called before parsing, so the comments still load and the progress dialog is
                // still released even when this response is null, fails to parse or has a
                // responseCode other than 1.
                getCommentsListFromApi()
                val essential= Gson().fromJson(result, ApiOrdComEssential::class.java)
                if (essential!=null){
                    if (essential.responseCode==1){
                        // Index 0 is a placeholder row, so list indices match spinner positions
                        // and position 0 means nothing was chosen.
                        val workStatusList = java.util.ArrayList<TableWorkStatus>()
                        val tableWorkStatus = TableWorkStatus()
                        tableWorkStatus.work_status_name = "Select Status"
                        workStatusList.add(tableWorkStatus)
                        workStatusList.addAll(essential.work_status)
                        context!!.let {
                            val entityAdapter = WorkStatusAdapter(it,workStatusList)
                            spStatus?.adapter = entityAdapter
                            spStatus?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                                    // A spinner also reports its initial position 0 once the
                                    // adapter is set, so workStatus first takes the placeholder
                                    // row's work_action.
                                    workStatus = workStatusList[position].work_action
                                    TransitionManager.beginDelayedTransition(rlRootOrdComm)
                                    // Comments awaiting customer action must be shown and emailed to the client
                                    if (workStatusList[position].work_action == "customeractionpending"){
                                        cbEmailToClient.isChecked = true
                                        cbShowToClient.isChecked = true
                                        cbEmailToClient.isEnabled = false
                                        cbShowToClient.isEnabled = false
                                    }else{
                                        cbEmailToClient.isEnabled = true
                                        cbShowToClient.isEnabled = true
                                        llRefType.visibility = View.GONE
                                    }
                                    // Only "pendingforapproval" shows the reference row. For
                                    // example, choosing "customeractionpending" checks and locks
                                    // both boxes and hides the row. Choosing "pendingforapproval"
                                    // unlocks the boxes, leaving them checked, and shows the row.
                                    if (workStatusList[position].work_action=="pendingforapproval"){
                                        llRefType.visibility = View.VISIBLE
                                    }else{
                                        llRefType.visibility = View.GONE
                                    }
                                }

                                override fun onNothingSelected(adapterView: AdapterView<*>) {

                                }

                            }
                        }
                        // Message templates, headed by a "Select Message Type" placeholder row at
                        // index 0.
                        val tableMsg = TablePreDefMsg()
                        tableMsg.choose_comment = "Select Message Type"
                        val msgList = java.util.ArrayList<TablePreDefMsg>()
                        msgList.add(tableMsg)
                        msgList.addAll(essential.predefine_messages)
                        val msgAdapter = PreDefMsgAdapter(context!!, msgList)
                        spMsgType.adapter = msgAdapter
                        spMsgType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                                // Choosing a template replaces whatever is typed with its
                                // auto_comment and moves the cursor to the end. The initial
                                // position 0 report also writes the placeholder's auto_comment.
                                edMessage.setText(msgList[position].auto_comment)
                                edMessage.setSelection(edMessage.text.length)
                                TransitionManager.beginDelayedTransition(rlRootOrdComm)
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>) {

                            }
                        }
                        // Reference types, headed by a "Select" placeholder row at index 0; the
                        // chosen row's id goes into selectType.
                        val tableRefType = TableOrdRefType()
                        tableRefType.name = "Select"
                        val refTypeList = java.util.ArrayList<TableOrdRefType>()
                        refTypeList.add(tableRefType)
                        refTypeList.addAll(essential.order_ref_type)
                        val ordRefTypeAdapter = OrdRefTypeAdapter(context!!, refTypeList)
                        spRefType.adapter = ordRefTypeAdapter
                        spRefType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                                selectType = refTypeList[position].id
                            }
                            override fun onNothingSelected(adapterView: AdapterView<*>) {

                            }
                        }

                        // The add and upload listeners are set only here, after a responseCode 1
                        // essentials response.
                        tv_addComment!!.setOnClickListener {
                            message = edMessage!!.text.toString()
                            // A message of only whitespace is rejected with a snackbar and the
                            // cursor is moved back to the field.
                            if (message.trim() != "") {
                                addCommentToServer()
                            } else {
                                SnackBarHelper(edMessage, "Please enter your message", SnackBarHelper.SHORT)
                                edMessage!!.requestFocus()
                            }
                        }
                        tv_upload!!.setOnClickListener{
                            getStoragePermission()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }
    }
    /**
     * Dismisses the progress dialog opened in getEssentialFromApi. An "Invalid Session" message
     * forces a new login. Otherwise, with responseCode 1 and at least one comment, commentsList is
     * replaced by a new list holding the server's comments.
     */
    private var callbackOrderComments: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("OrderComments", result)
                val orderComments = Gson().fromJson(result, ApiOrderComments::class.java)
                if (orderComments != null) {
                    if (orderComments.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    } else {
                        if (orderComments.responseCode == 1) {
                            // With zero comments nothing is set up, so the list stays as the
                            // layout left it.
                            if (orderComments.comments.size > 0) {
                                commentsList = ArrayList()
                                commentsList.addAll(orderComments.comments)
                                setUpCommentsListData()
                            }
                        }
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }
    }
    /**
     * Sends the comment as a multipart request with the order details, the two client flags, the
     * reference fields and the picked files. orderData is read with !!, which holds here because
     * the add button is wired only after a load that began from a parsed orderData.
     */
    fun addCommentToServer() {
        if (ConnectionDetector.isConnectingToInternet(context!!)) {
            showPD()
            val params = HashMap<String, String>()
            params["user_email"] = orderData!!.user_email
            params["user_name"] = orderData!!.user_name
            params["ticket_no"] = orderData!!.ticket_no
            params["link_user"] = orderData!!.link_user
            params["orderid"] = orderId
            params["product_id"] = productId
            params["workstatus"] = workStatus
            params["session_key"] = session!!.userId
            // Each checkbox is sent as "1" when checked and "0" otherwise, so both keys are always
            // present.
            params["show_to_client"] = "0"
            if (cbShowToClient.isChecked) {
                params["show_to_client"] = "1"
            }
            params["email_to_client"] = "0"
            if (cbEmailToClient.isChecked) {
                params["email_to_client"] = "1"
            }
            referenceNo = edRefNo.text.toString()
            params["reference"] = referenceNo
            params["selecttype"] = selectType
            params["comments"] = message

            val multiPartFileMap = HashMap<String, File>()
            // With two picked files, for example, the map holds images[0] and images[1], in the
            // order they were picked.
            for (i in attachments.indices) {
                multiPartFileMap["images[$i]"] = attachments[i]
            }

            val multipartApis = MultipartApis(params, multiPartFileMap)
            multipartApis.execute(MultipartApis.ADD_ORDER_COMMENT, callbackAddComment)

        } else {
            SnackBarHelper(edMessage, StaticData.TAG_CONNECTIVITY_ERROR_MESSAGE, SnackBarHelper.SHORT)
        }
    }
    /**
     * Dismisses the progress dialog from addCommentToServer. On success it clears the input and
     * attachments and puts the returned comment at the top of the list; every other outcome shows
     * a snackbar.
     */
    private val callbackAddComment: NetworkInterface = object : NetworkInterface {
        override fun callback(result: String) {
            try {
                dismissPD()
                CommonFunctions.logData("Order Comment ", result)
                val ticketComments: ApiOrderComments? = Gson().fromJson(result, ApiOrderComments::class.java)
                if (ticketComments != null) {
                    if (ticketComments.message == "Invalid Session") {
                        CommonFunctions.showForceLoginDialog(context!!)
                    } else {
                        if (ticketComments.responseCode == 1) {
                            if (ticketComments.comments.size > 0) {
                                edMessage!!.setText("")
                                rv_attachments!!.visibility = View.GONE
                                attachments = arrayListOf()
                                // The admin name and the work status are filled in locally before
                                // the comment is shown.
                                ticketComments.comments[0].admin_name = session!!.adminName
                                ticketComments.comments[0].comment_work_status= workStatus
                                commentsList.add(0, ticketComments.comments[0])
                                setUpCommentsListData()
                            } else {
                                // A success code with no comment falls back to the server's
                                // message, or to a generic error when that message is empty.
                                if (ticketComments.message == "") {
                                    SnackBarHelper(edMessage,StaticData.TAG_OOPS_ERROR_MESSAGE, SnackBarHelper.SHORT)
                                } else {
                                    SnackBarHelper(edMessage, ticketComments.message, SnackBarHelper.SHORT)
                                }
                            }
                        } else {
                            SnackBarHelper(edMessage,StaticData.TAG_OOPS_ERROR_MESSAGE, SnackBarHelper.SHORT)
                        }
                    }
                } else {
                    // A null parse result, such as from an empty body, asks the user to try again.
                    SnackBarHelper(edMessage,StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE, SnackBarHelper.SHORT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
                SnackBarHelper(edMessage,StaticData.TAG_OOPS_ERROR_MESSAGE, SnackBarHelper.SHORT)
            }
        }
    }
    fun getCommentsListFromApi(){
        // Without a connection the comments call is skipped, and the progress dialog opened for the
        // essential request is dismissed.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            val params = HashMap<String, String>()
            params["order_id"] = orderId
            params["session_key"] = session!!.userId
            val homeApis = HomeApis(params)
            homeApis.execute(HomeApis.ORDER_COMMENTS, callbackOrderComments)
        } else {
            dismissPD()
            Toast.makeText(context, "Please connect to internet", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The first call creates the adapter on the current commentsList, sets a vertical layout and
     * runs the slide animation. Later calls only notify the existing adapter of changes.
     */
    private fun setUpCommentsListData() {
        try {
            rv_commentsList!!.visibility = View.VISIBLE
            if (orderCommentAdapter == null) {
                orderCommentAdapter = OrderCommentAdapter(this, commentsList)
                val llm = LinearLayoutManager(context)
                llm.orientation = LinearLayoutManager.VERTICAL
                rv_commentsList!!.layoutManager = llm
                rv_commentsList!!.adapter = orderCommentAdapter
                CommonFunctions.listSlideAnimation(context!!,rv_commentsList)
            } else {
                orderCommentAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun showFileChooser() {
        try {
            val intent = Intent()
            intent.type = "*/*"
            val mimeTypes = arrayOf("image/*", "application/*", "text/*")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns a non-OK result and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            try {
                when (requestCode) {
                    PICK_FILE_REQUEST -> if (data != null) {
                        val selectedFileUri = data.data
                        // Only a non-empty path from FilePath.getPath is accepted; a null or empty
                        // path shows a toast and nothing is added.
                        val selectedFilePath = FilePath.getPath(this, selectedFileUri)
                        if (selectedFilePath != null && selectedFilePath != "") {
                            val dpFile = File(selectedFilePath)
                            attachments.add(dpFile)
                            updateAttachments()
                        } else {
                            Toast.makeText(this, "Cannot upload file to server", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
    /**
     * Each pick builds a new adapter and a horizontal layout manager over the whole attachments
     * list, so the strip shows every file picked so far.
     */
    private fun updateAttachments(){
        try {
            rv_attachments!!.visibility = View.VISIBLE
            val llm = LinearLayoutManager(context)
            llm.orientation = LinearLayoutManager.HORIZONTAL
            val attachmentsAdapter = AttachmentsAdapter(this,attachments)
            rv_attachments!!.adapter = attachmentsAdapter
            rv_attachments!!.layoutManager = llm
        }catch (e:Exception){
            e.printStackTrace()
            CrashlyticsHelper().logException(e)
        }
    }
    /**
     * The toolbar's back arrow goes through onBackPressed. The title set here is replaced with the
     * order id in onCreate when valid orderData arrives.
     */
    private fun setUpUiElements() {
        try {
            val toolbar = findViewById<Toolbar>(R.id.tool_bar)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            toolbar.setNavigationOnClickListener { onBackPressed() }
            toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
            toolbarTitle!!.text = "Order Comments"
            nsv_OrderDocuments.isSmoothScrollingEnabled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onBackPressed() {
        // When this screen is the only one in its task, such as when opened from a notification,
        // back opens Home instead of closing the app, and this screen finishes.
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
