/*
 * Shows a dialog where the user picks one of a download's subscription plans, sees how much of
 * that plan's limit is used, and starts the download through a view model shared with the
 * activity. The download comes in as a parcelable argument set by create. In onViewCreated it is
 * passed to the view model, its plans become radio buttons, and the first plan is selected.
 * requestDownload arms awaitingDownload so that onStatusChanged reacts to the result. A success
 * either saves the file through DownloadFileManagement or opens its URI in another app, and the
 * file manager's callbacks are passed on to the optional listener.
 */
package br.com.velrerix.presentation.download.fragments.download_limit

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import br.com.velrerix.core.base.dialog.BaseDialogFragment
import br.com.velrerix.databinding.FragmentDownloadLimitBinding
import br.com.velrerix.domain.model.download.Download
import br.com.velrerix.domain.model.download.DownloadType
import br.com.velrerix.domain.model.subscription.SubscriptionPlan
import br.com.velrerix.presentation.model.Resource
import br.com.velrerix.presentation.model.Status
import br.com.velrerix.presentation.utils.management.download_file.DownloadFileCallback
import br.com.velrerix.presentation.utils.management.download_file.DownloadFileManagement
import br.com.velrerix.projetorenovo.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DownloadLimitFragment : BaseDialogFragment, DownloadFileCallback {

    private lateinit var binding: FragmentDownloadLimitBinding

    private val viewModel: DownloadLimitViewModel by sharedViewModel()

    private var download: Download? = null
    private var downloadListener: DownloadFileCallback? = null

    private var fileManagement: DownloadFileManagement? = null
    /**
     * Status updates are ignored unless this is set. The view model is shared, so its LiveData can
     * replay an earlier result the moment it is observed.
     */
    private var awaitingDownload: Boolean = false
    /**
     * Until onViewCreated runs, setDownload only stores the download, and onViewCreated forwards
     * it to the view model later.
     */
    private var viewCreated: Boolean = false

    private val statusObserver = Observer<Resource<Download>> { status -> onStatusChanged(status) }

    /**
     * The listener is not saved in the arguments, so a fragment the system rebuilds through the
     * no-arg constructor has no listener.
     */
    private constructor(listener: DownloadFileCallback?) : this() {
        downloadListener = listener
    }

    constructor()

    companion object {
        fun create(download: Download, callback: DownloadFileCallback?): DownloadLimitFragment {
            return DownloadLimitFragment(callback).apply {
                this.arguments = bundleOf("DOWNLOAD" to download)
            }
        }

        private fun DownloadLimitFragment.onPlanChecked(
            radioGroup: RadioGroup,
            @IdRes idChecked: Int,
        ) {
            this.viewModel.onPlanSelected(idChecked)
        }

        private fun DownloadLimitFragment.populatePlans() {
            this.download?.subscriptionsList?.forEach {
                binding.plansRadioGroup.addView(RadioButton(requireContext()).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Each button's id is the plan id as an Int, and the same value is passed to
                    // onPlanSelected. A plan without an id throws here.
                    this.id = it.id!!.toInt()
                    text = it.title
                })

            }
            // The check-change listener is attached only later, so this initial check does not
            // reach onPlanChecked. onViewCreated selects the plan in the view model itself. With
            // no plans it falls back to 0.
            binding.plansRadioGroup.check(this.download?.subscriptionsList?.firstOrNull()?.id?.toInt() ?: 0)
        }

        private fun DownloadLimitFragment.onStatusChanged(status: Resource<Download>) {
            if (!awaitingDownload) {
                return
            }

            when (status.status) {
                Status.SUCCESS -> {

                    // The flag is cleared first, so a later replay of this same success is
                    // ignored.
                    awaitingDownload = false
                    status.data?.file?.let {
                        // FILE downloads are handed to the file manager. Any other type is treated
                        // as a link and opened with ACTION_VIEW, and requireNotNull throws if it
                        // has no uri.
                        if (download?.downloadType == DownloadType.FILE) {
                            fileManagement?.downloadFile(it)
                        } else {
                            val uri = requireNotNull(it.uri)

                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(if (uri.startsWith("http")) uri else "https://$uri")
                                )
                            )
                            dismiss()
                        }
                    }

                    // The button becomes clickable again, but its label stays on the downloading
                    // text until resetState runs, for example from downloadStarted.
                    this.binding.downloadButton.isClickable = true
                }
                Status.LOADING -> {
                    this.binding.downloadButton.text = getString(R.string.download_detail_button_text_downloading)
                    this.binding.downloadButton.isClickable = false
                }
                Status.ERROR -> {
                    awaitingDownload = false
                    // Clearing the flag first means the same error is not shown twice if it is
                    // replayed.
                    Toast.makeText(context, status.error?.message, Toast.LENGTH_SHORT).show()
                    resetState()
                }
            }
        }

        // Shows the share of the plan's limit already used, in percent.
        private fun DownloadLimitFragment.updateProgress(plan: SubscriptionPlan) {
            if (plan.limit != null && plan.limit != 0L) {
                // Integer math. With 3 downloads and a limit of 10, 300 / 10 gives 30. With 1 of
                // 3, it gives 33. It throws if downloads is null while a limit is set.
                binding.progress.progress = ((plan.downloads!! * 100) / plan.limit!!).toInt()
            } else {
                binding.progress.progress = 0
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_download_limit,
            container,
            false
        )

        binding.handler = this
        binding.viewModel = viewModel
        // Needed so LiveData-backed bindings in the layout update with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner

        arguments?.let {
            download = it.getParcelable("DOWNLOAD")
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewCreated = true

        this.download?.let { downloadToSet ->
            viewModel.onUpdateDownload(downloadToSet)
            downloadToSet.subscriptionsList?.let {
                if (it.isNotEmpty()) {
                    // This keeps the view model's current plan in step with the radio button
                    // checked by populatePlans.
                    viewModel.onPlanSelected(downloadToSet.subscriptionsList?.firstOrNull()?.id?.toInt() ?: 0)
                }
            }
        }



        // The file manager must exist before a SUCCESS can arrive. populatePlans runs before
        // bindPlanSelection, so its initial check does not fire the listener.
        initFileManagement()
        populatePlans()
        observeViewModel()
        bindPlanSelection()
    }

    private fun initFileManagement() {
        // The file manager reports back to this fragment through downloadStarted and
        // downloadCompleted.
        fileManagement = DownloadFileManagement(requireActivity(), this, "/Downloads/")
    }

    private fun bindPlanSelection() {
        binding.plansRadioGroup.setOnCheckedChangeListener { radioGroup, idChecked ->
            onPlanChecked(radioGroup, idChecked)
        }
    }

    private fun observeViewModel() {
        viewModel.status.observe(viewLifecycleOwner, statusObserver)
        viewModel.currentPlan.observe(viewLifecycleOwner) {
            updateProgress(it)
        }
    }

    fun requestDownload() {
        awaitingDownload = true
        viewModel.requestDownload()
    }

    private fun resetState() {
        this.binding.downloadButton.isClickable = true
        this.binding.downloadButton.text = getString(R.string.download_file_label)
    }

    /**
     * Before the view exists, this only stores the download. populatePlans later reads it.
     */
    fun setDownload(download: Download) {
        this.download = download
        if (viewCreated) {
            viewModel.onUpdateDownload(download)
        }
    }


    override fun downloadStarted() {
        resetState()
        downloadListener?.downloadStarted()
    }

    override fun downloadCompleted() {
        // Guarded because the dialog may no longer be attached when the file finishes. The
        // listener is still told, and the dialog is then dismissed.
        if (isAdded) resetState()
        downloadListener?.downloadCompleted()
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }
}
