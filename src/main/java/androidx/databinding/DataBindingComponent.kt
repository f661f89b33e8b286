package androidx.databinding

/**
 * Written by hand in place of the generated interface: this app sets no binding adapters.
 */
interface DataBindingComponent
