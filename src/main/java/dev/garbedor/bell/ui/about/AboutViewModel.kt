/*
 * Empty ViewModel that AboutFragment obtains; it holds no state.
 */
package dev.garbedor.bell.ui.about

import androidx.lifecycle.ViewModel

class AboutViewModel : ViewModel() {


}
