/*
 * Declares the request for a download under a plan id, returning a Download.
 */
package br.com.velrerix.domain

import br.com.velrerix.domain.model.download.Download

interface DownloadRepository {
    fun requestDownload(download: Download, planId: Long): Download
}
