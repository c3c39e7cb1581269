/*
 * A FileDownloadTask for one subtitles file: its url and local path come from the given
 * SubtitlesFile, which is kept for later retrieval.
 */
package ru.valvonex.download.task;

import androidx.annotation.NonNull;

import ru.valvonex.download.process.IDownloadsQueue;
import ru.valvonex.models.files.SubtitlesFile;

public class SubtitlesDownloadTask extends FileDownloadTask {

    private final SubtitlesFile mSubtitlesFile;

    public SubtitlesDownloadTask(String key, String name, boolean onSdCard, boolean force,
                                 SubtitlesFile file, @NonNull DownloadTaskPool pool,
                                 @NonNull IDownloadsQueue queue) {
        // file must not be null, because its url and localPath are read here before mSubtitlesFile
        // is set.
        super(key, file.url, name, file.localPath, onSdCard, force, pool, queue);
        mSubtitlesFile = file;
    }

    public SubtitlesFile getSubtitlesFile() {
        return mSubtitlesFile;
    }
}
