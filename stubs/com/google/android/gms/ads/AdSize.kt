// Stand-in for the ad SDK's AdSize, which no registry here serves: a width and height in dp.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {

    companion object {
        /** The anchored banner here is the full given width and the standard banner height. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context?, width: Int) = AdSize(width, 50)
    }
}
