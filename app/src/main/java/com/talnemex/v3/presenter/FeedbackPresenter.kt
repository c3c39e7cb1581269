/*
 * Once the view is attached, waits for the config, builds the form URL from its template and the
 * device id, and hands that URL to the view.
 */
package com.talnemex.v3.presenter

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libdeviceutils.DeviceIdUtils
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.contract.Feedback

/** Opens the feedback form that the config names (feedback_url_template, with {device_id} filled). */
class FeedbackPresenter : MvpPresenter<Feedback.View>() {

    override fun onViewAttached() {
        super.onViewAttached()
        // The config task runs only while the view stays attached; String.replace fills every
        // {device_id} in the template, not just the first.
        runWhileViewAttached(ConfigManager.getInstance().configAsync.toTask { config ->
            val url = config.feedbackUrlTemplate.replace("{device_id}", DeviceIdUtils.getDeviceId(ApplicationBase.instance))
            withView { showPage(url) }
        })
    }
}
