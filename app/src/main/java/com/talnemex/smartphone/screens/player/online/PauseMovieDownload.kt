/*
 * Function value that pauses a movie's download by passing the movie's id to
 * DownloadsManager.pauseDownload.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

val pauseMovieDownload: suspend (MovieDetailsItem) -> Unit = { item: MovieDetailsItem ->
    DownloadsManager.pauseDownload(item.id)
}
