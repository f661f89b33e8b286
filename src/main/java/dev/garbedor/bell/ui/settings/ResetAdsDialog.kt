package dev.garbedor.bell.ui.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import dev.garbedor.bell.R

class ResetAdsDialog : DialogFragment() {
  // The target fragment is kept by the fragment manager, so a recreated dialog still reaches it.
  private val listener get() = targetFragment as DialogListener

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Throws if the dialog is created while not attached to an activity.
    val activity = activity!!
    val builder = AlertDialog.Builder(activity)

    // Only the positive button calls the listener; cancel and dismissal do nothing.
    builder.setMessage(R.string.prefs_ads_reset_confirmation)
        .setPositiveButton(R.string.prefs_ads_reset_title) { _, _ -> listener.resetAds() }
        .setNegativeButton(R.string.prefs_ads_reset_cancel) { _, _ -> }

    return builder.create()
  }
}
