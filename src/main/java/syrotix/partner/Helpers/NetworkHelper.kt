/*
 * Wraps the AndroidNetworking client for form POSTs, query-string GETs and multipart uploads, each
 * sending the same fixed headers from getHeaderParams. Every request is tagged with apiTag and
 * hands its body as a string to a NetworkInterface callback. Errors are not passed on as such:
 * when onError fires, the callback gets an empty string, so callers must read "" as failure. POST
 * and upload run at high priority, while GET takes the caller's priority.
 */
package syrotix.partner.Helpers

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

import java.io.File

import syrotix.partner.Interfaces.NetworkInterface

class NetworkHelper {

    /**
     * Rebuilt on every request, and the same map is sent with all three request kinds.
     */
    private fun getHeaderParams(): Map<String, String>  {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
        headers["Client-Service"] = "partnerApi"
        headers["Api-Version"] = "1.0"
        headers["app-id"] = "YOUR_APP_ID"
        headers["platform"] = "android"
        headers["App-Version"] = "3"

        return headers
    }

    fun postRequest(apiTag: String, url: String, params: Map<String, String>, callBack: NetworkInterface) {
        AndroidNetworking.post(url)
            .addHeaders(this.getHeaderParams())
            .addBodyParameter(params)
            .setTag(apiTag)
            .setPriority(Priority.HIGH)
            .build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(response: String) {
                    // If the callback throws while handling the response, it is called a second
                    // time with an empty string, so one request can run the callback twice.
                    try {
                        callBack.callback(response)
                    }catch (e: Exception) {
                        e.printStackTrace()
                        callBack.callback("")
                    }
                }

                override fun onError(anError: ANError) {
                    callBack.callback("")
                }
            })
    }

    fun getRequest(apiTag: String, url: String, params: Map<String, String>, priority: Priority, callBack: NetworkInterface) {
        AndroidNetworking.get(url)
            .addHeaders(this.getHeaderParams())
            .addQueryParameter(params)
            .setTag(apiTag)
            .setPriority(priority)
            .build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(response: String) {
                    // Unlike postRequest, an exception thrown by the callback here is not caught.
                    callBack.callback(response)
                }

                override fun onError(anError: ANError) {
                    callBack.callback("")
                }
            })
    }

    fun addMultipartFile(
        apiTag: String,
        url: String,
        params: Map<String, String>,
        multiPartFileMap: Map<String, File?>,
        callBack: NetworkInterface
    ) {

        AndroidNetworking.upload(url)
            .addMultipartFile(multiPartFileMap)
            .addHeaders(this.getHeaderParams())
            .addMultipartParameter(params)
            .setTag(apiTag)
            .setPriority(Priority.HIGH)
            .build()
            .getAsString(object : StringRequestListener {
                override fun onResponse(response: String) {
                    callBack.callback(response)
                }

                override fun onError(error: ANError) {
                    callBack.callback("")
                }
            })
    }
}
