// Stand-in for the consent SDK's ConsentStatus, which no registry here serves.
package com.google.ads.consent

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
