package dev.garbedor.bell.databinding

import android.view.View
import android.widget.Button
import dev.garbedor.bell.R

/**
 * Written by hand in place of the generated binding of rate_dialog; DataBindingUtil creates it
 * through androidx.databinding.DataBinderMapperImpl.
 */
class RateDialogBinding(root: View) : PlainBinding(root) {
    val btnRate: Button = root.findViewById(R.id.btn_rate)
    val btnLater: Button = root.findViewById(R.id.btn_later)
    val btnNever: Button = root.findViewById(R.id.btn_never)
}
