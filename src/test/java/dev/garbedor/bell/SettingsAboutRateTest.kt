/*
 * Covers the settings, about and rate flows under Robolectric: the theme list and its night mode,
 * the row switch that home reads, the about cards' outgoing intents and the rate sheet's three
 * answers. Outgoing intents are caught through the application's shadow, which records each
 * activity start. checkActivities(true) makes a start fail when nothing resolves it, which
 * exercises the fallback paths. A rate sheet is reached by presetting the counter to 6 and
 * choosing a bell. The counter read afterwards shows what each answer stored.
 */
package dev.garbedor.bell

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.garbedor.bell.ui.home.AutoFitGridLayoutManager
import dev.garbedor.bell.ui.settings.ThemeProvider
import dev.garbedor.bell.utils.RateDialog
import dev.garbedor.bell.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.security.InvalidParameterException

@RunWith(RobolectricTestRunner::class)
class SettingsAboutRateTest {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val started get() = shadowOf(app as Application)

    /**
     * The default night mode is held process-wide in AppCompatDelegate, so each test restores
     * following the system to keep the next test unaffected.
     */
    @After
    fun followTheSystemAgain() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun choosingAThemeAppliesAndStoresIt() {
        val theme = startSettings().findPreference<ListPreference>(app.getString(R.string.theme_entry_key))!!
        // callChangeListener runs the app's listener as a user's pick would, and the value is
        // stored only if the listener accepts it.
        if (theme.callChangeListener("dark")) theme.value = "dark"
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("dark", prefs.getString(app.getString(R.string.theme_entry_key), null))
    }

    @Test
    fun aStartAppliesTheStoredThemeOrFollowsTheSystem() {
        // This mode is set beforehand so the start must replace it. With no stored theme the start
        // follows the system, and with "light" stored it switches to MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        startMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        prefs.edit().putString(app.getString(R.string.theme_entry_key), "light").commit()
        startMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test(expected = InvalidParameterException::class)
    fun anUnknownThemeIsRefused() {
        // An unknown name such as "sepia" makes getTheme throw InvalidParameterException.
        ThemeProvider(app).getTheme("sepia")
    }

    @Test
    fun theRowSwitchIsStoredAndHomeReadsIt() {
        val settings = startSettings()
        settings.findPreference<SwitchPreferenceCompat>(app.getString(R.string.prefs_bellz_arrange_horizontal_key))!!
            .performClick()
        assertTrue(prefs.getBoolean(app.getString(R.string.prefs_bellz_arrange_horizontal_key), false))
        settings.requireActivity().show(R.id.navigation_home)
        val row = settings.requireActivity().findViewById<RecyclerView>(R.id.rv_bells).layoutManager
        assertFalse(row is AutoFitGridLayoutManager)
        assertEquals(RecyclerView.HORIZONTAL, (row as LinearLayoutManager).orientation)
    }

    private fun about(): View = startMain().show(R.id.navigation_about).requireView()

    /**
     * Clicks the view and returns the next activity start the shadow recorded. nextStartedActivity
     * consumes that start, so each click's intent is read once.
     */
    private fun click(view: View, id: Int): Intent {
        view.findViewById<View>(id).performClick()
        return started.nextStartedActivity
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheStorePageOrItsWebAddress() {
        val about = about()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        // Without resolution checks every start is recorded, so the first intent the app tries,
        // the market one, is returned.
        assertEquals(Uri.parse("market://details?id=dev.garbedor.bell"), click(about, R.id.cv_feedback).data)

        val web = Uri.parse("http://play.google.com/store/apps/details?id=dev.garbedor.bell")
        // Once resolution is checked, the market intent has no handler, and the app falls back to
        // the web address, for which a browser entry is registered.
        started.checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        assertEquals(web, click(about, R.id.cv_feedback).data)
    }

    @Test
    fun aboutSharesTheWebAddressAndWritesAMail() {
        val about = about()
        val share = click(about, R.id.cv_share)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // share_text is formatted with the store's web address as its argument.
        assertEquals(app.getString(R.string.share_text, "http://play.google.com/store/apps/details?id=dev.garbedor.bell"),
            share.getStringExtra(Intent.EXTRA_TEXT))

        val chooser = click(about, R.id.cv_contact)
        // The mail intent travels inside a chooser, so the SENDTO intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("Bells 1.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    /** The rate sheet as the app shows it: on the sixth launch, after a bell is chosen. */
    private fun rateSheet(): RateDialog {
        // A counter of 6 makes this start one that asks, as HomeTest's counter test shows. single
        // fails unless exactly one sheet is shown.
        SharedPreferenceUtils(app).setRatingCounter(6)
        return startMain().chooseBellAndWait(2).single()
    }

    private fun counter() = SharedPreferenceUtils(app).getRatingCounter()

    @Test
    fun rateOpensTheStorePageAndStopsThePrompts() {
        val store = click(rateSheet().requireView(), R.id.btn_rate)
        assertEquals(Uri.parse("market://details?id=dev.garbedor.bell"), store.data)
        // -1 is the stored value that stops every later prompt.
        assertEquals(-1, counter())
    }

    @Test
    fun withoutAStoreRatingSaysSoAndTheCycleStartsOver() {
        val sheet = rateSheet()
        val activity = sheet.requireActivity()
        // With nothing to resolve the store intent, the start fails. The sheet then closes, a
        // snackbar says so, and the counter starts over at 1.
        started.checkActivities(true)
        sheet.requireView().findViewById<View>(R.id.btn_rate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isAdded)
        assertTrue(activity.window.decorView.showsText(app.getString(R.string.rating_not_possible)))
        assertEquals(1, counter())
    }

    @Test
    fun laterOrDismissingAsksSixLaunchesOnAndNeverStops() {
        rateSheet().requireView().findViewById<View>(R.id.btn_later).performClick()
        // Later stores 7, and cancelling the dialog also leaves 7, the value from which the sixth
        // following launch asks again.
        assertEquals(7, counter())
        rateSheet().dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, counter())
        rateSheet().requireView().findViewById<View>(R.id.btn_never).performClick()
        assertEquals(-1, counter())
    }

    @Test
    fun theSheetComesBackAfterARotationAndStillAnswers() {
        SharedPreferenceUtils(app).setRatingCounter(6)
        val main = launchMain()
        main.get().chooseBellAndWait(2).single()
        // Recreating the activity while the sheet is up checks that it is restored, that it is
        // found again through rateSheets, and that Later still stores 7.
        main.recreate()
        ShadowLooper.idleMainLooper()
        val sheet = main.get().rateSheets().single()
        sheet.requireView().findViewById<View>(R.id.btn_later).performClick()
        assertEquals(7, counter())
    }
}
