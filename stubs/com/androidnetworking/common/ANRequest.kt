/*
 * Stand-in for Fast Android Networking's ANRequest and its builders (com.androidnetworking.common),
 * which no package registry here serves; written for this project with only what
 * Helpers/NetworkHelper calls. The HTTP work is handed to OkHttp 3 on one background thread, and
 * the listener is called on the main thread, as the real library does.
 */
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

import java.io.File
import java.net.URLConnection
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class ANRequest private constructor(private val builder: Builder<*>) {

    /**
     * Sends the request off the main thread. The listener gets the body of a 2xx reply in
     * onResponse, and anything else (a failure to build or send the request, or another status)
     * in onError, always on the main thread.
     */
    fun getAsString(listener: StringRequestListener) {
        val mainThread = Handler(Looper.getMainLooper())
        executor.execute {
            val deliver: Runnable = try {
                client.newCall(builder.toOkHttpRequest()).execute().use { response ->
                    val body = response.body()?.string() ?: ""
                    if (response.isSuccessful) {
                        Runnable { listener.onResponse(body) }
                    } else {
                        val error = ANError("HTTP " + response.code() + " from " + response.request().url())
                        Runnable { listener.onError(error) }
                    }
                }
            } catch (e: Exception) {
                val error = ANError("Request to " + builder.url + " failed: " + e, e)
                Runnable { listener.onError(error) }
            }
            mainThread.post(deliver)
        }
    }

    /** What the three builders share: headers, tag and priority. */
    abstract class Builder<T : Builder<T>> internal constructor(internal val url: String) {

        private val headers = LinkedHashMap<String, String>()
        private var tag: Any? = null

        fun addHeaders(headerMap: Map<String, String>): T {
            headers.putAll(headerMap)
            return self()
        }

        fun setTag(tag: Any): T {
            this.tag = tag
            return self()
        }

        /** Accepted for the caller's sake; requests run in the order they are made. */
        fun setPriority(@Suppress("UNUSED_PARAMETER") priority: Priority): T = self()

        fun build() = ANRequest(this)

        /** The request body, or null for a request without one. */
        internal abstract fun body(): RequestBody?

        internal open fun httpUrl(): HttpUrl = HttpUrl.get(url)

        internal fun toOkHttpRequest(): Request {
            val body = body()
            val request = Request.Builder().url(httpUrl()).tag(tag)
            for ((name, value) in headers) {
                // A body carries its own content type (url-encoded form or multipart with its
                // boundary); a header given by the caller must not replace it.
                if (body != null && name.equals("Content-Type", ignoreCase = true)) continue
                request.header(name, value)
            }
            if (body != null) request.post(body)
            return request.build()
        }

        @Suppress("UNCHECKED_CAST")
        private fun self() = this as T
    }

    class GetRequestBuilder internal constructor(url: String) : Builder<GetRequestBuilder>(url) {

        private val queryParameters = LinkedHashMap<String, String>()

        fun addQueryParameter(queryParameterMap: Map<String, String>): GetRequestBuilder {
            queryParameters.putAll(queryParameterMap)
            return this
        }

        override fun body(): RequestBody? = null

        override fun httpUrl(): HttpUrl {
            val httpUrl = super.httpUrl().newBuilder()
            for ((name, value) in queryParameters) httpUrl.addQueryParameter(name, value)
            return httpUrl.build()
        }
    }

    class PostRequestBuilder internal constructor(url: String) : Builder<PostRequestBuilder>(url) {

        private val bodyParameters = LinkedHashMap<String, String>()

        fun addBodyParameter(bodyParameterMap: Map<String, String>): PostRequestBuilder {
            bodyParameters.putAll(bodyParameterMap)
            return this
        }

        override fun body(): RequestBody {
            val form = FormBody.Builder()
            for ((name, value) in bodyParameters) form.add(name, value)
            return form.build()
        }
    }

    class MultiPartBuilder internal constructor(url: String) : Builder<MultiPartBuilder>(url) {

        private val parameters = LinkedHashMap<String, String>()
        private val files = LinkedHashMap<String, File>()

        /** Each file is sent as a part named by its key; a null file is left out. */
        fun addMultipartFile(multiPartFileMap: Map<String, File?>): MultiPartBuilder {
            for ((name, file) in multiPartFileMap) if (file != null) files[name] = file
            return this
        }

        fun addMultipartParameter(multiPartParameterMap: Map<String, String>): MultiPartBuilder {
            parameters.putAll(multiPartParameterMap)
            return this
        }

        override fun body(): RequestBody {
            val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            for ((name, value) in parameters) multipart.addFormDataPart(name, value)
            for ((name, file) in files) {
                val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                multipart.addFormDataPart(name, file.name, RequestBody.create(MediaType.parse(type), file))
            }
            return multipart.build()
        }
    }

    private companion object {
        val client = OkHttpClient()
        val executor: Executor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "AndroidNetworking").apply { isDaemon = true }
        }
    }
}
