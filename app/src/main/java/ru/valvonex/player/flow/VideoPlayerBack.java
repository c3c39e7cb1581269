package ru.valvonex.player.flow;

import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.files.Localization;
import ru.valvonex.models.files.SubtitlesFile;
import ru.valvonex.models.format.ContentQuality;
import ru.valvonex.models.content.GrootContentContext;

/** The back of the player's screen: the settings it offers for the content that plays. */
public final class VideoPlayerBack {
    private VideoPlayerBack() {
    }

    /** The localizations, subtitles and qualities of the content that plays. */
    public interface SettingsProvider {
        int getAppVersion();

        VersionInfo getVersionInfo();

        Localization[] getLocalizations();

        SubtitlesFile[] getSubtitlesFiles();

        ContentQuality[] getQualities();

        ContentQuality[] getPaidQualities();

        IContent getContent();

        GrootContentContext getContentContext();
    }
}
