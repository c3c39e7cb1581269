/*
 * On each attach, shows the version at once and the document links later, whenever the config is
 * ready.
 */
package com.talnemex.smartphone.screens.about

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libapplication.common.ApplicationInfoHelper
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.ConfigManager

/** The app's version, and its documents' links from the config. */
class AboutScreenPresenter : MvpPresenter<AboutScreenView>() {

    override fun onViewAttached() {
        super.onViewAttached()
        withView { showVersion(ApplicationInfoHelper.getVersionNameFull(ApplicationBase.instance)) }
        // Runs again on every attach, so the links are asked for each time the view comes back.
        runWhileViewAttached(ConfigManager.getInstance().configAsync.toTask { config ->
            withView { showLinks(config.eulaPath, config.privacyPath) }
        })
    }
}
