package com.talnemex.v3.items

import java.io.Serializable

/** A series as the player shows it: with the watch progress and downloads of its episodes, and the user's vote. */
data class SeriesDetailsWithDownloads(
    val series: SeriesDetailsItem,
    val vote: Boolean? = null,
    val episodeDownloads: Map<String, DownloadInfo?> = emptyMap()
) : WithPlayableContentInfo, Serializable {
    override val id: String
        get() = series.info.id
    val info: SeriesInfoItem
        get() = series.info
    val seasons: List<SeasonItem>
        get() = series.seasons
    val selectedEpisodeId: String?
        get() = series.selectedEpisodeId
    override val playableInfo: PlayableContentInfo?
        get() = series.playableInfo

    /** The series with each episode's watched percentage ([progresses] by id), downloads and vote. */
    fun copyWithEpisodesWatchAndDownloadInfo(progresses: Map<String, Int>, downloads: Map<String, DownloadInfo?>, vote: Boolean?) = copy(
        series = series.copy(seasons = series.seasons.map { season ->
            season.copy(episodes = season.episodes.map { it.copy(watchProgress = progresses[it.id] ?: 0) })
        }),
        vote = vote,
        episodeDownloads = downloads
    )

    companion object {
        fun from(series: SeriesDetailsItem) = SeriesDetailsWithDownloads(series)
    }
}
