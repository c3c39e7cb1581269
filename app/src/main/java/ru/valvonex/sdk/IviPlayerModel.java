/*
 * Loads everything the player needs before playback, in answer to EventBus message 3001, and sends
 * the outcome back to the view layer. handleMessage posts the work to a background HandlerThread
 * that init creates, so init has to run first. There loadOutputData validates the IP, fetches or
 * reuses version info, and fills the RpcContext with version, subsite, session and user id. It
 * then sets purchase options and fetches either trailer files or the full video. Success is
 * reported as 3002, an invalid IP as 1097, a missing trailer as 3004 and any other failure as
 * 3003.
 */
package ru.valvonex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.core.util.Pair;

import java.io.IOException;

import org.zalnerio.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.db.Database;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.IpValidator;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.mapi.Requester;
import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.mapi.light.IviJsonRpc;
import ru.valvonex.mapping.Jsoner;
import ru.valvonex.models.AdditionalData;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.VersionContext;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.WhoAmI;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.models.user.VerimatrixUser;
import ru.valvonex.player.model.VideoInputData;
import ru.valvonex.player.model.VideoOutputData;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.tools.RequestSignatureKeysHolder;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DeviceUtils;

public class IviPlayerModel implements EventBus.ModelLayerInterface {
    /**
     * Created in init; all loading runs on its single thread, so loads happen one after another.
     */
    private Handler mHandler;
    /**
     * Version contexts keyed by the actual app version from WhoAmI, so version info is requested
     * once per version for this model. It is touched only from the handler thread.
     */
    private final SparseArray<VersionContext> mVersions = new SparseArray<>();

    private VideoOutputData loadOutputData(final VideoInputData inputData) throws Exception {
        final Pair<WhoAmI, RequestRetrier.MapiErrorContainer> pair = IpValidator.validateSync(inputData.RpcContext.baseAppVersion, IviSdk.getVendorId());
        // Without a WhoAmI, an unknown or server-response error becomes a RuntimeException
        // carrying its message, which is reported as 3003. Every other case, including a missing
        // error container, is treated as an invalid IP.
        if (pair.first == null) {
            if (pair.second != null && pair.second.hasError()) {
                switch (pair.second.getErrorCode()) {
                    case ERROR_UNKNOWN:
                    case SERVER_RESPONSE_ERROR: {
                        throw new RuntimeException(pair.second.getMessage());
                    }
                }
            }
            throw new IpValidator.InvalidIpException();
        }

        final WhoAmI whoAmI = pair.first;
        VersionContext storedContext = mVersions.get(whoAmI.actual_app_version);
        VersionInfo versionInfo = storedContext == null ? null : storedContext.VersionInfo;
        // First load for actual version 5: nothing is stored, so version info is requested and a
        // new context holding this WhoAmI is saved under 5. A later load for 5 reuses it without a
        // request. A null answer throws and caches nothing.
        if (versionInfo == null) {
            versionInfo = IviPlayerRequester.getIviVersionInfo(whoAmI.actual_app_version, DeviceUtils.getDeviceModel(), PreferencesManager.getUid());
            if (versionInfo != null) {
                if (storedContext == null) {
                    storedContext = new VersionContext();
                    storedContext.WhoAmI = whoAmI;
                    mVersions.put(whoAmI.actual_app_version, storedContext);
                }
                storedContext.VersionInfo = versionInfo;
                inputData.RpcContext.versionInfo = versionInfo;
            } else {
                throw new Exception("Getting versionInfo failed!");
            }
        }
        inputData.RpcContext.versionInfo = versionInfo;

        Assert.assertNotNull("versionContext == null : 4028818A542F5FA30154333D06870003", storedContext);
        Assert.assertNotNull("versionInfo == null : 4028818A542F5FA30154333DB7020004", versionInfo);
        Assert.assertEquals("versionContext.VersionInfo != versionInfo : 4028818A542F5FA30154333DC0E40005", storedContext.VersionInfo, versionInfo);

        // The subsite id comes from the version info, and getAdditionalData later uses it to pick
        // the subsite for its request.
        inputData.RpcContext.actualAppVersion = whoAmI.actual_app_version;
        inputData.RpcContext.actualSubsiteId = versionInfo.subsite_id;
        IviSdk.setCurrentSession(inputData.RpcContext.session);
        inputData.Content.setProductOptions(IviPlayerRequester.getContentPurchaseOptions(inputData.RpcContext.getAppVersion(), inputData.RpcContext.session, inputData.Content.getId()));
        // The user id is the Verimatrix user's id as text, or null when no user comes back.
        inputData.RpcContext.iviuid = getUserInfo(inputData.RpcContext.getAppVersion(), inputData.RpcContext.session);

        // The content must be a Video. Any other type throws ClassCastException, which the generic
        // handler turns into 3003.
        Video prevVideoForPlayer = (Video) inputData.Content;
        L.dTag(getClass().getName(), "prevVideoForPlayer: " + Jsoner.toString(prevVideoForPlayer));

        L.e("Failed attempt to reload contentInfo: " + Jsoner.toString(inputData.Content));
        IContent contentInfo = inputData.Content;
        // contentInfo is the same object as inputData.Content, so these options replace the ones
        // set a few lines above.
        contentInfo.setProductOptions(Requester.getContentPurchaseOptions(inputData.RpcContext.getAppVersion(), inputData.Content.getId(), null));
        L.l2("ProductOptions from requester: " + Jsoner.toString(inputData.Content.getProductOptions()));

        inputData.RpcContext.contentid = contentInfo.getContentId();
        VideoFull video;
        if (inputData.Content == null) {
            throw new Exception("Getting video for player failed (contentInfo: " + Jsoner.toString(inputData.Content) + ")");
        } else if (inputData.isTrailer()) {
            video = getTrailerVideo(inputData.TrailerId, inputData.RpcContext, Database.getInstance());
        } else {
            video = BaseIviJsonRpc.getInstance(IviJsonRpc.class).contentGet(inputData.RpcContext, inputData.Content.getContentId(), false, null, RequestSignatureKeysHolder.getKeys(inputData.RpcContext.getAppVersion()));
        }
        L.l2("Final product options: " + Jsoner.toString(inputData.Content.getProductOptions()));
        L.l2("Is content purchased: " + inputData.Content.isPurchased());
        return new VideoOutputData(inputData.RpcContext, versionInfo, prevVideoForPlayer, (Video) inputData.Content, null, inputData.TrailerId, video, null, inputData.ExcludedMediaTypes, null);
    }

    private String getUserInfo(int appVersion, String session) throws IOException, JSONException {
        String uid = null;
        final VerimatrixUser verimatrixUser = IviPlayerRequester.getUserInfo(appVersion, session, VerimatrixUser.class);
        if (verimatrixUser != null) {
            uid = String.valueOf(verimatrixUser.id);
        }
        return uid;
    }

    private VideoFull getTrailerVideo(int trailerId, RpcContext rpc, IAdvDatabase adv) throws Exception {
        AdditionalData ad = BaseIviJsonRpc.getInstance(IviPlayerJsonRpc.class).getAdditionalData(rpc, adv, trailerId, RequestSignatureKeysHolder.getKeys(rpc.getAppVersion()));
        // Only files, duration and title are copied from the additional data, and the other
        // VideoFull fields keep their defaults.
        VideoFull vf = new VideoFull();
        vf.files = ad.files;
        vf.duration = ad.duration;
        vf.title = ad.title;
        return vf;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 is the sender id echoed in every reply, obj is the VideoInputData, and arg2 is
            // the time position returned unchanged with a successful result.
            case 3001: {
                final int senderId = msg.arg1;
                final VideoInputData inputData = (VideoInputData) msg.obj;
                final int timePosition = msg.arg2;
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        final EventBus bus = EventBus.getInst();
                        VideoOutputData outputData = null;
                        try {
                            outputData = loadOutputData(inputData);
                        } catch (IpValidator.InvalidIpException e) {
                            if (bus != null) {
                                bus.sendViewMessage(1097, senderId, 0, null);
                            }
                            return;
                        } catch (NoTrailersException e) {
                            if (bus != null) {
                                bus.sendViewMessage(3004, senderId, 0, null);
                            }
                            return;
                        } catch (JSONRPCException e) {
                            L.e(e);
                            String message = e.getMessage();
                            JSONObject jobj;
                            // A message that parses as a JSON object is sent as that object, and
                            // any other text is sent as the raw string.
                            try {
                                jobj = new JSONObject(message);
                            } catch (JSONException e2) {
                                jobj = null;
                            }
                            if (bus != null) {
                                bus.sendViewMessage(3003, senderId, 0, jobj != null ? jobj : message);
                            }
                            return;
                        } catch (Exception e) {
                            L.e(e);
                            if (bus != null) {
                                bus.sendViewMessage(3003, senderId, 0, null);
                            }
                            return;
                        }

                        if (bus != null) {
                            bus.sendViewMessage(3002, senderId, timePosition, outputData);
                        }
                    }
                });
                break;
            }
        }

        // The method returns false on every path, including after posting message 3001.
        return false;
    }

    @Override
    public void init(Context context) {
        HandlerThread videoForPlayerThread = new HandlerThread(getClass().getSimpleName());
        // The worker thread copies the main thread's priority, and it is started before getLooper,
        // which waits until the thread's looper is ready.
        videoForPlayerThread.setPriority(Looper.getMainLooper().getThread().getPriority());
        videoForPlayerThread.start();
        mHandler = new Handler(videoForPlayerThread.getLooper());
    }


    /**
     * Carries the content id, and handleMessage maps it to view message 3004.
     */
    private static class NoTrailersException extends Exception {
        public final int ContentId;

        public NoTrailersException(int contentId) {
            ContentId = contentId;
        }

    }


}
