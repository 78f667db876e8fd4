// Stand-in for the server that grants downloads: it counts grants per plan, from its downloads to its limit.
package br.com.velrerix.data

import br.com.velrerix.domain.DownloadRepository
import br.com.velrerix.domain.model.download.Download

class RemoteDownloadRepository : DownloadRepository {
    private val counts = HashMap<Long, Long>()

    @Synchronized
    override fun requestDownload(download: Download, planId: Long): Download {
        val plan = download.subscriptionsList?.firstOrNull { it.id == planId }
            ?: error("Plan $planId is not offered")
        val count = counts[planId] ?: plan.downloads ?: 0
        check(plan.limit == null || count < plan.limit) { "Limit of ${plan.title} reached" }
        counts[planId] = count + 1
        return download
    }
}
