/*
 * Builds its whole view in code rather than from a layout: a vertical list inside a ScrollView,
 * with an image, title and description per feature and one OK button last. The one FeaturesHelper
 * made here supplies the features and, on the click, records them as seen, so both steps use the
 * same instance. The host learns of it only through NewFeaturesCallback.
 */
package com.talnemex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.talnemex.smartphone.R
import com.talnemex.utils.FeaturesHelper

/**
 * Shows the features the user has not seen (FeaturesHelper), each with its title, description,
 * image and colour; its button marks them seen and tells the hosting activity.
 */
class NewFeaturesFragment : Fragment() {

    /** The activity that hosts the fragment. */
    interface NewFeaturesCallback {
        /**
         * Called after the click has saved the features as seen; a host that doesn't implement
         * this is not told.
         */
        fun onFeaturesShown()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val helper = FeaturesHelper()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        helper.newFeatures.forEach { feature ->
            list.addView(ImageView(context).apply {
                setImageResource(feature.imageRes)
                // The image sits on the feature's colour, resolved from its colour resource.
                setBackgroundColor(ContextCompat.getColor(context, feature.colorIndicator))
            })
            list.addView(TextView(context).apply { id = R.id.title; text = feature.title })
            list.addView(TextView(context).apply { id = R.id.description; text = feature.description })
        }
        list.addView(Button(context).apply {
            id = R.id.positiveButton
            setText(R.string.ok)
            setOnClickListener {
                helper.saveSeenFeatureNames()
                (activity as? NewFeaturesCallback)?.onFeaturesShown()
            }
        })
        return ScrollView(context).apply { addView(list) }
    }
}
