/*
 * Keeps the partner's session in a private SharedPreferences file. User data and bank details are
 * stored as Gson JSON, while the contact, FCM token and new-notification flag are plain entries.
 * userId and adminName have no keys of their own: they read and rewrite the whole stored user-data
 * object. Every setter commits at once through one editor held in the companion object, and each
 * new instance replaces that editor in init.
 */
package syrotix.partner.Utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import syrotix.partner.Models.TableBankDetails
import syrotix.partner.Models.TableUserdata

class SessionManager(context: Context) {

    private val pref: SharedPreferences

    init {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        editor = pref.edit()
    }

    /**
     * The setter loads userData, changes only id and saves the full object back; with nothing
     * stored yet, it starts from a default TableUserdata.
     */
    var userId: String
        get() = userData.id
        set(userId) {
            val data = userData
            data.id = userId
            userData = data
        }

    var adminName: String
        get() = userData.admin_name
        set(adminName) {
            val data = userData
            data.admin_name = adminName
            userData = data
        }

    var contact: String
        get() {
            // Falls back to a built-in number until a contact has been saved.
            return pref.getString(KEY_CONTACT, "5550000000")
        }
        set(contact) {
            editor.putString(KEY_CONTACT, contact)
            editor.commit()
        }

    var bankDetail: TableBankDetails
        get() {
            // Probing with a null default first means a missing key yields a fresh
            // TableBankDetails and Gson never parses a value that isn't there.
            if (pref.getString(KEY_BANK_DETAIL, null) != null) {
                return Gson().fromJson(pref.getString(KEY_BANK_DETAIL, ""), TableBankDetails::class.java)
            } else return TableBankDetails()
        }
        set(bankDetails) {
            editor.putString(KEY_BANK_DETAIL, Gson().toJson(bankDetails))
            editor.commit()
        }

    var userData: TableUserdata
        get() {
            if (pref.getString(KEY_USER_DATA, null) != null) {
                return Gson().fromJson(pref.getString(KEY_USER_DATA, ""), TableUserdata::class.java)
            } else return TableUserdata()
        }
        set(userData) {
            editor.putString(KEY_USER_DATA, Gson().toJson(userData))
            editor.commit()
        }

    var fcmToken: String
        get() {
            return pref.getString(FcmToken, "")
        }
        set(token) {
            editor.putString(FcmToken, token)
            editor.commit()
        }

    fun setIsNewNotification(isNewNotification: Boolean) {
        editor.putBoolean(IsNewNotification, isNewNotification)
        editor.commit()
    }

    fun getIsNewNotification(): Boolean {
        return pref.getBoolean(IsNewNotification, false)
    }

    /**
     * Removes every key in this file, including the help contact, the FCM token and the
     * notification flag, not only the user data.
     */
    fun clearSession() {
        editor.clear()
        editor.commit()
    }

    companion object {

        /**
         * Shared by all instances and reassigned by each init; every instance opens the same file
         * name.
         */
        private lateinit var editor: SharedPreferences.Editor
        private var PREF_NAME = "SyroTixPartner"
        private const val KEY_USER_ID = "user_Id"
        private var KEY_BANK_DETAIL = "bank_detail"
        private const val KEY_ADMIN_NAME = "admin_name"
        private var KEY_USER_DATA = "user_data"
        private var KEY_CONTACT = "help_contact"
        private var FcmToken = "FcmToken"
        private var IsNewNotification = "isNewNotification"
    }

}
