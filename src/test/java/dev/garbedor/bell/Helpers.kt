package dev.garbedor.bell

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import dev.garbedor.bell.utils.RateDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

val app: Context get() = RuntimeEnvironment.getApplication()

fun bellPrefs() = app.getSharedPreferences(MainActivity.BELL_SHARED_PREFS, Context.MODE_PRIVATE)

/** Stores a chosen bell as Home does. */
fun storeChosenBell(id: String) = bellPrefs().edit().putString(MainActivity.PREFS_CHOSEN_BELL, id).commit()

/** Starts MainActivity as the launcher does and lets its posted work (billing, consent) run. */
fun launchMain(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowLooper.idleMainLooper() }

fun startMain(): MainActivity = launchMain().get()

/** The fragment shown by the navigation host, after navigating to the given destination. */
fun FragmentActivity.show(destination: Int): Fragment {
    findNavController(R.id.nav_host_fragment).navigate(destination)
    ShadowLooper.idleMainLooper()
    return current()
}

fun startSettings() = startMain().show(R.id.navigation_settings) as PreferenceFragmentCompat

/** Taps the bell at this position in Home and waits the 400 ms the rate sheet may take; returns the sheets shown. */
fun MainActivity.chooseBellAndWait(position: Int): List<RateDialog> {
    findViewById<RecyclerView>(R.id.rv_bells).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    return rateSheets()
}

fun MainActivity.rateSheets() = current().parentFragmentManager.fragments.filterIsInstance<RateDialog>()

fun FragmentActivity.current(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()

fun Drawable?.resId() = shadowOf(this).createdFromResId

fun ImageView.resId() = drawable.resId()

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** Whether a TextView under this view shows the given text, as a snackbar's does once shown. */
fun android.view.View.showsText(text: String): Boolean = when (this) {
    is android.widget.TextView -> this.text.toString() == text
    is android.view.ViewGroup -> (0 until childCount).any { getChildAt(it).showsText(text) }
    else -> false
}
