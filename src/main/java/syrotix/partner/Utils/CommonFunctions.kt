/*
 * Stateless Android helpers kept in a companion object: date formatting and comparison, input
 * validation, clipboard and keyboard handling, toasts and dialogs, screen navigation, and intents
 * for the dialer, SMS and file viewers. Nothing is stored between calls, and each function works
 * only on the Context, views and strings passed to it. Dates travel either as yyyy-MM-dd strings
 * or as epoch milliseconds held in strings, which milliSecondsToDate turns back into yyyy-MM-dd.
 * Helpers that override transitions cast the Context to Activity, so callers must pass one.
 * Several helpers catch their own exceptions, print them and, in the view and intent helpers, pass
 * them to CrashlyticsHelper.
 */
package syrotix.partner.Utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import syrotix.partner.Activity.LoginActivity
import syrotix.partner.Activity.SplashActivity
import syrotix.partner.Helpers.CrashlyticsHelper
import syrotix.partner.R

/**
 * Suppresses the lint warning for SimpleDateFormat built without an explicit Locale, which most
 * date helpers below do.
 */
@SuppressLint("SimpleDateFormat")
class CommonFunctions {
    /**
     * Members are called on the class itself, as CommonFunctions.showToast(...), with no instance.
     */
    companion object {
        /**
         * Clears the session as soon as the dialog is built, before the user taps anything.
         * Because the dialog cannot be cancelled, tapping Okay is the only way to dismiss it. The
         * context must be an Activity, or the casts throw ClassCastException.
         */
        fun showForceLoginDialog(context: Context) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_app_login)
            dialog.setCancelable(false)
            val session = SessionManager(context)
            session.clearSession()
            dialog.findViewById<TextView>(R.id.tv_okay).setOnClickListener {
                val intent = Intent(context, LoginActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login
                // screen cannot return to a screen of the signed-out session.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            (context as Activity).runOnUiThread {
                dialog.show()
            }



        }

        fun isValidEmail(email: String): Boolean {
            // define regular expression for a valid email
            val pattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.+)+[a-zA-Z]+"
            return email.matches(pattern.toRegex())
        }

        fun isValidContact(contact: String): Boolean {
            // define regular expression for a valid mobile number
            val pattern = "^[0-9]{10,11}$"
            return contact.matches(pattern.toRegex())
        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in and needs no call
         * permission. The user still has to press call.
         */
        fun doPhoneCall(context: Context,phoneNo:String) {
            val phone_no= "tel:" + phoneNo.trim()
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse(phone_no)
            context.startActivity(callIntent)
        }

        /**
         * The date being tested is parsed as dd-MM-yyyy, while from and to are parsed as
         * yyyy-MM-dd. Only the yyyy-MM-dd parser is strict. Both bounds are inclusive.
         */
        @SuppressLint("SimpleDateFormat")
        fun isDateExist(from: String,date:String,to:String): Boolean {
            var flag=false
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val sdf_s = SimpleDateFormat("dd-MM-yyyy")

            sdf.isLenient = false
            try {

                // Any parse failure skips the comparison, so text that cannot be parsed makes the
                // result false rather than throwing.
                if(sdf_s.parse(date) >= sdf.parse(from) && sdf_s.parse(date) <= sdf.parse(to))
                    flag=true

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            //return false if doesn't exists
            return flag
        }

        /**
         * Turns a yyyy-MM-dd string into the full month name and year in the default locale.
         * Unparseable input returns an empty string.
         */
        fun getMonthYear(date: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            val outputFormat = SimpleDateFormat("MMMM yyyy")
            var dateString = ""
            try {
                val parsedDate = inputFormat.parse(date)
                dateString = outputFormat.format(parsedDate)
            }
            catch (e:Exception)
            {
                e.printStackTrace()
            }
            return dateString
        }

        fun clipTextToClipboard(context: Context,textView:TextView)
        {
            var stringYouExtracted = textView.text.toString()
            // A selection made backwards (start greater than end) is copied in text order; with
            // nothing selected (both indexes -1) an empty text is copied.
            val startIndex = maxOf(0, minOf(textView.selectionStart, textView.selectionEnd))
            val endIndex = maxOf(0, textView.selectionStart, textView.selectionEnd)
            stringYouExtracted =
                stringYouExtracted.substring(
                    startIndex,
                    endIndex
                )

            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Copied Text", stringYouExtracted)
            clipboard.setPrimaryClip(clip)
        }

        /**
         * A negative days value moves into the past. The result is the epoch time in milliseconds
         * as a decimal string, at the current time of day.
         */
        fun getFutureDateMilliseconds(days: Int): String {
            val dt = Calendar.getInstance()
            dt.add(Calendar.DATE,days)
            return "" + dt.timeInMillis
        }

        fun getCurrentDateString(): String {
            val c = Calendar.getInstance()
            return "" + c.timeInMillis
        }

        /**
         * Expects the decimal string produced by the millisecond helpers above. Non-numeric input
         * makes toLong throw NumberFormatException, and nothing here catches it.
         */
        fun milliSecondsToDate(milliSeconds: String): String {
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = milliSeconds.toLong()
            return formatter.format(calendar.time)
        }

        fun getCurrentDate(): String {
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            val dt = Calendar.getInstance()
            return formatter.format(dt.time)
        }

        /**
         * getFutureDate(0) gives the same result as getCurrentDate, and getFutureDate(-1) gives
         * yesterday, both in the default time zone.
         */
        fun getFutureDate(days: Int): String {
            val dt = Calendar.getInstance()
            dt.add(Calendar.DATE,days)
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            return formatter.format(dt.time)
        }

        /**
         * A null message falls back to the shared try-again text in StaticData, so callers can
         * pass a server message that may be missing.
         */
        fun showToast(context: Context,message:String?) {
            if (message != null) {
                Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, StaticData.TAG_TRY_AGAIN_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * The view supplies the window token. If the view is not attached, its token is null and
         * the call has no window to act on.
         */
        fun hideKeyBoard(context: Context,view:View) {
            try {
                val imm: InputMethodManager =
                    context.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }

        /**
         * Every entry shares the debug tag "Result ", with the caller's tag put at the start of
         * the message.
         */
        fun logData(tag:String,result:String)
        {
            Log.d("Result ",tag+" "+result)
        }

        fun listSlideAnimation(context: Context, view: View)
        {
            val animation  = AnimationUtils.loadAnimation(context,R.anim.up_from_bottom)
            view.startAnimation(animation)
        }

        /**
         * The picker opens on today's date. Calendar months and the listener's monthOfYear are
         * both zero-based, so the value passes through without adding one.
         */
        fun setDateTimeText(context: Context,textView:TextView)
        {
            // Locale.US keeps the digits ASCII whatever the device language.
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd",Locale.US)
            val newCalendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog(context, OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val newDate = Calendar.getInstance()
                newDate.set(year, monthOfYear, dayOfMonth)
                // The time of day in newDate is dropped by the date-only format.
                textView.text = dateFormatter.format(newDate.time)
            }, newCalendar.get(Calendar.YEAR), newCalendar[Calendar.MONTH], newCalendar[Calendar.DAY_OF_MONTH])


            datePickerDialog.show()
        }

        /**
         * Builds the same dial intent as doPhoneCall.
         */
        fun openDialer(context: Context, phoneNo: String) {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:" + phoneNo.trim())
            context.startActivity(callIntent)
        }

        /**
         * The "sms:" data is replaced by the "smsto:" URI before the intent starts, so only the
         * recipient URI reaches the messaging app.
         */
        fun openMessageBox(context: Context, mobile: String) {
            val smsIntent = Intent(Intent.ACTION_VIEW)
            smsIntent.data = Uri.parse("sms:")
            val body = "Your message here"
            smsIntent.putExtra("sms_body", body)
            smsIntent.data = Uri.parse("smsto:" + (mobile))
            context.startActivity(smsIntent)
        }

        /**
         * Matching ignores case because both strings are lowercased, but the spans go on the
         * original text. Only the first match is styled. For example, with text "Hello World" and
         * key "wor", startPos is 6 and endPos is 9, so "Wor" turns blue at 1.2 times the size.
         */
        fun highlightText(searchKey:String,textView:TextView){
            try {
                var recordName =textView.text.toString().toLowerCase()
                var keySearch = searchKey
                keySearch=keySearch.toLowerCase()
                // An empty text or empty key leaves the view unchanged.
                if (recordName != "" && keySearch != "") {
                    if (recordName.contains(keySearch)) {
                        val startPos = recordName.indexOf(keySearch)
                        val endPos = startPos + keySearch.length
                        val spanString =
                            Spannable.Factory.getInstance().newSpannable(textView.text)
                        spanString.setSpan(
                            ForegroundColorSpan(Color.BLUE),
                            startPos,
                            endPos,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spanString.setSpan(
                            RelativeSizeSpan(1.2f),
                            startPos,
                            endPos,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        textView.text = spanString

                    }
                }
            }
            catch (e: java.lang.Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }


        /**
         * Restarts the app at SplashActivity in a new, cleared task, with the same flags and slide
         * transition as the forced-login path.
         */
        fun goToSplash(context:Context){
            val intent = Intent(context, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

        /**
         * The type is chosen by a substring search on the lowercased URL, so ".pdf" anywhere, even
         * in a query string, counts. The file path and Picasso still get the URL in its original
         * case.
         */
        fun setImageDrawable(context:Context,iv_image:ImageView,url:String)
        {
            try {
                val urll = url.toLowerCase()
                if (urll.contains(".doc") || urll.contains(".docx")) {
                    // Document
                    iv_image.setImageDrawable(context.resources.getDrawable(R.drawable.docs))
                } else if (urll.contains(".pdf")) {
                    // PDF file
                    iv_image.setImageDrawable(context.resources.getDrawable(R.drawable.pdf))
                } else if (urll.contains(".gif")) {
                    iv_image.setImageDrawable(context.resources.getDrawable(R.drawable.gif))
                } else if (urll.contains(".jpg") || urll.contains(".jpeg") || urll.contains(".png")) {
                    // local file gets decoded, otherwise loaded from the url
                    var imgFile = File(url)
                    if (imgFile.exists()) {
                        val options = BitmapFactory.Options()
                        // A sample size of 8 decodes at one eighth of the width and height. A
                        // 4000x3000 photo becomes 500x375, which keeps memory low for thumbnails.
                        options.inSampleSize = 8
                        val bm = BitmapFactory.decodeFile(url, options)
                        iv_image.setImageBitmap(bm)
                    } else {
                        // Picasso loads asynchronously and fills the ImageView when the download
                        // finishes.
                        Picasso.with(context).load(url).into(iv_image)
                    }

                } else {
                    // Any other extension shows a generic picture icon.
                    iv_image.setImageDrawable(context.resources.getDrawable(R.drawable.picture))
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }





        fun openFileFromUrl(context:Context,url:String) {
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW)
                if (url.contains(".doc") || url.contains(".docx")) {
                    // Word document
                    intent.setDataAndType(uri, "application/msword")
                } else if (url.contains(".pdf")) {
                    // PDF file
                    intent.setDataAndType(uri, "application/pdf")
                } else if (url.contains(".gif")) {
                    intent.setDataAndType(uri, "image/gif")
                } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                    intent.setDataAndType(uri, "image/jpeg")
                } else if (url.contains(".txt")) {
                    // Text file
                    intent.setDataAndType(uri, "text/plain")
                } else {
                    //in this case, Android will show all applications installed on the device
                    //so you can choose which application to use
                    intent.setDataAndType(uri, "*/*")
                }
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // viewer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            catch (e:Exception)
            {
                // A failure here, such as no installed app handling the type, is logged instead of
                // crashing.
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }
        fun openFile(context:Context,url:File) {
            try {

                val uri = Uri.fromFile(url)

                val uriString = uri.toString()
                val intent = Intent(Intent.ACTION_VIEW)
                if (uriString.contains(".doc") || uriString.contains(".docx")) {
                    // Word document
                    intent.setDataAndType(uri, "application/msword")
                } else if (uriString.contains(".pdf")) {
                    // PDF file
                    intent.setDataAndType(uri, "application/pdf")
                } else if (uriString.contains(".gif")) {
                    intent.setDataAndType(uri, "image/gif")
                } else if (uriString.contains(".jpg") || uriString.contains(".jpeg") || uriString.contains(
                        ".png"
                    )
                ) {
                    intent.setDataAndType(uri, "image/jpeg")
                } else if (uriString.contains(".txt")) {
                    // Text file
                    intent.setDataAndType(uri, "text/plain")
                } else {
                    //in this case, Android will show all applications installed on the device
                    //so you can choose which application to use
                    intent.setDataAndType(uri, "*/*")
                }
                context.startActivity(intent)
            }
            catch (e:Exception)
            {
                e.printStackTrace()
                CrashlyticsHelper().logException(e)
            }
        }

        /**
         * Saves the bitmap to the shared image store under the title "Title" and returns the
         * content URI that MediaStore gives back as a string.
         */
        fun getImageUri(inContext:Context, inImage:Bitmap): Uri {
            val bytes = ByteArrayOutputStream()
            inImage.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                bytes
            )
            val path = MediaStore.Images.Media.insertImage(
                inContext.getContentResolver(),
                inImage,
                "Title",
                null
            )
            return Uri.parse(path)
        }

        /**
         * Reads the DATA column of the first row for the URI. The query result is asserted
         * non-null, so a null cursor throws NullPointerException.
         */
        fun getRealPathFromURI(context:Context,uri:Uri): String {
            val cursor: Cursor  = context.contentResolver.query(uri, null, null, null, null)!!
            // use closes the cursor however the block ends.
            cursor.use {
                cursor.moveToFirst()
                val idx: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                return cursor.getString(idx)
            }
        }

        /**
         * Returns ANDROID_ID, a hexadecimal string that stays the same for this device until a
         * factory reset. On Android 8.0 and later it is also scoped to the app's signing key and
         * the user.
         */
        @SuppressLint("HardwareIds")
        fun getDeviceId(context:Context):String
        {
            return Settings.Secure.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        }
    }
}
