/*
 * Turns the app's own integer permission codes into Android manifest permission names and asks a
 * Context whether each is granted. checkPermission resolves the code, stores the name in the
 * shared permissionName field, then checks it. CheckMultiplePermission calls it once per code and
 * reads that field straight after each call, so those two steps must stay together and not be
 * interleaved with other calls. isAndroidMVersion reports whether the device runs API 23 or
 * higher.
 */
package syrotix.partner.Helpers

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object PermissionsHelper {

    /**
     * Codes are plain Ints, and each named code except C2DM has its own branch in checkPermission;
     * for example, 17 resolves to ACCESS_FINE_LOCATION.
     */
    val WRITE_EXTERNAL_STORAGE = 0

    val WAKE_LOCK = 1
    val GET_ACCOUNT = 2

    val INTERNET = 3
    val PHONE_STATE = 4
    val CONTACTS = 5
    val RECEIVE_SMS = 6
    val READ_SMS = 7
    val SEND_SMS = 8
    val CALL_LOGS = 9
    val VIBRATE = 10
    /**
     * No branch matches 11, so checkPermission returns false for it and sets permissionName to
     * null.
     */
    val C2DM = 11
    val ACCESS_NETWORK_STATE = 12
    val ACCESS_WIFI_STATE = 13

    val CAMERA = 14
    val READ_EXTERNAL_STORAGE = 15
    val ACCESS_COARSE_LOCATION = 16
    val ACCESS_FINE_LOCATION = 17


    val READ_CALENDAR = 18
    val WRITE_CALENDAR = 19

    // Name of the permission resolved by the last checkPermission call
    private var permissionName: String? = null


    val isAndroidMVersion: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Targets API 23 because Context.checkSelfPermission exists from that level. Returns true only
     * when the code is known, context is non-null and the permission is granted; permissionName is
     * updated even when the result is false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun checkPermission(context: Context?, permission: Int): Boolean {
        if (permission == WRITE_EXTERNAL_STORAGE) {
            permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE
        } else if (permission == WAKE_LOCK) {
            permissionName = Manifest.permission.WAKE_LOCK
        } else if (permission == GET_ACCOUNT) {
            permissionName = Manifest.permission.GET_ACCOUNTS
        } else if (permission == INTERNET) {
            permissionName = Manifest.permission.INTERNET
        } else if (permission == PHONE_STATE) {
            permissionName = Manifest.permission.READ_PHONE_STATE
        } else if (permission == CONTACTS) {
            permissionName = Manifest.permission.READ_CONTACTS
        } else if (permission == RECEIVE_SMS) {
            permissionName = Manifest.permission.RECEIVE_SMS
        } else if (permission == READ_SMS) {
            permissionName = Manifest.permission.READ_SMS
        } else if (permission == SEND_SMS) {
            permissionName = Manifest.permission.SEND_SMS
        } else if (permission == CALL_LOGS) {
            permissionName = Manifest.permission.READ_CALL_LOG
        } else if (permission == VIBRATE) {
            permissionName = Manifest.permission.VIBRATE
        } else if (permission == ACCESS_NETWORK_STATE) {
            permissionName = Manifest.permission.ACCESS_NETWORK_STATE
        } else if (permission == ACCESS_WIFI_STATE) {
            permissionName = Manifest.permission.ACCESS_WIFI_STATE
        } else if (permission == CAMERA) {
            permissionName = Manifest.permission.CAMERA
        } else if (permission == READ_EXTERNAL_STORAGE) {
            permissionName = Manifest.permission.READ_EXTERNAL_STORAGE
        } else if (permission == ACCESS_COARSE_LOCATION) {
            permissionName = Manifest.permission.ACCESS_COARSE_LOCATION
        } else if (permission == ACCESS_FINE_LOCATION) {
            permissionName = Manifest.permission.ACCESS_FINE_LOCATION
        } else if (permission == READ_CALENDAR) {
            permissionName = Manifest.permission.READ_CALENDAR
        } else if (permission == WRITE_CALENDAR) {
            permissionName = Manifest.permission.WRITE_CALENDAR
        } else {
            permissionName = null
        }
        // Left-to-right short-circuiting means the !! runs only after permissionName has been
        // checked for null.
        return permissionName != null && context != null && context.checkSelfPermission(permissionName!!) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns the names of the permissions not yet granted, in input order. An empty input gives
     * an empty array; a code with no permission name (such as C2DM) is left out.
     */
    fun CheckMultiplePermission(arr: List<Int>, mContext: Context): Array<String> {
        val permissionslist = ArrayList<String>()
        for (integer in arr) {

            // Example: [14, 11, 17] with camera granted and fine location denied gives
            // [ACCESS_FINE_LOCATION]. A code repeated in arr is added again each time it is
            // denied.
            if (!checkPermission(mContext, integer))
                permissionName?.let { permissionslist.add(it) }
        }
        return permissionslist.toTypedArray()
    }
}
