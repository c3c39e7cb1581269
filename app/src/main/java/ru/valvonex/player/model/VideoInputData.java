/*
 * Bundles a playback request into public final fields that the constructor sets once, with no
 * checks. The arrays are stored as given, so later changes the caller makes to them show through
 * here. Only a positive trailer id marks the request as a trailer, not the video or content passed
 * with it.
 */
package ru.valvonex.player.model;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.player.flow.PlaybackFlowController;

/** A request for what a content's playback needs (the player's model loads it into a VideoOutputData). */
public class VideoInputData {
    public final RpcContext RpcContext;
    public final IContent Content;
    public final Video VideoForPlayer;
    public final OfflineFile OfflineFile;
    public final int TrailerId;
    public final PlaybackFlowController.FlowEpisodesProviderFactory EpisodesProviderFactory;
    public final PlaybackFlowController.FlowWatchElseProviderFactory WatchElseProviderFactory;
    public final Video[] CollectionVideos;
    public final Class<? extends MediaFormat>[] ExcludedMediaTypes;
    public final boolean NeedLoadRecommendation;
    public final boolean IsRemote;
    public final boolean IsSecondChance;

    /**
     * Arguments are stored in the order given, and the three booleans sit side by side, so
     * swapping needLoadRecommendation, isRemote and isSecondChance still compiles.
     */
    public VideoInputData(RpcContext rpcContext, IContent content, Video videoForPlayer, OfflineFile offlineFile, int trailerId,
                          PlaybackFlowController.FlowEpisodesProviderFactory episodesProviderFactory,
                          PlaybackFlowController.FlowWatchElseProviderFactory watchElseProviderFactory,
                          Video[] collectionVideos, Class<? extends MediaFormat>[] excludedMediaTypes,
                          boolean needLoadRecommendation, boolean isRemote, boolean isSecondChance) {
        RpcContext = rpcContext;
        Content = content;
        VideoForPlayer = videoForPlayer;
        OfflineFile = offlineFile;
        TrailerId = trailerId;
        EpisodesProviderFactory = episodesProviderFactory;
        WatchElseProviderFactory = watchElseProviderFactory;
        CollectionVideos = collectionVideos;
        ExcludedMediaTypes = excludedMediaTypes;
        NeedLoadRecommendation = needLoadRecommendation;
        IsRemote = isRemote;
        IsSecondChance = isSecondChance;
    }

    /**
     * Zero or a negative id means no trailer: an id of 5 gives true, and 0 or -1 give false.
     */
    public boolean isTrailer() {
        return TrailerId > 0;
    }
}
