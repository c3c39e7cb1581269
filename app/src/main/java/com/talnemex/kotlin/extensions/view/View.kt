package com.talnemex.kotlin.extensions.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/** The group's children, as they are now. */
val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

fun View.getVisible(): Boolean = visibility == View.VISIBLE

/** Shows the view, or removes it from the layout (GONE). */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Hides the view but keeps its place (INVISIBLE), or shows it. */
fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

var View.visible: Boolean
    @JvmName("isVisibleProperty") get() = getVisible()
    @JvmName("setVisibleProperty") set(value) = setVisible(value)

var View.invisible: Boolean
    get() = visibility == View.INVISIBLE
    @JvmName("setInvisibleProperty") set(value) = setInvisible(value)

/** A view of [layout], made with this group as its parent but not added to it. */
fun ViewGroup.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/** A view of [layout], added to this group. */
fun ViewGroup.inflateAndAttach(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false).also { addView(it) }

/** Runs [action] once, at the next global layout of the view's tree. */
fun View.runOnceWhenGlobalLayoutChanged(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

/** Shows [text], or hides the view when there is none. */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    setVisible(!text.isNullOrEmpty())
}

/** Shows the text of [text], or hides the view when it is null. */
fun TextView.setTextResOrHide(@StringRes text: Int?) {
    if (text != null) setText(text)
    setVisible(text != null)
}
