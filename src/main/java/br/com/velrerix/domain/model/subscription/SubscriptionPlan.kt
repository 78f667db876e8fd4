/*
 * Holds one parcelable plan's id, title, limit and downloads, each nullable.
 */
package br.com.velrerix.domain.model.subscription

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubscriptionPlan(val id: Long?, val title: String?, val limit: Long?, val downloads: Long?) : Parcelable
