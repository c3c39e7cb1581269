package com.talnemex.kotlin.extensions.constraint

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/** This set, made a copy of [layout]'s constraints. */
fun ConstraintSet.from(layout: ConstraintLayout): ConstraintSet = apply { clone(layout) }

/** This set, made a copy of [set] and then changed by [changes]. */
fun ConstraintSet.from(set: ConstraintSet, changes: ConstraintSetChanges.() -> Unit = {}): ConstraintSet = apply {
    clone(ConstraintSetChanges().apply { clone(set); changes() })
}

/** A constraint set being changed, which can also show and hide views. */
class ConstraintSetChanges : ConstraintSet() {
    fun show(vararg views: View) = views.forEach { setVisibility(it.id, View.VISIBLE) }

    fun hide(vararg views: View) = views.forEach { setVisibility(it.id, View.GONE) }
}
