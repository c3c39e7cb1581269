/*
 * Sets the ownership and expiry limits on a downloaded offline file and later checks them before
 * playback. applyOfflineFileLimitationsForCurrentUser stamps the file's owner and finish time.
 * isContentAllowedToPlay compares the stamped owner with the current user and also asks
 * OfflineUtils whether the file is available. setCurrentUser loads the user for a token so that
 * these checks can see that user.
 */
package ru.valvonex.sdk.download;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.valvonex.auth.UserController;
import ru.valvonex.auth.UserControllerImpl;
import ru.valvonex.download.utils.OfflineUtils;
import ru.valvonex.mapi.RequesterAuth;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.user.User;
import ru.valvonex.sdk.IviSdk;
import ru.valvonex.utils.StorageUtils;
import ru.valvonex.utils.ThreadUtils;

public class DownloadPermissionManager {

    public static void applyOfflineFileLimitationsForCurrentUser(Video video, OfflineFile offlineFile) {
        final UserController userController = UserControllerImpl.getInstance();

        // set user id to offline file
        if (userController.isCurrentUserIvi()) {
            offlineFile.userId = userController.getCurrentUserId();
        } else {
            offlineFile.isVerimatrixUser = true;
        }
        // set finish time to offline file
        if (video.productOptions != null && (video.hasEst() || video.hasTvod())) {
            if (!video.isOnlyForESTEnableDownload()) {
                IviPurchase purchase = video.productOptions.getTvodPurchase();
                if (null != purchase) {
                    offlineFile.finishTime = purchase.finish_time;
                }
            }
        } else {
            if (userController.hasActiveSubscription()) {
                offlineFile.finishTime = userController.getActiveSubscription().finish_time;
            }
        }
    }

    public static boolean isContentAllowedToPlay(@NonNull OfflineFile offlineFile, Context context) {
        User currentUser = getCurrentUser();
        // Each condition must pass, and they are checked left to right; SD card availability is
        // passed on so OfflineUtils can judge files stored there.
        return currentUser != null &&
                currentUser.isIviUser() &&
                offlineFile != null &&
                OfflineUtils.isAvailable(offlineFile, true, currentUser.id, StorageUtils.isSDCardAvailable(context)) &&
                offlineFile.userId == currentUser.id;
    }

    public static User getCurrentUser() {
        return UserControllerImpl.getInstance().getCurrentUser();
    }

    public static void setCurrentUser(String token) {
        // The request blocks on blockingLast inside the deadline runner, and the user is stored
        // only when the result is an Ivi user.
        ThreadUtils.tryRunWithDeadline(() -> {
            User user = (User) ((RequestResult) RequesterAuth.requestUserInfoRx(IviSdk.getAppVersion(), token, User.class).blockingLast()).get();
            if (user != null && user.isIviUser()) {
                ((UserControllerImpl) UserControllerImpl.getInstance()).setIviUserForSdk(user);
            }
        });
    }
}
