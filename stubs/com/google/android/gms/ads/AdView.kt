// Stand-in for the ad SDK's AdView, which no registry here serves: a plain view of its AdSize in
// one solid colour, so the banner's place shows. It keeps the last AdRequest and loads nothing.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.View

class AdView(context: Context?) : View(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var request: AdRequest? = null
        private set

    init {
        setBackgroundColor(Color.rgb(255, 193, 7))
    }

    fun loadAd(adRequest: AdRequest) {
        request = adRequest
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(((adSize?.width ?: 0) * density).toInt(), ((adSize?.height ?: 0) * density).toInt())
    }
}
