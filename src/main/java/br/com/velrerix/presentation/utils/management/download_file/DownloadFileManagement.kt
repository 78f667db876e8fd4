/*
 * Fires the start callback on the calling thread, then copies the URI's bytes into the Activity's
 * external files directory on a background thread, then posts completion to the UI thread.
 */
package br.com.velrerix.presentation.utils.management.download_file

import android.app.Activity
import android.net.Uri
import br.com.velrerix.domain.model.download.DownloadFile
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

interface DownloadFileCallback {
    fun downloadStarted()
    fun downloadCompleted()
}

class DownloadFileManagement(private val activity: Activity, private val callback: DownloadFileCallback, private val path: String) {
    fun downloadFile(file: DownloadFile) {
        callback.downloadStarted()
        thread {
            // path is joined with no separators added, so it must carry its own slashes around the
            // last path segment.
            val target = File("${activity.getExternalFilesDir(null)}$path${Uri.parse(file.uri).lastPathSegment}")
            target.parentFile?.mkdirs()
            // If reading or writing throws, the thread ends before downloadCompleted is posted.
            target.writeBytes(URL(file.uri).readBytes())
            activity.runOnUiThread { callback.downloadCompleted() }
        }
    }
}
