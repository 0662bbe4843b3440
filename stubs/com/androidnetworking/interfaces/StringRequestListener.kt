/*
 * Stand-in for Fast Android Networking's StringRequestListener (com.androidnetworking.interfaces),
 * which no package registry here serves; written for this project. Both methods are called on the
 * main thread.
 */
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

interface StringRequestListener {

    /** The body of a reply with a success (2xx) status. */
    fun onResponse(response: String)

    /** An I/O failure, or a reply whose status is not a success. */
    fun onError(anError: ANError)
}
