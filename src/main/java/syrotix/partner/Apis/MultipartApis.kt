/*
 * Sends multipart requests, made of form fields plus files, to two endpoints through
 * NetworkHelper.addMultipartFile. The companion rebuilds both addresses from Urls.APP_URL_PREFIX
 * when the class is first initialized, and execute routes a request code to one of them along with
 * both stored maps and the callback.
 */
package syrotix.partner.Apis

import com.google.gson.Gson

import java.io.File

import syrotix.partner.Helpers.NetworkHelper
import syrotix.partner.Interfaces.NetworkInterface
import syrotix.partner.Utils.CommonFunctions
import syrotix.partner.Utils.Urls

class MultipartApis(params: HashMap<String, String>, multiPartFileMap: HashMap<String, File>) {
    companion object {
        const val ADD_ORDER_COMMENT = 1
        const val UPLOAD_ATTACHMENT = 2

        private var ADD_ORDER_COMMENT_URL = "https://partners.company.example/apiorders/save_comments"
        private var UPLOAD_ATTACHMENT_URL = "https://partners.company.example/apiusers/upload"

        init {
            // Rebuild every endpoint on the configured server prefix
            ADD_ORDER_COMMENT_URL = Urls.APP_URL_PREFIX + "apiorders/save_comments"
            UPLOAD_ATTACHMENT_URL = Urls.APP_URL_PREFIX + "apiusers/upload"
        }
    }

    private val networkHelper = NetworkHelper()
    private var params = HashMap<String, String>()
    private var multiPartFileMap = HashMap<String, File>()

    /**
     * Stores references to both maps and logs them as JSON as soon as the object is built, whether
     * or not execute is ever called.
     */
    init {
        this.params = params
        this.multiPartFileMap = multiPartFileMap
        CommonFunctions.logData("Params", Gson().toJson(params))
        CommonFunctions.logData("Images", Gson().toJson(multiPartFileMap))
    }

    /**
     * Only codes 1 and 2 send anything; any other type does nothing and leaves the callback
     * uncalled.
     */
    fun execute(type: Int, callback: NetworkInterface) {
        when (type) {
            ADD_ORDER_COMMENT -> networkHelper.addMultipartFile("Add Oder Comment", ADD_ORDER_COMMENT_URL, params, multiPartFileMap, callback)
            UPLOAD_ATTACHMENT -> networkHelper.addMultipartFile("Upload Attachment", UPLOAD_ATTACHMENT_URL, params, multiPartFileMap, callback)

        }
    }

}
