/*
 * Holds the download-limit layout's views, looked up by id from the root, plus the handler and
 * ViewModel that the fragment assigns after inflation.
 */
package br.com.velrerix.databinding

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.databinding.ViewDataBinding
import br.com.velrerix.presentation.download.fragments.download_limit.DownloadLimitFragment
import br.com.velrerix.presentation.download.fragments.download_limit.DownloadLimitViewModel
import br.com.velrerix.projetorenovo.R

// As data binding would generate it from layout/fragment_download_limit.xml.
class FragmentDownloadLimitBinding(root: View) : ViewDataBinding(root) {
    val plansRadioGroup: RadioGroup = root.findViewById(R.id.plansRadioGroup)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val downloadButton: Button = root.findViewById(R.id.downloadButton)
    var handler: DownloadLimitFragment? = null
    var viewModel: DownloadLimitViewModel? = null

    init {
        // The listener reads handler only at click time, so a click before it is set, or after it
        // is cleared, does nothing.
        downloadButton.setOnClickListener { handler?.requestDownload() }
    }
}
