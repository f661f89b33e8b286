/*
 * Shows a Material snackbar on the given view from either literal text or a string resource id,
 * letting the text wrap to ten lines and adding an OK dismiss action when the bar stays
 * indefinitely.
 */
package dev.garbedor.bell.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import dev.garbedor.bell.R

class SnackHelper(
    private val view: View,
    private val context: Context
) {
    /**
     * Messages that are neither String nor Int, null included, show nothing.
     */
    fun createSnack(message: Any?, length: Int = Snackbar.LENGTH_LONG) {
        if (message is String) {
            showSnack(message, length)
        }
        if (message is Int) {
            // An Int is read as a string resource id.
            val stringMessage = context.getString(message)
            showSnack(stringMessage, length)
        }
    }

    private fun showSnack(message: String, length: Int) {
        val snack = Snackbar.make(view, message, length)
        val tv = snack.view.findViewById<TextView>(R.id.snackbar_text)
        tv.maxLines = 10
        if (length == Snackbar.LENGTH_INDEFINITE) {
            snack.setAction("OK", View.OnClickListener {
                snack.dismiss()
            })
        }
        try {
            snack.show()
        } catch (e: Exception) {
        }
    }
}
