/*
 * Holds the string key name for a rating index in shared preferences.
 */
package dev.garbedor.bell.constants

class SharedPreferenceKeys {

    companion object {
        const val RATING_INDEX = "rating_index"
    }
}
