/*
 * Implements FlowCollector so it can be passed to a flow's collect, routing related-content
 * updates into the player presenter.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.related.RelatedContentState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each emitted [RelatedContentState] to the [OnlinePlayerScreenPresenter].
 */
class RelatedContentCollector(
    private val presenter: OnlinePlayerScreenPresenter
) : FlowCollector<RelatedContentState> {
    /**
     * The flow's next value is not emitted until this call returns.
     */
    override suspend fun emit(value: RelatedContentState) {
        presenter.onRelatedContentChanged(value)
    }
}
