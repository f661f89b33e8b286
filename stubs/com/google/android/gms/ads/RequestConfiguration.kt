// Stand-in for the ad SDK's RequestConfiguration, which no registry here serves: with no ad
// service there are no test devices to tell it of.
package com.google.android.gms.ads

class RequestConfiguration private constructor() {

    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this

        fun build() = RequestConfiguration()
    }
}
