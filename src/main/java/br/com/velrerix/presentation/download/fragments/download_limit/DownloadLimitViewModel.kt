/*
 * Holds the download-limit screen's state. The fragment hands in the Download first, then plan
 * selections, then download requests. Results come back through the status and currentPlan
 * LiveData.
 */
package br.com.velrerix.presentation.download.fragments.download_limit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.velrerix.domain.DownloadRepository
import br.com.velrerix.domain.model.download.Download
import br.com.velrerix.domain.model.subscription.SubscriptionPlan
import br.com.velrerix.presentation.model.Resource
import br.com.velrerix.presentation.model.Status
import kotlin.concurrent.thread

class DownloadLimitViewModel(private val repository: DownloadRepository) : ViewModel() {

    val status = MutableLiveData<Resource<Download>>()
    val currentPlan = MutableLiveData<SubscriptionPlan>()

    private var download: Download? = null
    private var planId = 0L

    fun onUpdateDownload(download: Download) {
        this.download = download
    }

    fun onPlanSelected(id: Int) {
        // planId changes even when no offered plan matches, and in that case currentPlan keeps its
        // old value.
        planId = id.toLong()
        download?.subscriptionsList?.firstOrNull { it.id == planId }?.let { currentPlan.value = it }
    }

    fun requestDownload() {
        status.value = Resource(Status.LOADING, null, null)
        thread {
            // Runs on a new thread and posts back; if no Download was set, the !! throws inside
            // runCatching and arrives as ERROR.
            status.postValue(runCatching { repository.requestDownload(download!!, planId) }
                .fold({ Resource(Status.SUCCESS, it, null) }, { Resource(Status.ERROR, null, it) }))
        }
    }
}
