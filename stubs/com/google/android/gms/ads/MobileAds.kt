// Stand-in for the ad SDK's MobileAds, which no registry here serves: there is no ad service to
// start; no network.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context?) = Unit

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) = Unit
}
