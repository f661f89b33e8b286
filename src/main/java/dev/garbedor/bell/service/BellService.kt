/*
 * Plays the chosen bell sound on each start request, then stops itself after a quiet period. On
 * creation it reads the chosen bell id from shared preferences, finds that bell, loads its sound
 * into a SoundPool, and on Android O or later runs in the foreground with a notification. Both
 * onStartCommand and the load-complete listener call ringBell. ringBell cancels any pending
 * cleanup, plays the sound and schedules cleanup again. Cleanup removes the foreground
 * notification and stops the service, so calls that arrive close together keep it alive.
 */
package dev.garbedor.bell.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.IBinder
import androidx.annotation.RequiresApi
import dev.garbedor.bell.MainActivity
import dev.garbedor.bell.data.model.BellItem
import dev.garbedor.bell.utils.BellNotification
import dev.garbedor.bell.utils.BellUtil

class BellService : Service() {

    /**
     * Sample id returned by SoundPool.load, and play() uses it; it stays 0 until loadSound runs.
     */
    private var soundID: Int = 0
    private lateinit var soundPool: SoundPool
    private var bell: BellItem? = null
    private val handler = Handler()
    private lateinit var cleanUpRunnable: Runnable
    private lateinit var notificationUtil: BellNotification

    override fun onCreate() {
        super.onCreate()
        // The order matters: the load listener can call ringBell, which needs cleanUpRunnable, and
        // loadSound reads bell, so initBell must come first.
        initCleanUpRunnable()
        initBell()
        initAndLoadSound()
        notificationUtil = BellNotification(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification()
        }
    }

    private fun initCleanUpRunnable() {
        cleanUpRunnable = Runnable {
            removeNotification()
            stopSelf()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun showNotification() {
        notificationUtil.initWidgetChannel()
        startForeground(BellNotification.NOTIFICATION_WIDGET_ID, notificationUtil.initWidgetBuilder().build())
    }

    private fun removeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ringBell()
        // START_NOT_STICKY means the system does not recreate the service if it is killed.
        return Service.START_NOT_STICKY
    }

    // Plays the bell and restarts the delay after which the service stops itself
    private fun ringBell() {
        handler.removeCallbacks(cleanUpRunnable)
        soundPool.play(soundID, 1.0f, 1.0f, 1, 0, 1.0f)
        // Cleanup runs 7000 ms after the latest ring; a ring within that window cancels it and
        // starts a new 7000 ms wait.
        handler.postDelayed(cleanUpRunnable, 7000)
    }

    private fun initBell() {
        val prefs: SharedPreferences = this.getSharedPreferences(MainActivity.BELL_SHARED_PREFS, Context.MODE_PRIVATE)
        val bellIdOption = prefs.getString(MainActivity.PREFS_CHOSEN_BELL, MainActivity.DEFAULT_BELL_ID)
        val bellArray = BellUtil.getBellArray()
        // Both !! throw if no id was read or no bell matches the stored id, so onCreate fails.
        bell = BellUtil.getBellForId(bellArray, bellIdOption!!)!!
    }

    private fun initAndLoadSound() {
        // With room for up to 10 streams, rings that come fast can overlap instead of cutting each
        // other off.
        soundPool = SoundPool.Builder().setMaxStreams(10).build()
        loadSound()
        // Rings as soon as the sample has loaded, on the service's first start.
        soundPool.setOnLoadCompleteListener { _, _, _ ->
            ringBell()
        }
    }

    private fun loadSound() {
        soundID = soundPool.load(this, bell!!.soundId, 1)
    }

    override fun onDestroy() {
        // After release, the pool can play nothing more.
        soundPool.release()
    }
}
