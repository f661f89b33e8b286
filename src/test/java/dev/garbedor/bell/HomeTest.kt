/*
 * Checks the home screen under Robolectric: the big bell's image and sound, choosing a bell from
 * the list, the grid or row arrangement, the rate counter and the grid's span count. Tests seed
 * the chosen bell or preferences before startMain. They then tap views and idle the main looper so
 * posted work runs before asserting. Sounds are checked through the shadow of the shown fragment's
 * private soundPool, read by reflection. Images are checked through the resource each drawable was
 * created from.
 */
package dev.garbedor.bell

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.garbedor.bell.data.model.BellItem
import dev.garbedor.bell.ui.home.AutoFitGridLayoutManager
import dev.garbedor.bell.ui.home.BellAdapter
import dev.garbedor.bell.ui.home.ItemClickListener
import dev.garbedor.bell.ui.widget.BellWidgetProvider
import dev.garbedor.bell.utils.BellUtil
import dev.garbedor.bell.utils.RateDialog
import dev.garbedor.bell.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun MainActivity.bells() = findViewById<RecyclerView>(R.id.rv_bells)
    private fun MainActivity.bigBell() = findViewById<ImageView>(R.id.iv_home_bell)
    /**
     * Reads the soundPool field of the fragment shown by the navigation host through reflection,
     * so renaming that field breaks these tests.
     */
    private fun MainActivity.sounds() = shadowOf(current().field<SoundPool>("soundPool"))

    @Test
    fun startShowsTheChosenBellAndAllBells() {
        val activity = startMain()
        // With nothing stored, the big bell shows ic_launcher and the adapter lists 26 bells.
        assertEquals(R.drawable.ic_launcher, activity.bigBell().resId())
        assertEquals(26, activity.bells().adapter!!.itemCount)
    }

    @Test
    fun tapOnTheBigBellRingsAndShakesIt() {
        val activity = startMain()
        // The tap goes through the handler on FragmentHomeBinding. The test expects the default
        // sound to be played and an animation to be set on the view.
        activity.bigBell().performClick()
        assertTrue(activity.sounds().wasResourcePlayed(R.raw.service_bell))
        assertNotNull(activity.bigBell().animation)
    }

    @Test
    fun aStoredChoiceIsShownAndRungAtStart() {
        storeChosenBell("gong")
        val activity = startMain()
        assertEquals(R.drawable.ic_gong, activity.bigBell().resId())
        activity.bigBell().performClick()
        assertTrue(activity.sounds().wasResourcePlayed(R.raw.gong))
    }

    @Test
    fun choosingABellShowsStoresMarksItAndUpdatesTheWidget() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The widget is placed before the start, so the update broadcast sent after the choice has
        // a widget to redraw.
        val widget = widgets.createWidget(BellWidgetProvider::class.java, R.layout.widget_bell)
        val activity = startMain()
        // Position 11 holds the gong, as the assertions below show.
        activity.bells().findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.drawable.ic_gong, activity.bigBell().resId())
        activity.bigBell().performClick()
        assertTrue(activity.sounds().wasResourcePlayed(R.raw.gong))
        assertEquals("gong", bellPrefs().getString(MainActivity.PREFS_CHOSEN_BELL, null))
        // The chosen item switches to the selected border, while other items, such as position 0,
        // keep the plain one.
        assertEquals(R.drawable.shape_border_selected,
            activity.bells().findViewHolderForAdapterPosition(11)!!.itemView.background.resId())
        assertEquals(R.drawable.shape_border,
            activity.bells().findViewHolderForAdapterPosition(0)!!.itemView.background.resId())
        // The last broadcast is the widget update aimed at BellWidgetProvider, after which the
        // widget's image shows the gong.
        val update = shadowOf(app as android.app.Application).broadcastIntents.last()
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.action)
        assertEquals(ComponentName(app, BellWidgetProvider::class.java), update.component)
        assertEquals(R.drawable.ic_gong,
            widgets.getViewFor(widget).findViewById<ImageView>(R.id.iv_widget_bell).resId())
    }

    @Test
    fun theBellsStandInAGridOrInOneRow() {
        val grid = startMain().bells()
        val manager = grid.layoutManager as AutoFitGridLayoutManager
        // The span count is how many whole grid_item widths fit the list's width. For example,
        // 1080 px over a 96 px column gives 11 spans.
        assertEquals(grid.width / app.resources.getDimensionPixelSize(R.dimen.grid_item), manager.spanCount)

        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.prefs_bellz_arrange_horizontal_key), true).commit()
        // With maracas chosen and a second idled, the row is expected to have scrolled so that its
        // last item, position 25 of 26, is visible.
        storeChosenBell("maracas")
        val row = startMain().bells().layoutManager as LinearLayoutManager
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(row is AutoFitGridLayoutManager)
        assertEquals(RecyclerView.HORIZONTAL, row.orientation)
        assertEquals(25, row.findLastVisibleItemPosition())
    }

    @Test
    fun theRatePromptFollowsAChoiceOnTheSixthLaunchOnly() {
        for (launch in 1..6) {
            // Each startMain counts one launch. Only on the sixth does choosing a bell bring a
            // rate sheet within the 400 ms wait.
            assertEquals("launch $launch", launch == 6, startMain().chooseBellAndWait(3).isNotEmpty())
        }
    }

    @Test
    fun anUnknownBellIdFindsNoBell() {
        assertNull(BellUtil.getBellForId(BellUtil.getBellArray(), "no_such_bell"))
    }

    @Test
    fun theRateCounterAsksEverySixthLaunchUntilNever() {
        val prefs = SharedPreferenceUtils(app)
        // Each launch builds a fresh RateDialog over the same preferences and runs
        // initShouldShowRate, which updates the stored counter. The list records shouldRate for
        // each launch.
        fun launches(count: Int) = (1..count).map { RateDialog(prefs).apply { initShouldShowRate() }.shouldRate }
        // Starting from 0, launches one to five stay silent and the sixth and seventh both ask,
        // which leaves the counter at 6. From 7, the value Later stores, the sixth launch asks
        // again. From -1, the value Never stores, no launch asks.
        assertEquals(listOf(false, false, false, false, false, true, true), launches(7))
        assertEquals(6, prefs.getRatingCounter())
        prefs.setRatingCounter(7)
        assertEquals(listOf(false, false, false, false, false, true), launches(6))
        prefs.setRatingCounter(-1)
        assertEquals(listOf(false, false, false, false, false, false, false), launches(7))
    }

    @Test
    fun theGridHasOneSpanBeforeMeasurementOrWithoutAColumnWidth() {
        // Two cases are covered. One is a zero width before measurement with a 96 px column. The
        // other is a 320 px width with no column width. Each must leave spanCount at 1.
        for ((width, column) in listOf(0 to 96, 320 to 0)) {
            val grid = RecyclerView(app)
            grid.layoutManager = AutoFitGridLayoutManager(app, column)
            grid.adapter = BellAdapter(app, BellUtil.getBellArray(), object : ItemClickListener {
                override fun onBellClicked(bell: BellItem) = Unit
            })
            // A height spec of 0 means UNSPECIFIED with size 0, so the list picks its own height.
            grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0)
            grid.layout(0, 0, width, grid.measuredHeight)
            assertEquals(1, (grid.layoutManager as AutoFitGridLayoutManager).spanCount)
        }
    }
}
