/*
 * Builds RpcContext objects for content requests from app version, subsite, user profile and
 * session. It also builds RpcAdvContext objects that copy an existing context and add ad history
 * read from IAdvDatabase. The watchId overload delegates to the User overload, which delegates to
 * the primitive overload.
 */
package ru.valvonex.mapi.light;

import ru.valvonex.logging.L;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.rpc.RpcAdvContext;
import ru.valvonex.models.rpc.RpcContext;
import ru.valvonex.models.user.User;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DeviceUtils;

public class RpcContextFactory {
    public static RpcContext create(int baseAppVersion, int actualAppVersion, int actualSubsiteId,
                                    long activeProfileId, String session, int contentId) {
        RpcContext result = new RpcContext();
        result.device = DeviceUtils.getDeviceModel();
        result.baseAppVersion = baseAppVersion;
        // The actual version and subsite arguments go into the cast fields; this method does not
        // assign actualAppVersion or actualSubsiteId.
        result.castAppVersion = actualAppVersion;
        result.castSubsiteId = actualSubsiteId;
        result.uid = PreferencesManager.getUid();
        // Profile id 0 means no active profile and leaves iviuid null.
        result.iviuid = (activeProfileId == 0) ? null : String.valueOf(activeProfileId);
        result.session = session;
        result.contentid = contentId;
        return result;
    }

    public static RpcContext create(int baseAppVersion, int actualAppVersion, final int actualSubsiteId,
                                    final User user, int contentId, String watchId) {
        RpcContext result = RpcContextFactory.create(baseAppVersion, actualAppVersion, actualSubsiteId, user, contentId);
        result.watchid = watchId;
        return result;
    }

    public static RpcContext create(int baseAppVersion, int actualAppVersion, final int actualSubsiteId,
                                    final User user, int contentId) {
        // A null user gives profile 0 and a null session, producing a context without a profile or
        // session.
        long activeProfileId = (user != null) ? user.getActiveProfileId() : 0;
        String session = (user != null) ? user.getSession() : null;
        return RpcContextFactory.create(baseAppVersion, actualAppVersion, actualSubsiteId,
                activeProfileId, session, contentId);
    }

    public static RpcAdvContext create(RpcContext rpcContext, int advVideoId,
                                       IAdvDatabase advDatabase, final String advDeviceId) {
        Assert.assertNotNull("rpcContext == null : 40281A81542A640701542A6407170000", rpcContext);
        Assert.assertNotNull("advDatabase == null : 40281A81542A640701542A65F3060001", advDatabase);
        RpcAdvContext result = new RpcAdvContext();
        result.device = rpcContext.device;
        result.baseAppVersion = rpcContext.baseAppVersion;
        result.castAppVersion = rpcContext.castAppVersion;
        result.actualAppVersion = rpcContext.actualAppVersion;
        result.castSubsiteId = rpcContext.castSubsiteId;
        result.actualSubsiteId = rpcContext.actualSubsiteId;
        result.uid = rpcContext.uid;
        result.session = rpcContext.session;
        result.watchid = rpcContext.watchid;
        result.advVideoId = advVideoId;
        result.advDeviceId = advDeviceId;
        // These lookups use the context's watchid, so the source context should already hold the
        // watchid set after a content request.
        result.campaignIds = advDatabase.getIds(rpcContext.watchid, "campaign_id");
        result.orderIds = advDatabase.getIds(rpcContext.watchid, "order_id");
        result.videoIds = advDatabase.getIds(rpcContext.watchid, "id");
        // A failing getPrevious is only logged, and the prev fields not yet assigned keep their
        // defaults.
        try {
            result.prevSites = advDatabase.getPrevious("site");
            result.prevCampaigns = advDatabase.getPrevious("campaign_id");
            result.prevOrders = advDatabase.getPrevious("order_id");
            result.prevVideos = advDatabase.getPrevious("id");
        } catch (Exception e) {
            L.e(e);
        }
        return result;
    }
}
