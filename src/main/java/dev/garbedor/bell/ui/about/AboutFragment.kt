/*
 * Shows the about screen: it inflates the view binding, writes the app version from the package
 * manager into a text view, and attaches actions to three cards. The feedback card opens the store
 * listing through a market: URI, and falls back to a web store link when no app handles that URI.
 * The share card sends plain text that contains the web store link. The contact card opens a mail
 * chooser whose subject joins the app name, the version and a contact string. initUris runs before
 * setActions, so the click handlers always see the lateinit URI fields set.
 */
package dev.garbedor.bell.ui.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dev.garbedor.bell.R
import dev.garbedor.bell.databinding.FragmentAboutBinding

class AboutFragment : Fragment() {

    private lateinit var viewModel: AboutViewModel
    private lateinit var binding: FragmentAboutBinding

    private lateinit var garbedorContactUri: String
    private lateinit var marketUri: String
    private lateinit var webMarketUri: String

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)
        binding = FragmentAboutBinding.inflate(inflater, container, false)
        // The version string resource works as a format pattern, and versionName fills its
        // placeholder.
        binding.tvVersion.text = String.format(context!!.getString(R.string.version), getVersion())
        initUris()
        setActions()
        return binding.root
    }

    private fun initUris() {
        // Both store links carry this app's package name, so they open its own listing.
        marketUri = "market://details?id=${context!!.packageName}"
        webMarketUri = "http://play.google.com/store/apps/details?id=${context!!.packageName}"
        garbedorContactUri = "https://chime.example/contact"
    }

    private fun setActions() {
        binding.cvFeedback.setOnClickListener { openRateView() }
        binding.cvShare.setOnClickListener { shareBellApp() }
        binding.cvContact.setOnClickListener { createContactMail() }
    }

    private fun shareBellApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(context!!.getString(R.string.share_text),webMarketUri))
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    private fun openRateView() {
        val marketIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(marketUri))
        val webMarketIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(webMarketUri))
        // If no app can handle market: URIs, ActivityNotFoundException is caught and the web store
        // link is opened instead.
        try {
            startActivity(marketIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(webMarketIntent)
        }
    }

    private fun createContactMail() {
        val appName = getString(R.string.app_name)
        val version = getVersion()
        val contactSubject = getString(R.string.contact_subject)
        // For example, app name App, version 1.2 and subject Feedback give the subject "App 1.2
        // Feedback".
        val emailSubject = "$appName $version $contactSubject"
        val emailUri = Uri.parse("mailto:hello@chime.example?subject=$emailSubject")
        // ACTION_SENDTO with mailto: data limits the targets to mail apps; recipient and subject
        // are also set as extras for apps that read them.
        val mailIntent = Intent(Intent.ACTION_SENDTO)
        mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("hello@chime.example"))
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        mailIntent.data = emailUri
        startActivity(Intent.createChooser(mailIntent, getString(R.string.contact)))
    }

    private fun getVersion(): String {
        val manager = context!!.packageManager
        // Flags of 0 ask for the basic PackageInfo, which already holds versionName.
        val info = manager.getPackageInfo(context!!.packageName,0)
        return info.versionName
    }
}
