/*
 * Drives MainActivity and the settings screen under Robolectric to check how ad consent, the
 * banner and the remove-ads purchase work together. Each test first seeds state, either purchases
 * in BillingClient's shared lists or a ConsentInformation status, and then starts the app. It
 * idles the main looper so the posted billing and consent work runs. Last, it inspects the
 * banner's AdView request, the consent dialog or which preferences are visible. Dialog helpers
 * click a view and idle again, so the click's effects land before any assertion.
 */
package dev.garbedor.bell

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * The purchase and launched-flow lists live on BillingClient, not on a test instance. Without
     * this clearing, a purchase owned in one test would hide the banner in the next.
     */
    @After
    fun clearStore() {
        BillingClient.ownedPurchases.clear()
        BillingClient.launchedFlows.clear()
    }

    /**
     * Adds an owned purchase in the given Purchase.PurchaseState. The app reads this list while it
     * starts, so call this before startMain.
     */
    private fun own(state: Int) = BillingClient.ownedPurchases.add(Purchase("token", state))

    private fun MainActivity.banner() = findViewById<FrameLayout>(R.id.ad_view_container)

    /**
     * Gathers the banner container's children and requires exactly one AdView, since single throws
     * on zero or several. It returns the AdMob network extras of the request recorded on that
     * AdView.
     */
    private fun MainActivity.loadedAd() = (0 until banner().childCount).map { banner().getChildAt(it) }
        .filterIsInstance<AdView>().single().request!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!

    private fun consentDialog() = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Idling after the click lets the work the click posted run before the caller asserts.
     */
    private fun click(id: Int) {
        consentDialog().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun consent() = ConsentInformation.getInstance(app).consentStatus

    /**
     * Product ids of each purchase flow launched so far, in launch order.
     */
    private fun offeredProducts() = BillingClient.launchedFlows.map { it.skuDetails.sku }

    @Test
    fun unpaidHomeShowsTheBannerAndYesLoadsPersonalisedAds() {
        val activity = startMain()
        assertEquals(View.VISIBLE, activity.banner().visibility)
        assertTrue(consentDialog().isShowing)
        click(R.id.btn_eu_consent_yes)
        assertEquals(ConsentStatus.PERSONALIZED, consent())
        // Personalised ads carry no npa extra, so the bundle yields null. Non-personalised ones
        // carry "1", as the next test checks.
        assertNull(activity.loadedAd().getString("npa"))
        assertFalse(consentDialog().isShowing)
    }

    @Test
    fun noLoadsNonPersonalisedAds() {
        val activity = startMain()
        click(R.id.btn_eu_consent_no)
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent())
        assertEquals("1", activity.loadedAd().getString("npa"))
    }

    @Test
    fun learnMoreShowsTheDetailsAndBackReturns() {
        startMain()
        click(R.id.tv_eu_learn_more)
        // Once the details page replaces the dialog's content, the yes button is no longer in its
        // view tree.
        assertNull(consentDialog().findViewById(R.id.btn_eu_consent_yes))
        click(R.id.btn_consent_details_back)
        assertTrue(consentDialog().findViewById<View>(R.id.btn_eu_consent_yes).isShown)
    }

    @Test
    fun removeAdsOffersTheProductAndTheCancelledFlowKeepsTheAds() {
        val activity = startMain()
        click(R.id.btn_eu_consent_remove_ads)
        assertEquals(listOf("bellz_remove_ads"), offeredProducts())
        // The flow is launched but never completes, so no purchase is owned and the banner stays
        // visible.
        assertEquals(View.VISIBLE, activity.banner().visibility)
    }

    @Test
    fun aKnownConsentLoadsTheBannerWithoutAsking() {
        // The status is stored before the start, so the app finds it known and loads the banner
        // without asking.
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.NON_PERSONALIZED
        val activity = startMain()
        assertNull(consentDialog())
        assertEquals("1", activity.loadedAd().getString("npa"))
    }

    @Test
    fun boughtHomeShowsNoBannerAndNoDialogAndAcknowledgesThePurchase() {
        own(Purchase.PurchaseState.PURCHASED)
        val activity = startMain()
        assertEquals(View.GONE, activity.banner().visibility)
        // With the purchase owned, no AdView is added at all, and the start acknowledges the
        // purchase.
        assertEquals(0, activity.banner().childCount)
        assertNull(consentDialog())
        assertTrue(BillingClient.ownedPurchases.single().isAcknowledged)
    }

    /**
     * Looks up a preference by the string resource that holds its key. The !! fails the test at
     * once if the screen lacks that preference.
     */
    private fun PreferenceFragmentCompat.pref(key: Int) = findPreference<Preference>(getString(key))!!

    /**
     * The reset confirmation is an AppCompat AlertDialog, so it is cast in order to reach its
     * buttons by DialogInterface constant.
     */
    private fun pressOnTheLatestDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun unpaidSettingsOfferResetAndBuy() {
        val settings = startSettings()
        assertTrue(settings.pref(R.string.prefs_ads_category_key).isVisible)
        assertTrue(settings.pref(R.string.prefs_ads_reset_key).isVisible)
        assertFalse(settings.pref(R.string.prefs_ads_thanks_key).isVisible)
        settings.pref(R.string.prefs_ads_buy_key).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("bellz_remove_ads"), offeredProducts())
    }

    @Test
    fun boughtSettingsShowOnlyTheThanksWithThePurchaseState() {
        // A completed and a pending purchase both hide reset and buy, and only the thanks summary
        // differs between them. The list is cleared each round, so exactly one purchase is owned.
        for ((state, summary) in listOf(Purchase.PurchaseState.PURCHASED to R.string.prefs_ads_thanks_description,
                Purchase.PurchaseState.PENDING to R.string.prefs_ads_thanks_pending)) {
            BillingClient.ownedPurchases.clear()
            own(state)
            val settings = startSettings()
            assertFalse(settings.pref(R.string.prefs_ads_reset_key).isVisible)
            assertFalse(settings.pref(R.string.prefs_ads_buy_key).isVisible)
            assertTrue(settings.pref(R.string.prefs_ads_thanks_key).isVisible)
            assertEquals(app.getString(summary), settings.pref(R.string.prefs_ads_thanks_key).summary)
        }
    }

    @Test
    fun resettingTheConsentAsksFirstAndThenAsksAnewOnHome() {
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        val settings = startSettings()
        fun answer(button: Int) {
            settings.pref(R.string.prefs_ads_reset_key).performClick()
            ShadowLooper.idleMainLooper()
            pressOnTheLatestDialog(button)
        }
        // The negative answer keeps the stored status. Only the positive one resets it to UNKNOWN
        // and shows the success text.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(ConsentStatus.PERSONALIZED, consent())
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ConsentStatus.UNKNOWN, consent())
        assertTrue(settings.requireActivity().window.decorView.showsText(app.getString(R.string.prefs_ads_reset_success)))
        // Back on home the status is unknown again, so the consent dialog appears anew.
        settings.requireActivity().show(R.id.navigation_home)
        assertTrue(consentDialog().isShowing)
    }

    @Test
    fun theResetDialogComesBackAfterARotationAndStillResets() {
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.PERSONALIZED
        val main = launchMain()
        (main.get().show(R.id.navigation_settings) as PreferenceFragmentCompat).pref(R.string.prefs_ads_reset_key).performClick()
        ShadowLooper.idleMainLooper()
        // Recreating the activity while the confirmation is open checks that the dialog is
        // restored and that its positive button still resets the consent.
        main.recreate()
        ShadowLooper.idleMainLooper()
        pressOnTheLatestDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ConsentStatus.UNKNOWN, consent())
    }
}
