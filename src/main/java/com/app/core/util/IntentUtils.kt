/*
 * Builds Intents for emailing, sharing the app's store link, opening the store page, and sharing
 * or viewing a local file. Local files are not put in the Intent as file paths: they go through
 * contentUri, which turns each one into a FileProvider content Uri. contentUri gets its Context
 * from BaseApplication.getInstance(), so the application must be created before the file methods
 * are called.
 */
package com.app.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.a.a.b.BaseApplication
import java.io.File
import java.net.URLConnection

object IntentUtils {

    /**
     * The subject is the app's label as the package manager loads it from the manifest.
     */
    fun createIntentForEmail(context: Context, address: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
            .putExtra(Intent.EXTRA_SUBJECT, context.applicationInfo.loadLabel(context.packageManager).toString())

    fun createIntent(packageName: String, appName: String): Intent =
        Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, appName)
            .putExtra(Intent.EXTRA_TEXT, "$appName ${storePage(packageName)}")

    fun createIntentForRateReview(packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

    fun createIntentForRateReviewWeb(packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(storePage(packageName)))

    fun createShareIntent(file: File): Intent =
        Intent(Intent.ACTION_SEND)
            .setType(URLConnection.guessContentTypeFromName(file.name) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, contentUri(file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    /**
     * The MIME type is the caller's, not guessed from the path.
     */
    fun createViewIntent(path: String, mimeType: String): Intent =
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(contentUri(File(path)), mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    private fun storePage(packageName: String) = "https://play.google.com/store/apps/details?id=$packageName"

    /**
     * A file:// Uri given to another app throws FileUriExposedException from Android 7 on, so
     * files go out through the app's FileProvider.
     */
    private fun contentUri(file: File): Uri {
        val context = BaseApplication.getInstance()
        // The authority is the package name plus ".fileprovider", and getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}
