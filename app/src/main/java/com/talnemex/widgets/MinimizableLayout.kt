/*
 * The state changes only through setState. It scales the view about its bottom-right corner (1
 * when maximized or closed, 0.5 when minimized), animated over 200 ms unless animations are
 * disabled. Then it updates the sibling view and notifies the listener. onInterceptTouchEvent
 * records the down point and claims the gesture once it passes the slop. onTouchEvent then decides
 * on ACTION_UP from the total movement. When the layout is closed or touch is disabled, it takes
 * no touches at all.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A layout (the player) that is maximized (fills its parent), minimized (a small window at the
 * bottom end) or closed, as it starts. Dragging it down minimizes it, swiping the minimized one
 * sideways closes it, a tap on the minimized one maximizes it again. The view after it in its
 * parent (the player's details, below it) shows only while it is shown and maximized.
 */
class MinimizableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnStateChangedListener {
        fun onStateChanged(newState: Int)
    }

    var state = STATE_CLOSED
        private set
    var isDragging = false
        private set

    val isMaximized get() = state == STATE_MAXIMIZED
    val isMinimized get() = state == STATE_MINIMIZED
    val isClosed get() = state == STATE_CLOSED

    private var listener: OnStateChangedListener? = null
    private var touchEnabled = true
    private var animationsDisabled = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        this.listener = listener
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setForceDisableResizeAnimations(disabled: Boolean) {
        animationsDisabled = disabled
    }

    fun maximize() = setState(STATE_MAXIMIZED)

    fun minimize() = setState(STATE_MINIMIZED)

    fun close() = setState(STATE_CLOSED)

    /** Moves the layout with a drawer that slides open by [slideOffset] of its [width]. */
    fun slideHorizontally(slideOffset: Float, left: Int, width: Int) {
        // left ≥ 0 moves the layout right, otherwise left. An offset of 0.5 on a 300 px drawer
        // moves it 150 px.
        translationX = if (left >= 0) slideOffset * width else -slideOffset * width
    }

    private fun setState(newState: Int) {
        // Repeating the current state does nothing, so the listener hears only real changes.
        if (state == newState) return
        state = newState
        val scale = if (newState == STATE_MINIMIZED) MINIMIZED_SCALE else 1f
        // The pivot sits at the bottom-right corner, so a 400 px wide view scaled to 0.5 keeps its
        // 200 px at the right edge.
        pivotX = width.toFloat()
        pivotY = height.toFloat()
        if (animationsDisabled) {
            scaleX = scale
            scaleY = scale
        } else {
            animate().scaleX(scale).scaleY(scale).setDuration(ANIMATION_MS).start()
        }
        updateDependentView()
        listener?.onStateChanged(newState)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        updateDependentView()
    }

    private fun updateDependentView() {
        val group = parent as? ViewGroup ?: return
        // Takes the next sibling by index. When this is the last child there is none, and nothing
        // changes.
        group.getChildAt(group.indexOfChild(this) + 1)?.visibility =
            if (visibility == View.VISIBLE && isMaximized) View.VISIBLE else View.GONE
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || isClosed) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
            }
            // When minimized, a sideways move past the slop starts a drag. When maximized, only a
            // downward move does, so other moves leave touches to the children.
            MotionEvent.ACTION_MOVE -> isDragging = isMinimized && abs(event.rawX - downX) > touchSlop ||
                    isMaximized && event.rawY - downY > touchSlop
        }
        // A minimized layout takes every touch from its children, so a plain tap reaches
        // onTouchEvent and can maximize it.
        return isDragging || isMinimized
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || isClosed) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                when {
                    // With a height of 900, a drag of more than 300 px down minimizes. With a
                    // width of 400, a minimized layout closes after a sideways move over 400 * 0.5
                    // / 2 = 100 px.
                    isMaximized && dy > height / 3 -> minimize()
                    isMinimized && abs(dx) > width * MINIMIZED_SCALE / 2 -> close()
                    isMinimized && abs(dx) < touchSlop && abs(dy) < touchSlop -> maximize()
                }
                isDragging = false
            }
            MotionEvent.ACTION_CANCEL -> isDragging = false
        }
        // Claims each event it gets while active, so the rest of the gesture comes here.
        return true
    }

    companion object {
        const val STATE_MAXIMIZED = 0
        const val STATE_MINIMIZED = 1
        const val STATE_CLOSED = 2
        private const val MINIMIZED_SCALE = 0.5f
        private const val ANIMATION_MS = 200L
    }
}
