/*
 * A callback that reports a tapped bell to its listener, which HomeFragment implements.
 */
package dev.garbedor.bell.ui.home

import dev.garbedor.bell.data.model.BellItem

interface ItemClickListener {
    fun onBellClicked(bell: BellItem)
}
