/*
 * Carries one playable item to an adapter in public final fields that the constructor sets once,
 * with no checks, so any reference among them may be null.
 */
package ru.valvonex.player.adapter.adaptermodel;

import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.files.VideoUrl;

/** What an adapter plays: the file, its address and the content it belongs to. */
public class PlayerContentData {
    public final MediaFile MFile;
    public final VideoUrl VUrl;
    public final int Token;
    public final int ContentId;
    public final String Title;
    public final String PosterUrl;
    public final String ThumbUrl;

    public PlayerContentData(MediaFile mediaFile, VideoUrl videoUrl, int token, int contentId, String title,
                             String posterUrl, String thumbUrl) {
        MFile = mediaFile;
        VUrl = videoUrl;
        Token = token;
        ContentId = contentId;
        Title = title;
        PosterUrl = posterUrl;
        ThumbUrl = thumbUrl;
    }

    @Override
    public String toString() {
        // Prints only the id, title and address, leaving out the file, token and images, so two
        // instances may print alike.
        return "PlayerContentData{" + ContentId + ", " + Title + ", " + VUrl + "}";
    }
}
