// Stand-ins for the billing library's value classes; the store's billing service is not here.
package com.android.billingclient.api

class BillingResult(val responseCode: Int)

data class Purchase(val purchaseToken: String, val purchaseState: Int, val isAcknowledged: Boolean = false) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>?)
}

class SkuDetails(val sku: String)

class SkuDetailsParams private constructor(val skusList: List<String>) {
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var skus: List<String> = emptyList()

        fun setSkusList(skus: List<String>) = apply { this.skus = skus }

        /**
         * This stub ignores the type, so every product query is answered alike, whereas the
         * billing library's builder keeps the given type for its query.
         */
        fun setType(type: String) = this

        fun build() = SkuDetailsParams(skus)
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails!!)
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String?) {
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    class Builder {
        private var purchaseToken: String? = null

        fun setPurchaseToken(token: String) = apply { purchaseToken = token }

        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }
}
