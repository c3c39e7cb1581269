/*
 * Declares a catalog of downloaded file info looked up by URL, listing all offline files or the
 * episodes of one compilation. It also refreshes a content item's product options and drops the
 * authorized user. One init overload also takes an auth token.
 */
package ru.valvonex.sdk.download.catalog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.valvonex.sdk.download.ForegroundNotificationCenter;
import ru.valvonex.sdk.download.model.DownloadedFileInfo;

public interface DownloadFileInfoCatalogManager {

    void init(Context context);

    void init(Context context, String authToken);

    @Nullable
    DownloadedFileInfo getFileInfo(@NonNull String url);

    void updateProductOptions(@NonNull String appversion, int contentId, @NonNull OnExecuteListener listener);

    List<String> getAllKeys();

    boolean isExist(String url);

    List<DownloadedFileInfo> getAllOfflineFiles();

    List<DownloadedFileInfo> getAllEpisodesFromCompilation(int compilationId);

    boolean isOfflineFilesPresent();

    void deauthorizeUser();

    /**
     * Receives the result of updateProductOptions: either success, or an int error with an
     * optional code string.
     */
    interface OnExecuteListener {
        void onSuccess();

        void onError(int error, @Nullable String code);
    }

    void setForegroundNotificationCenter(@NonNull ForegroundNotificationCenter center);
}
