/*
 * Shows the download-limit dialog with no callback, built from the Download in the DOWNLOAD extra;
 * with no extra it shows nothing.
 */
package br.com.velrerix.presentation

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import br.com.velrerix.domain.model.download.Download
import br.com.velrerix.presentation.download.fragments.download_limit.DownloadLimitFragment

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, since after a restore the fragment manager brings the dialog
        // back itself.
        if (savedInstanceState == null) {
            intent.getParcelableExtra<Download>("DOWNLOAD")?.let {
                DownloadLimitFragment.create(it, null).show(supportFragmentManager, null)
            }
        }
    }
}
