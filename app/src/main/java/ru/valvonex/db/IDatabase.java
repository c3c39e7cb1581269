package ru.valvonex.db;

import ru.valvonex.models.IviWatchHistory;
import ru.valvonex.models.WatchHistory;

/** The watch history the library keeps on the device. */
public interface IDatabase {
    IviWatchHistory[] getWatchHistories();

    void addWatchHistories(WatchHistory[] watchHistories);

    void updateWatchHistory(WatchHistory watchHistory);

    void clearWatchHistory();

    /** Null when the content has no entry. */
    IviWatchHistory getWatchHistory(int contentId);
}
