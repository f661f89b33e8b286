/*
 * Holds the views of the home layout, found once when built, and wires the big bell's tap to a
 * replaceable handler. inflate inflates fragment_home and wraps its root. Until handler is first
 * set, no click listener is installed, so a tap on the bell does nothing.
 */
package dev.garbedor.bell.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import dev.garbedor.bell.R
import dev.garbedor.bell.ui.home.BellHandler

/**
 * Written by hand in place of the generated binding of fragment_home: a tap on the big bell calls
 * handler.ringBell with the tapped view.
 */
class FragmentHomeBinding(root: View) : PlainBinding(root) {
    val svHomeBells: NestedScrollView = root.findViewById(R.id.sv_home_bells)
    val ivHomeBell: ImageView = root.findViewById(R.id.iv_home_bell)
    val rvBells: RecyclerView = root.findViewById(R.id.rv_bells)
    val adViewContainer: FrameLayout = root.findViewById(R.id.ad_view_container)

    var handler: BellHandler? = null
        set(value) {
            field = value
            // The lambda reads field when the tap happens, so a later assignment takes effect
            // without registering again, and a null handler turns the tap into a no-op.
            ivHomeBell.setOnClickListener { view -> field?.ringBell(view) }
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent))
    }
}
