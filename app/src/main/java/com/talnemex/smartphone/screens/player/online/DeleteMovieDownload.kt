/*
 * Removes a movie's download by handing its id to DownloadsManager, from a coroutine.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

internal suspend fun deleteMovieDownload(item: MovieDetailsItem) {
    DownloadsManager.deleteDownload(item.id)
}
