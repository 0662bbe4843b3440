package syrotix.partner.Utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FilePath {

    /**
     * The file-system path of the file a chooser returned: a file: uri's own path, or for a
     * content: uri the provider's DATA column (the media store and other file-backed providers
     * have it). Null when there is no such path, and the caller then refuses the file.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
            }
            else -> null
        }
    }
}
