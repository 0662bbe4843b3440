/*
 * Stand-in for Fast Android Networking's ANError (com.androidnetworking.error), which no package
 * registry here serves; written for this project. It is what a request's listener gets in onError:
 * the I/O failure as its cause, or the status of a reply that was not a success in its message.
 */
package com.androidnetworking.error

class ANError(message: String, cause: Throwable? = null) : Exception(message, cause)
