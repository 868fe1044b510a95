package uts.sdk.modules.songshuShare

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import io.dcloud.uts.UTSAndroid
import java.io.File
import java.util.Locale

object HybridShare {
    private const val TAG = "HybridShare"
    private const val AUTHORITY_SUFFIX = ".songshu_share_file_provider"

    /**
     * Checks existence only, so an empty file passes here but is rejected by shareFile.
     */
    fun exists(filePath: String): Boolean = resolveFile(filePath).exists()

    fun shareFile(
        filePath: String,
        mime: String,
        title: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val activity = UTSAndroid.getUniActivity()
        if (activity == null) {
            onError("activity is null")
            return
        }

        val file = resolveFile(filePath)
        // A zero-length file is reported with the same "file does not exist" message as a missing
        // one.
        if (!file.exists() || file.length() <= 0L) {
            onError("file does not exist")
            return
        }

        val finalMime = if (mime.length > 0) mime else guessMimeType(file)
        // The FileProvider authority is the app's package name plus a fixed suffix
        val authority = activity.packageName + AUTHORITY_SUFFIX
        // getUriForFile throws, for example, when the file lies outside the paths configured for
        // this authority; that case ends in onError.
        val contentUri = try {
            FileProvider.getUriForFile(activity, authority, file)
        } catch (error: Exception) {
            Log.d(TAG, "getUriForFile failed -> ${error.message}")
            onError(error.message ?: "getUriForFile failed")
            return
        }

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = finalMime
            putExtra(Intent.EXTRA_STREAM, contentUri)
            // Without this grant the receiving app could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooserIntent = Intent.createChooser(sendIntent, if (title.length > 0) title else "分享文件").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            activity.startActivity(chooserIntent)
            // Success means only that the chooser was launched, not that the user completed a
            // share.
            onSuccess()
        } catch (error: ActivityNotFoundException) {
            Log.d(TAG, "ActivityNotFoundException -> ${error.message}")
            onError(error.message ?: "no activity can handle share action")
        } catch (error: Exception) {
            Log.d(TAG, "startActivity failed -> ${error.message}")
            onError(error.message ?: "share action failed")
        }
    }

    // Accepts both plain paths and file:// URIs
    private fun resolveFile(filePath: String): File {
        val realPath = if (filePath.startsWith("file://")) {
            Uri.parse(filePath).path ?: filePath.removePrefix("file://")
        } else {
            filePath
        }
        return File(realPath)
    }

    private fun guessMimeType(file: File): String {
        val extension = file.extension.lowercase(Locale.ROOT)
        if (extension.isEmpty()) return "*/*"
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }
}
