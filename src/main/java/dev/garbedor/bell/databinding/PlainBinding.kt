package dev.garbedor.bell.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Base of the bindings written by hand in place of generated ones: their layouts bind no
 * expressions, so there is nothing to observe or execute.
 */
abstract class PlainBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() = Unit
    override fun invalidateAll() = Unit
    override fun hasPendingBindings() = false
}
