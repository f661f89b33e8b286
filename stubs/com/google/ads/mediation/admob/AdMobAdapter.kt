// Stand-in for the ad network's mediation adapter class, which no registry here serves: it only
// names the adapter whose extras bundle an AdRequest carries.
package com.google.ads.mediation.admob

class AdMobAdapter
