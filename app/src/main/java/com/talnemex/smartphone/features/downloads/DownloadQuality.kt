package com.talnemex.smartphone.features.downloads

import androidx.annotation.StringRes
import com.talnemex.smartphone.R

/** The quality a content is downloaded in: the lowest, a middle or the highest variant of its stream. */
enum class DownloadQuality(@StringRes val titleRes: Int) {
    LOW(R.string.download_quality_low),
    MEDIUM(R.string.download_quality_medium),
    HIGH(R.string.download_quality_high)
}
