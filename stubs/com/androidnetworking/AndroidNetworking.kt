/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no package registry here
 * serves; written for this project from what Helpers/NetworkHelper calls. The requests it builds
 * are real: ANRequest hands them to OkHttp 3.
 */
package com.androidnetworking

import com.androidnetworking.common.ANRequest

object AndroidNetworking {

    /** A form post: body parameters are sent url-encoded. */
    fun post(url: String) = ANRequest.PostRequestBuilder(url)

    /** A get: parameters go in the query string. */
    fun get(url: String) = ANRequest.GetRequestBuilder(url)

    /** A multipart/form-data post of files and text parts. */
    fun upload(url: String) = ANRequest.MultiPartBuilder(url)
}
