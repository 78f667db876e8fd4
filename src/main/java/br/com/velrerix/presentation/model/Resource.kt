/*
 * Pairs a Status with the data or the error of one request.
 */
package br.com.velrerix.presentation.model

enum class Status { SUCCESS, LOADING, ERROR }

class Resource<T>(val status: Status, val data: T?, val error: Throwable?)
