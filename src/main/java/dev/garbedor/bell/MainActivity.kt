/*
 * Sets up the main screen: after inflating the layout it links the bottom navigation bar to the
 * navigation host so tab taps switch destinations. It then builds a RateDialog over
 * SharedPreferenceUtils, calls initShouldShowRate on it, and applies the night mode that
 * ThemeProvider reads from preferences.
 */
package dev.garbedor.bell

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.garbedor.bell.ui.settings.ThemeProvider
import dev.garbedor.bell.utils.RateDialog
import dev.garbedor.bell.utils.SharedPreferenceUtils

class MainActivity : AppCompatActivity() {

    var rateDialog: RateDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)

        navView.setupWithNavController(navController)

        // Kept in a field so other code can reach the same dialog instance after creation.
        rateDialog = RateDialog(SharedPreferenceUtils(this))

        rateDialog?.initShouldShowRate()
        AppCompatDelegate.setDefaultNightMode(
                ThemeProvider(this).getThemeFromPreferences()
        )
    }

    companion object {
        /**
         * BellService passes this file name and key to getSharedPreferences, and uses
         * DEFAULT_BELL_ID when no bell id has been stored.
         */
        val BELL_SHARED_PREFS = "BELL_SHARED_PREFS"
        val PREFS_CHOSEN_BELL = "chosen_bell"
        val DEFAULT_BELL_ID = "service"
    }
}
