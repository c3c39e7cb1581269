/*
 * Holds the loaded result of a playback in public final fields that the constructor sets once,
 * with no checks. The arrays are kept as given, so they stay shared with whoever built them, and
 * any reference may be null.
 */
package ru.valvonex.player.model;

import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.Property;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.format.MediaFormat;
import ru.valvonex.models.rpc.RpcContext;

/** What a content's playback needs: its context, settings, content, video and files. */
public class VideoOutputData {
    public final RpcContext RpcContext;
    public final VersionInfo VersionInfo;
    public final IContent Content;
    public final Video VideoForPlayer;
    public final OfflineFile OfflineFile;
    /**
     * Only this id decides isTrailer, and nothing ties it to VideoForPlayer or VideoFull.
     */
    public final int TrailerId;
    public final VideoFull VideoFull;
    public final Video[] WatchElseVideos;
    public final Class<? extends MediaFormat>[] ExcludedMediaTypes;
    public final Property[] Properties;

    public VideoOutputData(RpcContext rpcContext, VersionInfo versionInfo, IContent content, Video videoForPlayer, OfflineFile offlineFile,
                           int trailerId, VideoFull videoFull, Video[] watchElseVideos, Class<? extends MediaFormat>[] excludedMediaTypes,
                           Property[] properties) {
        RpcContext = rpcContext;
        VersionInfo = versionInfo;
        Content = content;
        VideoForPlayer = videoForPlayer;
        OfflineFile = offlineFile;
        TrailerId = trailerId;
        VideoFull = videoFull;
        WatchElseVideos = watchElseVideos;
        ExcludedMediaTypes = excludedMediaTypes;
        Properties = properties;
    }

    /**
     * Only a positive trailer id marks a trailer: 7 gives true, and 0 or -1 give false.
     */
    public boolean isTrailer() {
        return TrailerId > 0;
    }
}
