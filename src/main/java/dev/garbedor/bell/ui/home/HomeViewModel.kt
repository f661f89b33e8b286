/*
 * An empty ViewModel: HomeFragment obtains it but keeps no data there.
 */
package dev.garbedor.bell.ui.home

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel()
