/*
 * Shows a nullable float from the controls UI state as a progress bar with a percent label, and
 * hides the container when the getter returns null. The value is scaled by the bar's max. Results
 * up to max fill the secondary progress. Results from above max up to 200 keep the secondary
 * progress full and show the overflow as primary progress. The label shows the scaled number and
 * is shifted vertically to follow the fill.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState

class ValueProgressHolder(
    private val container: View,
    private val progress: ProgressBar,
    private val percent: TextView,
    private val getValue: (ControlsUiModeState) -> Float?
) {
    fun update(state: ControlsUiModeState) {
        val value = getValue(state)
        if (value != null) {
            val maxValue = MAX_VALUE
            // With max 100, a value of 1.5 gives 150.
            val number = (value * progress.max).toInt()
            // Values above the bar's max fill the secondary progress and show the overflow as primary progress
            when {
                // With max 100, 150 gives secondary 100 and primary (149 % 100) + 1 = 50, and 200
                // gives primary 100 rather than 0.
                number > progress.max && number <= maxValue -> setProgress(
                    progress.max,
                    (number - 1) % progress.max + 1,
                    number
                )
                else -> setProgress(number, 0, number)
            }
        }

        container.setVisible(value != null)
    }

    private fun setProgress(secondary: Int, primary: Int, total: Int) {
        progress.run {
            secondaryProgress = secondary
            progress = primary
        }
        // The label follows the primary fill when there is one, and otherwise the secondary fill.
        val value = if (primary != 0) primary else secondary
        percent.run {
            text = String.format(progress.resources.getString(R.string.percent), total)
            translationY = getPercentTranslationY(value)
        }
    }

    /**
     * Zero at half of max and negative (upward) above it; for example, height 40, max 100 and a
     * fill of 75 give -(40 × 25 / 100) = -10.
     */
    private fun getPercentTranslationY(totalProgress: Int): Float =
        -(progress.height.toFloat() * (totalProgress - progress.max / 2) / progress.max)

    companion object {
        private const val MAX_VALUE = 200
    }
}
