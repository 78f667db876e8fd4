/*
 * Defines the parcelable download request: its type, file location and offered plans. Every field
 * is nullable, and the request can travel in an Intent extra.
 */
package br.com.velrerix.domain.model.download

import android.os.Parcelable
import br.com.velrerix.domain.model.subscription.SubscriptionPlan
import kotlinx.parcelize.Parcelize

@Parcelize
data class Download(val downloadType: DownloadType?, val file: DownloadFile?, val subscriptionsList: List<SubscriptionPlan>?) : Parcelable

@Parcelize
data class DownloadFile(val uri: String?) : Parcelable

enum class DownloadType { FILE, LINK }
