/*
 * Watches the presenter's related-content states and keeps the media controls showing the matching
 * related list: movie details give a MoviesRelatedAdapter, episode details give an
 * EpisodesRelatedAdapter, and Hidden clears the list. Picking an item in either list first puts
 * its identity into the queue, then has the view switch to it. Asking for a movie's details opens
 * the movie screen through the router.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.related.RelatedContentState
import com.talnemex.v3.items.ContentIdentity

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

suspend fun OnlinePlayerScreenPresenter.collectRelatedContent() {
    relatedContentFlow.asFlow().collect {
        when (it) {
            is RelatedContentState.MovieRelated -> {
                val movie = it.item
                // When details is null, this state shows nothing. Each details value emitted
                // replaces the adapter. Because collect suspends until this flow ends, later
                // related-content states are handled only after that.
                movie.details?.collect { details ->
                    mediaControlViews.set(
                        MoviesRelatedAdapter(
                            items = details.related,
                            onItemClick = { relatedItem ->
                                launch {
                                    // The queue takes the new movie identity before the view
                                    // switches. Both steps run in a launched coroutine, so the
                                    // click handler returns at once.
                                    queue.setContent(ContentIdentity.Movie(relatedItem.id))
                                    // The label picks the presenter's withView explicitly from
                                    // inside the launch lambda.
                                    this@collectRelatedContent.withView {
                                        switchToRelatedContent(relatedItem)
                                    }
                                }
                            },
                            onItemShowDetails = { relatedItem ->
                                withView { router.showMovie(relatedItem.identity) }
                            },
                            onDownloadItem = {},
                            onRemoveDownloadItem = {},
                            onCancelDownloadItem = {},
                            onRetryDownloadItem = {},
                            onClearDownloadItemError = {}
                        )
                    )
                }
            }
            is RelatedContentState.EpisodeRelated -> {
                val episode = it.item
                episode.details?.collect { details ->
                    mediaControlViews.set(
                        EpisodesRelatedAdapter(details.episodeRelated) { relatedItem ->
                            launch {
                                // This follows the same order as the movie branch, but uses an
                                // episode identity.
                                queue.setContent(ContentIdentity.Episode(relatedItem.id))
                                this@collectRelatedContent.withView {
                                    switchToRelatedContent(relatedItem)
                                }
                            }
                        }
                    )
                }
            }
            is RelatedContentState.Hidden -> {
                // Passing null removes any related list that was set earlier.
                mediaControlViews.set(null)
            }
        }
    }
}
