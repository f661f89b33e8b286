/*
 * Grid layout manager that sets its column count from the padded width (or height, when
 * horizontal) divided by a fixed column width, and recomputes only after the width changes.
 */
package dev.garbedor.bell.ui.home

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

class AutoFitGridLayoutManager(context: Context, columnWidth: Int) : GridLayoutManager(context, /* spanCount= */ 1) {

    private var columnWidth: Int = 0
    private var columnWidthChanged = true

    init {
        setColumnWidth(columnWidth)
    }

    /**
     * Zero, negative and unchanged widths are ignored, so the previous count stays; a real change
     * flags a recompute on the next layout.
     */
    private fun setColumnWidth(newColumnWidth: Int) {
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth
            columnWidthChanged = true
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        if (columnWidthChanged && columnWidth > 0) {
            val totalSpace: Int = if (orientation == VERTICAL) {
                width - paddingRight - paddingLeft
            } else {
                height - paddingTop - paddingBottom
            }
            // Integer division rounds down and at least one span is kept: 1000 px of space with
            // 300 px columns gives 3 spans, and 200 px gives 1.
            val newSpanCount = max(1, totalSpace / columnWidth)
            spanCount = newSpanCount
            columnWidthChanged = false
        }
        super.onLayoutChildren(recycler, state)
    }
}
