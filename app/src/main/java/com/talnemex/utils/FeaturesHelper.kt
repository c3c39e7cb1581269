/*
 * Finds the features in the available_features resource array that the user has not yet seen,
 * building each from its own typed array and dropping names already stored in preferences. Calling
 * saveSeenFeatureNames marks the current new features as seen for later instances.
 */
package com.talnemex.utils

import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.libcommonutils.PreferenceUtil

import java.io.Serializable

class FeaturesHelper {
    /**
     * Must stay above newFeatures, because property initializers run in order and buildNewFeatures
     * reads this set.
     */
    private val seenFeatureNames = loadSeenFeatureNames()
    val newFeatures = buildNewFeatures()

    fun saveSeenFeatureNames() {
        // Duplicates are not removed here; they collapse into a set on the next load.
        PreferenceUtil.saveStringList(SEEN_FEATURES_LIST_KEY, seenFeatureNames.toList() + newFeatures.map { it.featureName })
    }

    fun hasNewFeatures(): Boolean = newFeatures.isNotEmpty()

    private fun loadSeenFeatureNames(): Set<String> = (PreferenceUtil.readStringList(SEEN_FEATURES_LIST_KEY) ?: listOf()).toSet()

    private val resources
        get() = TvApplication.instance.resources

    /**
     * Entries whose info cannot be built come back null and are dropped, and the outer array is
     * recycled only after every entry has been read.
     */
    private fun buildNewFeatures(): List<FeatureInfo> = resources.obtainTypedArray(R.array.available_features).run {
        (0 until length())
            .mapNotNull { buildFeaturesInfo(getResourceId(it, 0)) }
            .filterNot { seenFeatureNames.contains(it.featureName) }
            .also { recycle() }
    }

    private fun buildFeaturesInfo(@ArrayRes featureId: Int): FeatureInfo? =
        try {
            resources.obtainTypedArray(featureId).let { array ->
                try {
                    val featureName = resources.getResourceEntryName(featureId)
                    // Each feature array is expected to hold a title string, a description string,
                    // a drawable and a colour at indices 0 to 3; a missing string throws, and that
                    // feature is skipped.
                    val title = resources.getString(array.getResourceId(0, 0))
                    val description = resources.getString(array.getResourceId(1, 0))
                    val imageRes = array.getResourceId(2, 0)
                    val colorIndicator = array.getResourceId(3, 0)

                    FeatureInfo(featureName, title, description, imageRes, colorIndicator)
                } finally {
                    array.recycle()
                }
            }
        } catch (ex: Exception) {
            Log.e(ex)
            CrashReporter.nonFatal(this, ex)
            null
        }

    data class FeatureInfo(
        val featureName: String,
        val title: String,
        val description: String,
        @DrawableRes val imageRes: Int,
        @ColorRes val colorIndicator: Int
    ) : Serializable

    companion object {
        private const val SEEN_FEATURES_LIST_KEY = "seen_features_list"
    }
}
