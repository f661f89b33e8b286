package dev.garbedor.bell.ui.settings

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.preference.PreferenceManager
import dev.garbedor.bell.R
import java.security.InvalidParameterException

/**
 * Maps the stored theme choice strings to AppCompatDelegate night-mode constants.
 */
class ThemeProvider(private val context: Context) {

  fun getThemeFromPreferences(): Int {
    val themePreference = PreferenceManager.getDefaultSharedPreferences(context).getString(
        context.getString(R.string.theme_entry_key),
        context.getString(R.string.theme_entry_key_system)
    )
    // An unset preference falls back to the system key, so it gives MODE_NIGHT_FOLLOW_SYSTEM. -1
    // comes back only if getString returns null.
    return themePreference?.let { getTheme(themePreference) } ?: -1
  }

  fun getTheme(selectedTheme: String): Int =
      if (selectedTheme == context.getString(R.string.theme_entry_key_dark)) {
        MODE_NIGHT_YES
      } else if (selectedTheme == context.getString(R.string.theme_entry_key_light)) {
        MODE_NIGHT_NO
      } else if (selectedTheme == context.getString(R.string.theme_entry_key_system)) {
        MODE_NIGHT_FOLLOW_SYSTEM
      } else {
        // Any stored value outside the three keys makes both methods throw, including
        // getThemeFromPreferences.
        throw InvalidParameterException("Theme not defined for $selectedTheme")
      }
}
