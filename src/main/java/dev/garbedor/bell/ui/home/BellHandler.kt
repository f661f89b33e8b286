/*
 * Contract for ringing a bell, triggered with the view that asked.
 */
package dev.garbedor.bell.ui.home

import android.view.View

interface BellHandler {
	fun ringBell(view: View)
}
