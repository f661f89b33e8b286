/*
 * Bottom sheet that asks the user to rate the app, driven by a rating counter kept in
 * SharedPreferenceUtils. initShouldShowRate reads the counter and sets shouldRate when the counter
 * is a multiple of the rate frequency; otherwise it advances the counter. The buttons and
 * cancelling then move the counter forward, back to 1, or to -1, which ends prompts for good.
 */
package dev.garbedor.bell.utils

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dev.garbedor.bell.R
import dev.garbedor.bell.constants.BellzKeys
import dev.garbedor.bell.databinding.RateDialogBinding

class RateDialog() : BottomSheetDialogFragment() {

    private lateinit var preferenceUtils: SharedPreferenceUtils

    /**
     * The no-argument constructor is still needed because the framework recreates fragments
     * through it.
     */
    constructor(preferenceUtils: SharedPreferenceUtils) : this() {
        this.preferenceUtils = preferenceUtils
    }

    /**
     * Set by initShouldShowRate and cleared by every counter update, so it reflects only the
     * latest check.
     */
    var shouldRate = false

    private lateinit var binding: RateDialogBinding
    private lateinit var snackHelper: SnackHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.rate_dialog, null, false)
        // A sheet that Android recreates, e.g. after a rotation, comes without the wrapper.
        if (!::preferenceUtils.isInitialized) {
            preferenceUtils = SharedPreferenceUtils(requireContext())
        }

        // Snackbars attach to the activity's content, which stays when the sheet is dismissed.
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        snackHelper = SnackHelper(rootView, requireContext())

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set button listeners
        binding.btnNever.setOnClickListener {
            onNeverPressed()
            dismiss()
        }

        binding.btnLater.setOnClickListener {
            onLaterPressed()
            dismiss()
        }

        binding.btnRate.setOnClickListener {
            onRatePressed()
            dismiss()
        }
    }

    /**
     * preferenceUtils must already be set, through the secondary constructor or onCreateView, or
     * the lateinit read throws. For example, with a frequency of 5, counters 1 to 4 each step up
     * by one per call, and 5 sets shouldRate without changing the counter.
     */
    fun initShouldShowRate() {
        val ratingCounter = preferenceUtils.getRatingCounter()
        // A negative counter means Never was chosen or the store opened, so no prompt follows.
        if (ratingCounter < 0) {
            return
        }

        if (ratingCounter.rem(BellzKeys.RATE_FREQUENCY_INDEX) == 0) {
            shouldRate = true
        } else {
            preferenceUtils.setRatingCounter(ratingCounter + 1)
        }
    }

    // Utils

    private fun updateRateCounter(toAdd: Int, reset: Boolean = false) {
        shouldRate = false
        // reset discards the stored value first. Never gives 0 - 1 = -1, and a failed store launch
        // gives 1. Later and cancel add 1, which moves the counter off the multiple.
        var counter = preferenceUtils.getRatingCounter()
        if (reset) {
            counter = 0
        }
        counter += toAdd
        preferenceUtils.setRatingCounter(counter)
    }

    // Listeners

    override fun onCancel(dialog: DialogInterface) {
        // Reached by back press or a touch outside; dismiss() from the buttons does not trigger
        // it, so a button press is not counted twice.
        super.onCancel(dialog)
        onCancelPressed()
    }

    private fun openPlayStore() {
        val appPackageName = "dev.garbedor.bell"
        val uri = Uri.parse("market://details?id=$appPackageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        try {
            startActivity(goToMarket)
            // Once the store opens, the user counts as having rated and prompts stop. Without a
            // store app, the counter restarts at 1 and a snackbar explains why.
            updateRateCounter(-1, reset = true)
        } catch (e: ActivityNotFoundException) {
            snackHelper.createSnack(R.string.rating_not_possible)
            updateRateCounter(1, reset = true)
        }
    }

    private fun onNeverPressed() {
        updateRateCounter(-1, reset = true)
    }

    private fun onLaterPressed() {
        updateRateCounter(1)
    }

    private fun onRatePressed() {
        openPlayStore()
    }

    private fun onCancelPressed() {
        updateRateCounter(1)
    }

}
