/*
 * Extends the expiration time of a movie's stored download. If DownloadsManager has no download
 * for that id, it does nothing and returns Unit.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.items.MovieDetailsItem

val renewMovieDownload: suspend (MovieDetailsItem) -> Unit = { item: MovieDetailsItem ->
    DownloadsManager.getDownload(item.id)?.let { download ->
        DownloadsManager.refreshExpirationTimeFor(download)
    }
    Unit
}
