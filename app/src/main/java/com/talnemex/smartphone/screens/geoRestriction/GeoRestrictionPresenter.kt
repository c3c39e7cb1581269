/*
 * Loads the geo-restriction settings and turns them into a view state whose optional actions are
 * references to this presenter's methods, or null when an action is unavailable. Rendering is
 * attempted both after the settings load and when a view attaches, so whichever of the two happens
 * last draws the screen. Until settings are set, renderState does nothing. Each action method
 * forwards to the matching view callback.
 */
package com.talnemex.smartphone.screens.geoRestriction

import com.talnemex.api.TokenAuthenticator
import com.talnemex.features.geoRestriction.GeoRestrictionSettings
import com.talnemex.features.geoRestriction.GeoRestrictionSettingsRepository
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.downloads.DownloadsManager

class GeoRestrictionPresenter : MvpPresenter<GeoRestrictionView>() {

    private var settings: GeoRestrictionSettings? = null

    init {
        runWhilePresenterAlive {
            // Assigned before renderState so that the settings?.let guard in it can pass.
            settings = GeoRestrictionSettingsRepository.getSettings()
            renderState()
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        renderState()
    }

    private fun renderState() {
        // Sign-in is offered only when userNeedAuth() is true and allowVipAccess is set; if
        // userNeedAuth() returns false, the action is null whatever allowVipAccess says.
        settings?.let { settings ->
            withView {
                // Actions that are not available are passed as null
                renderState(
                    GeoRestrictionView.State(
                        title = settings.title,
                        subtitle = settings.subtitle,
                        signInAction = if (TokenAuthenticator.getInstance().userNeedAuth() && settings.allowVipAccess)
                            ::signIn else null,
                        reportProblemAction = if (settings.useFeedback)
                            ::reportProblem else null,
                        launchInternationalVersionAction = if (settings.internationalVersionLink != null)
                            ::launchInternationalVersion else null,
                        goToDownloadsAction = if (DownloadsManager.featureEnabled)
                            ::goToDownloads else null
                    )
                )
            }
        }
    }

    internal fun reportProblem() {
        withView { reportProblemAction() }
    }

    internal fun signIn() {
        withView { signInFlowAction() }
    }

    internal fun launchInternationalVersion() {
        // Does nothing if the settings are not loaded yet or have no link, which matches the null
        // action that renderState passes in that case.
        settings?.internationalVersionLink?.let {
            withView { launchInternationalVersionAction(it) }
        }
    }

    internal fun goToDownloads() {
        withView { goToDownloadsAction() }
    }

}
