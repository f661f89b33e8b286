/*
 * Sets up a silent, ongoing widget notification. initWidgetChannel registers a quiet channel on
 * Android O and later, and initWidgetBuilder returns a builder for that channel whose tap opens
 * MainActivity. On O and later the channel must exist before a notification built for it is
 * posted, so initWidgetChannel runs first. The builder is returned unposted, so callers can adjust
 * and post it themselves.
 */
package dev.garbedor.bell.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import dev.garbedor.bell.MainActivity
import dev.garbedor.bell.R

const val NOTIFICATION_CHANNEL_WIDGET = "bellz_widget"

class BellNotification(private val context: Context) {
    fun initWidgetChannel() {
        // Channels exist only from API 26; on older versions sound and vibration are switched off
        // per notification in initWidgetBuilder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = context.getString(R.string.channel_notification__widget_name)
            val channelDescription = context
                    .getString(R.string.channel_notification__widget_description)

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_WIDGET, channelName, importance).apply {
                description = channelDescription
                setSound(null, null)
                enableVibration(false)
            }
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    fun initWidgetBuilder(): NotificationCompat.Builder {
        val notificationBuilder: NotificationCompat.Builder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later the builder must name the same channel ID that
                    // initWidgetChannel registered.
                    NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_WIDGET)
                } else {
                    NotificationCompat.Builder(context)
                }

        // Ongoing stops the user from swiping it away, and setDefaults(0) with null sound and
        // vibration keeps pre-O devices silent, matching the channel settings.
        notificationBuilder
                .setOngoing(true)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_widget_title))
                .setContentText(context.getString(R.string.notification_widget_text))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE)

        addOpenAppIntent(notificationBuilder)

        return notificationBuilder
    }

    private fun addOpenAppIntent(notificationBuilder: NotificationCompat.Builder) {
        val notificationIntent = Intent(context, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it the
        // intent rather than stacking a new instance.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // and its extras are replaced.
        val contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(contentIntent)
    }

    companion object {
        const val NOTIFICATION_WIDGET_ID = 1337
    }

}
