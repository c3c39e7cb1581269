/*
 * Binds the quality and Wi-Fi-only settings row. User actions go out through the two callbacks,
 * and the new state comes back through bind.
 */
package com.talnemex.smartphone.screens.downloads.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R

/** The quality row (choosing it asks for a quality) and the Wi-Fi only switch. */
class DownloadsSettingsFooterViewHolder(
    view: View,
    onQualityClick: () -> Unit,
    private val onWifiOnlyChanged: (Boolean) -> Unit
) : TypedViewHolder<DownloadsSettingsFooter>(view) {
    private val quality = view.findViewById<TextView>(R.id.quality)
    private val wifiOnly = view.findViewById<CompoundButton>(R.id.wifiOnly)

    init {
        view.findViewById<View>(R.id.qualityRow).setOnClickListener { onQualityClick() }
    }

    override fun bind(item: DownloadsSettingsFooter) {
        quality.setText(item.quality.titleRes)
        // The listener is removed before isChecked is set, so binding doesn't report a change that
        // would make the presenter write the preference and render again.
        wifiOnly.setOnCheckedChangeListener(null)
        wifiOnly.isChecked = item.wifiOnly
        wifiOnly.setOnCheckedChangeListener { _, checked -> onWifiOnlyChanged(checked) }
    }
}
