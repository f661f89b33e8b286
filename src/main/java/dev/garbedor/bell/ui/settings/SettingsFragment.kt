/*
 * Shows the app's preference screen and reacts to it. Changing the theme preference switches the
 * night mode straight away. Tapping the ads preferences opens either a reset-consent confirmation
 * dialog or the billing flow. onCreatePreferences builds a BillingHandler and starts its
 * connection. The BillingListener callbacks then drive the rest: onConnectionEstablished asks for
 * the purchase status, and hasBoughtAdFree changes which ads preferences are visible. onDestroy
 * ends the billing connection.
 */
package dev.garbedor.bell.ui.settings

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.google.ads.consent.ConsentInformation
import com.google.android.material.snackbar.Snackbar
import dev.garbedor.bell.R
import dev.garbedor.bell.ui.home.BillingHandler
import dev.garbedor.bell.ui.home.BillingListener

/**
 * Tag under which the reset dialog is added to the fragment manager.
 */
private const val TAG_DIALOG_FRAGMENT = "dialog"

class SettingsFragment : PreferenceFragmentCompat(), DialogListener, BillingListener {
  /**
   * Stays null until onCreatePreferences runs, so the null-safe calls below do nothing before
   * then.
   */
  private var billing: BillingHandler? = null

  private val themeProvider by lazy { ThemeProvider(requireContext()) }
  /**
   * Lazy, so the lookup runs only after setPreferencesFromResource has loaded the screen; it is
   * null if the key is not in the XML.
   */
  private val themePreference by lazy { findPreference<ListPreference>(getString(R.string.theme_entry_key)) }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.preferences, rootKey)
    // Throws if the fragment is not attached to an activity at this point.
    activity!!.also {
      billing = BillingHandler(
          activity = it,
          billingListener = this
      ).apply {
        initBilling()
        establishConnection()
      }
    }
    addChangeListener()
  }

  private fun addChangeListener() {
    themePreference?.onPreferenceChangeListener =
        Preference.OnPreferenceChangeListener { _, value ->
          (value as? String)?.run {
            val selectedTheme = themeProvider.getTheme(this)
            AppCompatDelegate.setDefaultNightMode(selectedTheme)
          }
          // Returning true lets the preference save the new value.
          true
        }
  }

  override fun onPreferenceTreeClick(preference: Preference): Boolean {
    // Keys are compared with the resource strings on each click. Any other key returns false, so
    // the default handling applies.
    when (preference.key) {
      getString(R.string.prefs_ads_reset_key) -> {
        showResetDialog()
        return true
      }
      getString(R.string.prefs_ads_buy_key) -> {
        showPremiumOptions()
        return true
      }
    }
    return false
  }

  private fun showPremiumOptions() {
    billing?.launchBilling()
  }

  private fun showResetDialog() {
    val fragmentManager = fragmentManager!!
    val transaction = fragmentManager.beginTransaction()
    // The target fragment is what ResetAdsDialog casts to DialogListener, so this fragment
    // receives resetAds when the dialog is confirmed.
    ResetAdsDialog().apply { setTargetFragment(this@SettingsFragment, 0) }.show(transaction, TAG_DIALOG_FRAGMENT)
  }

  override fun resetAds() {
    // Clears the consent SDK's stored consent state for this context.
    ConsentInformation.getInstance(context).reset()
    Snackbar
        .make(listView, R.string.prefs_ads_reset_success, Snackbar.LENGTH_LONG)
        .show()
  }

  override fun hasBoughtAdFree(bought: Boolean, pending: Boolean) {
    showThankYouInfo(bought, pending)
  }

  private fun showThankYouInfo(bought: Boolean, pending: Boolean) {
    // The category is made visible on every status report. If the item is bought, buy and reset
    // are hidden and thanks is shown. If bought is false and pending is true, the summary is set
    // on a hidden preference.
    setPreferenceCategoryVisibility(R.string.prefs_ads_category_key, true)
    setPreferenceVisibility(R.string.prefs_ads_reset_key, !bought)
    setPreferenceVisibility(R.string.prefs_ads_buy_key, !bought)
    setPreferenceVisibility(R.string.prefs_ads_thanks_key, bought)
    val thanksPref = findPreference<Preference>(getString(R.string.prefs_ads_thanks_key))
    if (pending) {
      thanksPref?.summary = getString(R.string.prefs_ads_thanks_pending)
    } else {
      thanksPref?.summary = getString(R.string.prefs_ads_thanks_description)
    }
  }

  private fun setPreferenceCategoryVisibility(
    @StringRes preferenceCategoryKey: Int,
    visible: Boolean
  ) {
    val pref = findPreference<PreferenceCategory>(getString(preferenceCategoryKey))
    // A key that is not in the screen is silently ignored.
    pref?.isVisible = visible
  }

  private fun setPreferenceVisibility(
    @StringRes preferenceKey: Int,
    visible: Boolean
  ) {
    val pref = findPreference<Preference>(getString(preferenceKey))
    pref?.isVisible = visible
  }

  override fun onConnectionEstablished() {
    // The status is only queried after the billing connection is reported ready.
    billing?.checkBuyStatus()
  }

  override fun onDestroy() {
    billing?.getBillingClient()?.endConnection()
    super.onDestroy()
  }
}
