package androidx.databinding

import android.view.View
import dev.garbedor.bell.R
import dev.garbedor.bell.databinding.RateDialogBinding

/**
 * Written by hand in place of the generated mapper that DataBindingUtil loads: it knows the one
 * layout inflated through DataBindingUtil, rate_dialog.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.rate_dialog) RateDialogBinding(view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null
    override fun getLayoutId(tag: String?) = 0
    override fun convertBrIdToString(localId: Int): String? = null
}
