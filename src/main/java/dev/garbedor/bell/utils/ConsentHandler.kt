/*
 * Drives the ad-consent flow for an activity and reports outcomes through ConsentListener.
 * checkAdsConsent asks the Consent SDK for the current status and forwards it with the EEA flag;
 * if the request fails, it asks for AdMob setup with false. showConsentDialog lets the user choose
 * personalized or non-personalized ads, open a details page or ask for premium options. The dialog
 * is kept in consentDialog so that click handlers and closeDialog can cancel it.
 */
package dev.garbedor.bell.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import dev.garbedor.bell.R

class ConsentHandler(private var activity: Activity, var listener: ConsentListener) {

    /**
     * Assigned only in checkAdsConsent and read only inside that call's success callback.
     */
    private lateinit var consentInformation: ConsentInformation
    private var consentDialog: AlertDialog? = null

    fun checkAdsConsent() {
        val publisherIds: Array<String> = arrayOf(activity.resources.getString(R.string.admob_publisher_id))

        consentInformation = ConsentInformation.getInstance(activity)
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {

            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // True when the request comes from the EEA or its location could not be
                // determined; the listener uses it to decide on consent.
                val inEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown
                listener.showAds(consentStatus, inEeaOrUnknown)
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                listener.initAdMob(false)
            }
        })
    }

    fun showConsentDialog() {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.eu_consent, null)
        val detailsDialogView = inflater.inflate(R.layout.eu_consent_details, null)
        builder.setView(dialogView)
        // Not cancelable, so back presses do not close it and only the buttons end it.
        builder.setCancelable(false)
        consentDialog = builder.create()
        // Showing a window over a finishing activity can throw, so the method stops here, although
        // consentDialog is already assigned.
        if (activity.isFinishing) {
            return
        }

        addClickListener(dialogView, detailsDialogView)

        consentDialog?.show()

        // make privacy policy links clickable
        detailsDialogView.findViewById<TextView>(R.id.tv_consent_pp_bellz).movementMethod = LinkMovementMethod.getInstance()
        detailsDialogView.findViewById<TextView>(R.id.tv_consent_pp_admob).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun addClickListener(dialogView: View, detailsDialogView: View) {
        val btnYes = dialogView.findViewById<Button>(R.id.btn_eu_consent_yes)
        val btnNo = dialogView.findViewById<Button>(R.id.btn_eu_consent_no)
        val btnRemoveAds = dialogView.findViewById<Button>(R.id.btn_eu_consent_remove_ads)
        val tvDetails = dialogView.findViewById<TextView>(R.id.tv_eu_learn_more)
        val btnConsentDetailsBack = detailsDialogView.findViewById<Button>(R.id.btn_consent_details_back)

        btnYes.setOnClickListener {
            // The choice is stored in the SDK before the dialog closes and the listener is told,
            // and the EEA flag is passed as true.
            ConsentInformation.getInstance(activity).consentStatus = ConsentStatus.PERSONALIZED
            consentDialog?.cancel()

            listener.showAds(ConsentStatus.PERSONALIZED, true)
        }

        btnNo.setOnClickListener {
            ConsentInformation.getInstance(activity).consentStatus = ConsentStatus.NON_PERSONALIZED
            consentDialog?.cancel()

            listener.showAds(ConsentStatus.NON_PERSONALIZED, true)
        }

        btnRemoveAds.setOnClickListener {
            listener.showPremiumOptions()
        }

        tvDetails.setOnClickListener {
            // consentDialog is assigned before addClickListener runs, so the non-null assertion
            // holds whenever these handlers fire.
            changeView(consentDialog!!, detailsDialogView)
        }

        btnConsentDetailsBack.setOnClickListener {
            changeView(consentDialog!!, dialogView)
        }
    }

    private fun changeView(dialog: AlertDialog, dialogView: View) {
        // A view that still has a parent cannot be set as content again, so it is detached first;
        // this lets the two pages swap back and forth.
        if (dialogView.parent != null) {
            val parent = dialogView.parent as ViewGroup
            parent.removeView(dialogView)
        }
        dialog.setContentView(dialogView)
    }

    fun closeDialog() {
        consentDialog?.cancel()
    }
}
