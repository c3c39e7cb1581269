/*
 * Hands a movie to DownloadsManager to queue or start its download, from a coroutine.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

internal suspend fun downloadMovie(item: MovieDetailsItem) {
    DownloadsManager.queueOrStartMovieDownload(item)
}
