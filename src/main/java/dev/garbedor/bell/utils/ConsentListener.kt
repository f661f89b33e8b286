/*
 * Callbacks through which ConsentHandler reports consent results and remove-ads requests.
 */
package dev.garbedor.bell.utils

import com.google.ads.consent.ConsentStatus

interface ConsentListener {
    fun initAdMob(showPersonalizedAds: Boolean)
    fun showAds(consentStatus: ConsentStatus, inEeaOrUnknown: Boolean)
    fun showPremiumOptions()
}
