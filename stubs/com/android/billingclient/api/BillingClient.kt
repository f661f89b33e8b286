// Stand-in for the store's billing library, whose service is not here: it connects with OK, owns
// no purchase, answers a product query with the products asked for, and every billing flow ends
// with no purchase (the purchases listener hears USER_CANCELED). It answers unpaid; only test code
// adds to ownedPurchases.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    private val main = Handler(Looper.getMainLooper())

    object BillingResponseCode {
        const val USER_CANCELED = 1
        const val OK = 0
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() = Unit

    fun queryPurchases(skuType: String) =
        Purchase.PurchasesResult(BillingResponseCode.OK, ownedPurchases.toList())

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        ownedPurchases.replaceAll { if (it.purchaseToken == params.purchaseToken) it.copy(isAcknowledged = true) else it }
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        main.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skusList.map { SkuDetails(it) }) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launchedFlows.add(params)
        main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        /** What the store account owns: nothing, unless a test adds a purchase. */
        val ownedPurchases = ArrayList<Purchase>()

        /** Every billing flow launched, for a reader to see what was offered. */
        val launchedFlows = ArrayList<BillingFlowParams>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
