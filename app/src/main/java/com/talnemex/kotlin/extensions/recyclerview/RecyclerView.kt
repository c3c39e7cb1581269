package com.talnemex.kotlin.extensions.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/** Adds [space] pixels after the last item, along the list's orientation. */
fun RecyclerView.addEndSpaceDecoration(space: Int) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
                if (parent.layoutManager?.canScrollHorizontally() == true) outRect.right = space else outRect.bottom = space
            }
        }
    })
}

/** Items that change are redrawn in place, without the default cross-fade. */
fun RecyclerView.disableDefaultChangeAnimation() {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
}
