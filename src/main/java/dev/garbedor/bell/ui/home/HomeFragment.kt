/*
 * Runs the home screen: it shows the chosen bell, plays that bell's sound when rung, lets the user
 * pick another bell from a list, and shows a banner ad only when no ad-free purchase is found.
 * onCreateView reads the saved bell id, loads its image and sound, builds the list, hides ads and
 * opens a billing connection. That connection leads to checkBuyStatus, and hasBoughtAdFree then
 * turns ads on or off. Showing ads starts a consent check whose result arrives in showAds and may
 * end in initAdMob. soundPool and soundID are shared: setBellSound swaps the sample, ringBell
 * plays it, and onDestroyView releases the pool.
 */
package dev.garbedor.bell.ui.home

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import dev.garbedor.bell.MainActivity
import dev.garbedor.bell.R
import dev.garbedor.bell.data.model.BellItem
import dev.garbedor.bell.databinding.FragmentHomeBinding
import dev.garbedor.bell.ui.widget.BellWidgetProvider
import dev.garbedor.bell.utils.BellUtil
import dev.garbedor.bell.utils.ConsentHandler
import dev.garbedor.bell.utils.ConsentListener

class HomeFragment : Fragment(), BellHandler, ConsentListener,
    BillingListener, ItemClickListener {
    private lateinit var binding: FragmentHomeBinding
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var consentHandler: ConsentHandler
    /**
     * Created in checkInAppPurchase; every use goes through ?., so a call made before that does
     * nothing.
     */
    private var billing: BillingHandler? = null
    private lateinit var soundPool: SoundPool
    /**
     * Id of the last loaded sample, 0 before the first load.
     */
    private var soundID = 0
    private lateinit var sharedPrefs: SharedPreferences
    /**
     * The same list is searched by id and handed to the adapter.
     */
    private lateinit var bells: ArrayList<BellItem>
    private lateinit var adView: AdView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        // The layout's data binding calls back into this fragment through this handler.
        binding.handler = this
        consentHandler = ConsentHandler(activity!!, this)
        sharedPrefs = context!!.getSharedPreferences(MainActivity.BELL_SHARED_PREFS, Context.MODE_PRIVATE)
        initSound()
        // Must be set before initCurrentBell and initGridView, because both of them read it.
        bells = BellUtil.getBellArray()
        initCurrentBell()
        initGridView()
        binding.svHomeBells.smoothScrollTo(0,0)
        // Ads start hidden; they appear only once billing reports that the ad-free option was not
        // bought.
        shouldShowAds(false)
        checkInAppPurchase()
        return binding.root
    }
    /**
     * Width of an anchored adaptive banner in dp, taken from the container's width in pixels.
     */
    private val adSize: AdSize
        get() {
            val display = activity!!.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adFrameLayout = binding.adViewContainer
            var adWidthPixels = adFrameLayout.width.toFloat()
            // Before layout the container's width is still 0, so the full screen width is used
            // instead.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // For example, 1080 px at density 2.625 gives 411 dp.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,adWidth)
    }

    private fun checkInAppPurchase() {
        // Billing is set up first and then connected; the connection result arrives in
        // onConnectionEstablished.
        billing = BillingHandler(activity!!, this)
        billing?.initBilling()
        billing?.establishConnection()
    }

    override fun onConnectionEstablished() {
        billing?.checkBuyStatus()
    }

    /**
     * pending is not read, so ads are hidden only when bought is true.
     */
    override fun hasBoughtAdFree(bought: Boolean, pending: Boolean) {
        shouldShowAds(!bought)
    }

    private fun shouldShowAds(shouldShow: Boolean) {
        if (shouldShow) {
            consentHandler.checkAdsConsent()
            binding.adViewContainer.visibility = View.VISIBLE
        } else {
            consentHandler.closeDialog()
            binding.adViewContainer.visibility = View.GONE
        }
    }

    /**
     * Waits 400 ms and then shows the dialog only if it is not already added; any exception thrown
     * by show is caught and ignored.
     */
    private fun showRateDialog() {
        val activity = activity as MainActivity
        val rateDialog = activity.rateDialog
        if (rateDialog != null && rateDialog.shouldRate) {
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    if (!rateDialog.isAdded) {
                        rateDialog.show(parentFragmentManager, null)
                    }
                } catch (e: Exception) {
                }
            }, 400)
        }
    }

    private fun initSound() {
        // Up to 10 streams can play at once, so quick repeated rings overlap.
        soundPool = SoundPool.Builder().setMaxStreams(10).build()
    }

    private fun initCurrentBell() {
        val bellId = sharedPrefs.getString(
            MainActivity.PREFS_CHOSEN_BELL,
            MainActivity.DEFAULT_BELL_ID
        )
        // The default id is used when no bell has been saved yet.
        updateBell(bellId!!)
    }

    private fun updateBell(bellId: String) {
        setBellImage(bellId)
        setBellSound(bellId)
    }

    private fun setBellSound(bellId: String) {
        // !! throws if no bell in bells has this id.
        val item = BellUtil.getBellForId(bells, bellId)!!
        // Every selection loads a new sample in place of the last one; ringing before the load
        // finishes plays nothing.
        soundPool.unload(soundID)
        soundID = soundPool.load(context, item.soundId, 1)
    }

    private fun initGridView() {
        val grid = binding.rvBells
        val layoutManager: RecyclerView.LayoutManager
        // Defaults to false, which gives the auto-fitting grid.
        val showHorizontal = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(getString(R.string.prefs_bellz_arrange_horizontal_key), false)
        if (showHorizontal) {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        } else {
            // The grid_item dimension, in pixels, is passed to the grid layout manager.
            layoutManager = AutoFitGridLayoutManager(
                context!!,
                resources.getDimension(R.dimen.grid_item).toInt()
            )
        }
        val adapter = BellAdapter(context!!, bells, this)
        grid.setHasFixedSize(true)
        grid.layoutManager = layoutManager
        grid.adapter = adapter
        grid.addItemDecoration(AdapterItemSpacing(5))
        grid.isNestedScrollingEnabled = false
        if (showHorizontal) {
            // In the horizontal list, scroll to the current bell so it is in view.
            grid.smoothScrollToPosition(adapter.getPositionOfCurrentBell())
        }
    }

    /**
     * The image and sound change first, then the widgets and the saved preference, and finally the
     * list highlight and a possible rate dialog.
     */
    override fun onBellClicked(bell: BellItem) {
        val bellId = bell.id
        updateBell(bellId)
        updateWidget()
        saveSelectedBell(bellId)
        updateAdapterWithSelection(bellId)
    }

    private fun updateWidget() {
        val context = requireContext()
        // Sends an update broadcast with the ids of every placed BellWidgetProvider widget; if no
        // widget is placed, the array is empty.
        val intent = Intent(context, BellWidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val component = ComponentName(context, BellWidgetProvider::class.java)
        intent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_IDS,
            AppWidgetManager.getInstance(context).getAppWidgetIds(component)
        )
        context.sendBroadcast(intent)
    }

    private fun setBellImage(bellId: String) {
        val item = BellUtil.getBellForId(bells, bellId)!!
        binding.ivHomeBell.setImageResource(item.imageId)
    }

    private fun updateAdapterWithSelection(bellId: String) {
        val bellAdapter = binding.rvBells.adapter as BellAdapter
        bellAdapter.selectedBellId = bellId
        // Rebinds every item, so both the old and the new selection redraw.
        bellAdapter.notifyDataSetChanged()
        //every bell press could show a rate dialog
        showRateDialog()
    }

    private fun saveSelectedBell(bellId: String) {
        // apply writes the preference in the background; the widget update has already been sent
        // before this.
        val editor = sharedPrefs.edit()
        editor.putString(MainActivity.PREFS_CHOSEN_BELL, bellId)
        editor.apply()
    }

    private fun shakeView(root: View) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
        root.startAnimation(animation)
    }

    override fun ringBell(view: View) {
        // Plays at full left and right volume, with priority 1, no loop (0) and normal rate.
        soundPool.play(soundID, 1.0f, 1.0f, 1, 0, 1.0f)
        shakeView(view)
    }

    override fun showAds(consentStatus: ConsentStatus, inEeaOrUnknown: Boolean) {
        // PERSONALIZED and NON_PERSONALIZED load ads straight away. UNKNOWN asks for consent only
        // when the user is in the EEA or the location is unknown, and otherwise loads personalized
        // ads. Any other status shows nothing.
        when (consentStatus) {
            ConsentStatus.PERSONALIZED -> initAdMob(true)
            ConsentStatus.NON_PERSONALIZED -> initAdMob(false)
            ConsentStatus.UNKNOWN -> // unknown, ask for consent
                if (inEeaOrUnknown)
                    consentHandler.showConsentDialog()
                else
                    initAdMob(true)
            else -> {
            }
        }
    }

    override fun initAdMob(showPersonalizedAds: Boolean) {
        try {
            MobileAds.initialize(activity)
            // Requests from these devices are served test ads.
            val testDeviceIds = listOf(
                "B3EEABB8EE11C2BE770B684D95219ECB",
                resources.getString(R.string.manu_device_id),
                resources.getString(R.string.markus_device_id),
                resources.getString(R.string.test_device_nexus),
                resources.getString(R.string.manu_tablet_id)
            )
            val config = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(config)
            // Each call creates a new AdView and adds it to the container.
            adView = AdView(context)
            binding.adViewContainer.addView(adView)
            adView.adUnitId = getString(R.string.admob_banner_ad_id)
            adView.adSize = adSize
            val extras = Bundle()
            // The AdMob extra "npa" set to "1" requests non-personalized ads.
            if (!showPersonalizedAds) {
                extras.putString("npa", "1")
            }
            val request = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
            adView.loadAd(request)
        } catch (ignored: Exception) {
        }
    }

    override fun showPremiumOptions() {
        // Does nothing if billing has not been created yet.
        billing?.launchBilling()
    }

    override fun onDestroyView() {
        // The next onCreateView builds a new pool, so this one is released with its view.
        soundPool.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Closes the billing client's connection when the fragment itself is destroyed, not each
        // time its view is.
        billing?.getBillingClient()?.endConnection()
        super.onDestroy()
    }

}
