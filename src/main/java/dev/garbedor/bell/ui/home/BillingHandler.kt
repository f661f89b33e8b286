/*
 * Wraps the Play Billing client for a single in-app product that removes ads. initBilling must run
 * first to build the client. establishConnection then connects and reports readiness through the
 * listener, after which checkBuyStatus queries owned purchases and launchBilling starts the
 * purchase flow. Bought purchases from both the query and the update callback are acknowledged,
 * and bought or pending ones are reported to the listener. Every client call is silently skipped
 * while billingClient is null.
 */
package dev.garbedor.bell.ui.home

import android.app.Activity
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import dev.garbedor.bell.R

private const val REMOVE_ADS_PRODUCT_ID = "bellz_remove_ads"

class BillingHandler(
    private val activity: Activity,
    private val billingListener: BillingListener
) {

    /**
     * Null until initBilling runs or a client is supplied through setBillingClient.
     */
    private var billingClient: BillingClient? = null

    private lateinit var purchaseUpdateListener: PurchasesUpdatedListener

    fun getBillingClient(): BillingClient? {
        return billingClient
    }

    fun setBillingClient(billingClient: BillingClient?) {
        this.billingClient = billingClient
    }

    fun initBilling() {
        // The client calls this after a purchase flow ends. A non-OK result or a null list reports
        // nothing, so a cancelled flow leaves the listener untouched.
        purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                purchases.forEach { purchase ->
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            acknowledgePurchase(purchase)
                            // Each purchased or pending item fires its own callback, so the
                            // listener may be told more than once for a single update.
                            billingListener.hasBoughtAdFree(true, pending = false)
                        }
                        Purchase.PurchaseState.PENDING -> {
                            billingListener.hasBoughtAdFree(true, pending = true)
                        }
                        else -> Unit
                    }
                }
            }
        }

        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
    }

    fun establishConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingListener.onConnectionEstablished()
                }
            }

            override fun onBillingServiceDisconnected() = Unit
        })
    }

    fun checkBuyStatus() {
        // Reads the client's owned purchases synchronously. With no client the result is null, and
        // the listener is still told false, false.
        val purchaseResult: Purchase.PurchasesResult? = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        var hasBought = false
        var purchasePending = false

        purchaseResult?.apply {
            if (this.responseCode == BillingClient.BillingResponseCode.OK) {
                this.purchasesList?.forEach { purchase: Purchase ->
                    when (purchase.purchaseState) {
                        // The user has bought the app
                        Purchase.PurchaseState.PURCHASED -> {
                            acknowledgePurchase(purchase)
                            hasBought = true
                        }
                        // The purchase is still pending
                        Purchase.PurchaseState.PENDING -> {
                            // A pending purchase already counts as bought; the pending flag is
                            // what tells the two cases apart.
                            hasBought = true
                            purchasePending = true
                        }
                        else -> Unit
                    }
                }
            }
        }
        // The flags only ever turn true, so a later purchase never clears an earlier one. One
        // purchased item plus one pending item reports true, true.
        billingListener.hasBoughtAdFree(hasBought, purchasePending)
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Purchases that are already acknowledged are skipped, so repeated status checks do not
        // resend the request for them.
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder()
            params.setPurchaseToken(purchase.purchaseToken)
            val acknowledgePurchaseParams = params.build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                // The acknowledgement result is ignored
            }
        }
    }

    fun launchBilling() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(REMOVE_ADS_PRODUCT_ID)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // The response code is ignored. Only a missing details entry for the product counts as a
        // failure, and that shows the error toast.
        billingClient?.querySkuDetailsAsync(params.build()) { _, skuDetailsList ->
            val skuDetails: SkuDetails? = skuDetailsList?.find { it.sku == REMOVE_ADS_PRODUCT_ID }
            if (skuDetails == null) {
                showBillingErrorToast()
                return@querySkuDetailsAsync
            }
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

            // The launch result is not checked; the outcome arrives later through
            // purchaseUpdateListener.
            billingClient?.launchBillingFlow(activity, billingFlowParams)
        }
    }

    private fun showBillingErrorToast() {
        Toast.makeText(activity, activity.getString(R.string.billing_buy_option_error), Toast.LENGTH_LONG).show()
    }
}
