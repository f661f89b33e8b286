/*
 * Callbacks for billing connection readiness and ad-free purchase status.
 */
package dev.garbedor.bell.ui.home

interface BillingListener {

    fun onConnectionEstablished()

    fun hasBoughtAdFree(bought: Boolean, pending: Boolean)
}
