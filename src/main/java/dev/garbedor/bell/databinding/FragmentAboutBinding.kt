/*
 * Finds the version text and the three cards of the about layout once, when built, so each is a
 * plain field. A root lacking any of these ids fails at construction, since the fields are
 * non-null. inflate inflates fragment_about into the given parent and wraps the root.
 */
package dev.garbedor.bell.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import dev.garbedor.bell.R

/**
 * Written by hand in place of the generated binding of fragment_about.
 */
class FragmentAboutBinding(root: View) : PlainBinding(root) {
    val tvVersion: TextView = root.findViewById(R.id.tv_version)
    val cvFeedback: CardView = root.findViewById(R.id.cv_feedback)
    val cvShare: CardView = root.findViewById(R.id.cv_share)
    val cvContact: CardView = root.findViewById(R.id.cv_contact)

    companion object {
        // JvmStatic exposes inflate to Java callers as a static method.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAboutBinding(inflater.inflate(R.layout.fragment_about, parent, attachToParent))
    }
}
