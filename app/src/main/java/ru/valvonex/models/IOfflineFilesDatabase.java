package ru.valvonex.models;

import java.util.List;

/** Where the offline catalogue keeps its files, one row per offline key. */
public interface IOfflineFilesDatabase {
    void putOrUpdateOfflineFile(OfflineFile offlineFile);

    void removeOfflineFile(String key);

    /** Null when there are none. */
    List<OfflineFile> getAllOfflineFiles();
}
