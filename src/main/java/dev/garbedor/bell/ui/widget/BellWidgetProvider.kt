/*
 * On each widget update, the provider stops BellService if it is running and reads the chosen bell
 * id from shared preferences. It then sets every widget's image to that bell and makes a tap on
 * the image start BellService. The playIntent and bell fields are rebuilt on every onUpdate before
 * they are read.
 */
package dev.garbedor.bell.ui.widget

import android.app.ActivityManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import dev.garbedor.bell.MainActivity
import dev.garbedor.bell.R
import dev.garbedor.bell.data.model.BellItem
import dev.garbedor.bell.service.BellService
import dev.garbedor.bell.utils.BellUtil

/**
 * Implementation of App Widget functionality.
 */
class BellWidgetProvider : AppWidgetProvider() {
  /**
   * Set at the start of onUpdate because initBell needs it to stop the service.
   */
  private var playIntent: Intent? = null
  private var bell: BellItem? = null

  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray
  ) {
    playIntent = Intent(context, BellService::class.java)

    // Must run after playIntent is set, since stopService uses it.
    initBell(context)

    // Construct the RemoteViews object
    for (appWidgetId in appWidgetIds) {
      val views = RemoteViews(context.packageName, R.layout.widget_bell)
      views.setImageViewResource(R.id.iv_widget_bell, bell!!.imageId)
      // From API 26 on, a foreground-service PendingIntent is used, because starting a plain
      // service from the background is restricted there.
      val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Every widget uses the same request code and intent, so they all share one PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes it.
        PendingIntent.getForegroundService(context, 42, playIntent!!, PendingIntent.FLAG_UPDATE_CURRENT)
      } else {
        PendingIntent.getService(context, 42, playIntent!!, PendingIntent.FLAG_UPDATE_CURRENT)
      }
      views.setOnClickPendingIntent(R.id.iv_widget_bell, pendingIntent)
      appWidgetManager.updateAppWidget(appWidgetId, views)
    }
  }

  private fun isMyServiceRunning(context: Context): Boolean {
    try {
      val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      // Any exception during the lookup is treated as the service not running.
      for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (BellService::class.java.name == service.service.className) {
          return true
        }
      }
    } catch (e: Exception) {
      return false
    }

    return false
  }

  private fun initBell(context: Context) {
    if (isMyServiceRunning(context)) {
      context.stopService(playIntent)
    }
    val sharedPref = context.getSharedPreferences(MainActivity.BELL_SHARED_PREFS, Context.MODE_PRIVATE)
    val selectedBellId = sharedPref.getString(MainActivity.PREFS_CHOSEN_BELL, MainActivity.DEFAULT_BELL_ID)
    val bellArray = BellUtil.getBellArray()
    // Throws if the stored id is null or BellUtil finds no bell for it.
    bell = BellUtil.getBellForId(bellArray, selectedBellId!!)!!
  }

}
