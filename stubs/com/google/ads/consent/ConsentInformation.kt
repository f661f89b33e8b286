// Stand-in for the consent SDK's ConsentInformation, which no registry here serves: the app's one
// consent status, kept in the app's preferences, UNKNOWN until set. Location can't be known here,
// so every request counts as in the EEA or unknown. No network.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

class ConsentInformation private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE)

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(prefs.getString("status", null) ?: ConsentStatus.UNKNOWN.name)
        set(status) {
            prefs.edit().putString("status", status.name).apply()
        }

    val isRequestLocationInEeaOrUnknown = true

    /** Answers the current status later, on the main thread, as the SDK does. */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post { listener.onConsentInfoUpdated(consentStatus) }
    }

    fun reset() {
        prefs.edit().remove("status").apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context?) = ConsentInformation(context!!.applicationContext)
    }
}
