/*
 * Function value that resumes a movie's download by passing the movie's id to
 * DownloadsManager.resumeDownload.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

val resumeMovieDownload: suspend (MovieDetailsItem) -> Unit = { item: MovieDetailsItem ->
    DownloadsManager.resumeDownload(item.id)
}
