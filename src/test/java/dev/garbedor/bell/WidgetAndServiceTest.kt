/*
 * Tests the home-screen widget and the BellService it starts. Widgets are placed through the
 * AppWidgetManager shadow, which runs BellWidgetProvider's update. The service is driven by
 * Robolectric's ServiceController. The main looper's clock is advanced to reach the service's
 * delayed stop. Sounds are checked through the shadow of the service's private soundPool, read by
 * reflection, after the shadow is told that the resource has loaded.
 */
package dev.garbedor.bell

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.widget.ImageView
import dev.garbedor.bell.service.BellService
import dev.garbedor.bell.ui.widget.BellWidgetProvider
import dev.garbedor.bell.utils.NOTIFICATION_CHANNEL_WIDGET
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetAndServiceTest {

    private val application get() = shadowOf(app as Application)

    /**
     * Creates the service and delivers one start command with start id 1, as a startService call
     * would.
     */
    private fun startService() =
        Robolectric.buildService(BellService::class.java, Intent(app, BellService::class.java)).create().startCommand(0, 1)

    /**
     * Advances the main looper's clock, running whatever was posted with a delay that falls within
     * that time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun placedWidgetsShowTheChosenBellAndTheirTapStartsTheService() {
        storeChosenBell("cow")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Two widgets check that each placed widget, not only the first, shows the chosen bell and
        // starts the service on a tap.
        for (widget in widgets.createWidgets(BellWidgetProvider::class.java, R.layout.widget_bell, 2)) {
            val bell = widgets.getViewFor(widget).findViewById<ImageView>(R.id.iv_widget_bell)
            assertEquals(R.drawable.ic_cow_bell, bell.resId())
            bell.performClick()
            assertEquals(ComponentName(app, BellService::class.java), application.nextStartedService.component)
        }
    }

    @Test
    fun anUpdateWhileTheServiceRunsStopsIt() {
        // BellService is reported as running, so the update that placing the widget triggers stops
        // it.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, BellService::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(BellWidgetProvider::class.java, R.layout.widget_bell)
        assertEquals(ComponentName(app, BellService::class.java), application.nextStoppedService.component)
    }

    @Test
    fun theServiceRingsInTheForegroundAndStopsSevenSecondsLater() {
        val controller = startService()
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        assertEquals(NOTIFICATION_CHANNEL_WIDGET, notification.channelId)
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotificationChannel(NOTIFICATION_CHANNEL_WIDGET)
        assertEquals(app.getString(R.string.channel_notification__widget_name), channel.name)
        assertEquals(app.getString(R.string.notification_widget_title), shadowOf(notification).contentTitle)
        assertEquals(app.getString(R.string.notification_widget_text), shadowOf(notification).contentText)
        assertEquals(ComponentName(app, MainActivity::class.java),
            shadowOf(notification.contentIntent).savedIntent.component)

        val sounds = shadowOf(controller.get().field<SoundPool>("soundPool"))
        // The test reports the resource as loaded before it checks playback, since the check
        // depends on that load.
        sounds.notifyResourceLoaded(R.raw.service_bell, true)
        assertTrue(sounds.wasResourcePlayed(R.raw.service_bell))
        controller.startCommand(0, 2)
        // The second start command adds playbacks, and the shadow then counts three for
        // service_bell.
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.service_bell).size)

        // Seven seconds after the last start, the service has stopped itself and left the
        // foreground.
        idle(7)
        assertTrue(service.isStoppedBySelf)
        assertTrue(service.isForegroundStopped)
    }

    @Test
    fun aSecondStartWithinSevenSecondsPushesTheStopBack() {
        val controller = startService()
        idle(5)
        // A new start at 5 s pushes the stop to 12 s. At 10 s the service still runs, and at 12 s
        // it has stopped.
        controller.startCommand(0, 2)
        idle(5)
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
        idle(2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun theChosenBellNotTheDefaultIsPlayed() {
        storeChosenBell("gong")
        val sounds = shadowOf(startService().get().field<SoundPool>("soundPool"))
        sounds.notifyResourceLoaded(R.raw.gong, true)
        assertTrue(sounds.wasResourcePlayed(R.raw.gong))
        assertFalse(sounds.wasResourcePlayed(R.raw.service_bell))
    }
}
