/*
 * Persists the rating counter in the app's default shared preferences.
 */
package dev.garbedor.bell.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import dev.garbedor.bell.constants.SharedPreferenceKeys

class SharedPreferenceUtils(private val context: Context) {
    private var sharedPrefs: SharedPreferences

    init {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getRatingCounter(): Int {
        // Returns 1 until a value is stored, so a fresh install starts the cycle at 1.
        return sharedPrefs.getInt(SharedPreferenceKeys.RATING_INDEX, 1)
    }

    fun setRatingCounter(counter: Int) {
        val editor: SharedPreferences.Editor = sharedPrefs.edit()
        editor.putInt(SharedPreferenceKeys.RATING_INDEX, counter)
        // commit writes synchronously on the calling thread.
        editor.commit()
    }
}
