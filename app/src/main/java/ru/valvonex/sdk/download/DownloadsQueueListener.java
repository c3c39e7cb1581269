package ru.valvonex.sdk.download;

import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * Both callbacks accept a null contentKey. onQueueChange reports the current queue size together
 * with the keys added and removed.
 */
public interface DownloadsQueueListener {
    /**
     * Event emitted when download added to queue
     *
     * @param contentKey content's key
     */
    void onQueueAdded(@Nullable String contentKey, int state);

    /**
     * Event emitted when download already in queue but could not be started yet
     *
     * @param contentKey    content's key
     * @param queueSize     length of the queue
     * @param addedContent  collection of IDs of content which is added to queue
     * @param removedValues collection of IDs of content which is removed from queue
     */
    void onQueueChange(@Nullable String contentKey, int queueSize,
                       Collection<String> addedContent, Collection<String> removedValues);
}
