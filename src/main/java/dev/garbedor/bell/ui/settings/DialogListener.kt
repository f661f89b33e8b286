/*
 * Callback that SettingsFragment implements so the reset-ads confirmation dialog can reach it.
 */
package dev.garbedor.bell.ui.settings

interface DialogListener {
  fun resetAds()
}
