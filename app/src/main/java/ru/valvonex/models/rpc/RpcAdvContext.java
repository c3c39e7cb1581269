/*
 * Extends the parent's RPC context with ad data: id arrays, previous-data blocks and device ids.
 * createJson takes the JSON built by RpcContext and adds ad timing keys, unless the static
 * sAlwaysShowAdv flag is set. It then adds serial_video_ids, and adds adv_device_id when the field
 * holds a value. addAdvLastTimes gathers the last time for each ad type into one nested object.
 */
package ru.valvonex.models.rpc;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.mapping.Jsoner;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.PreviousData;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public class RpcAdvContext extends RpcContext {

    private static final String MIDROLL = "midroll";
    private static final String PREROLL = "preroll";
    private static final String PAUSEROLL = "pauseroll";
    private static final String POSTROLL = "postroll";
    private static final String EXCLUDE_ORDERS = "exclude_orders";
    private static final String ADDITIONAL_DATA_ID = "additional_data_id";
    private static final String ADV_DEVICE_ID = "adv_device_id";
    private static final String ADV_LAST_BY_TYPE = "adv_last_by_type";
    private static final String LAST_ADV = "last_adv";
    private static final String PREVIOUS_CAMPAIGNS = "previous_campaigns";
    private static final String PREVIOUS_ORDERS = "previous_orders";
    private static final String PREVIOUS_SITES = "previous_sites";
    private static final String PREVIOUS_VIDEOS = "previous_videos";
    private static final String SHOWN_CAMPAIGN_IDS = "shown_campaign_ids";
    private static final String SHOWN_ORDER_IDS = "shown_order_ids";
    private static final String SHOWN_VIDEO_IDS = "shown_video_ids";

    @Value(jsonKey = PREVIOUS_SITES)
    public PreviousData prevSites;

    @Value(jsonKey = PREVIOUS_VIDEOS)
    public PreviousData prevVideos;

    @Value(jsonKey = PREVIOUS_CAMPAIGNS)
    public PreviousData prevCampaigns;

    @Value(jsonKey = PREVIOUS_ORDERS)
    public PreviousData prevOrders;

    @Value
    public int advVideoId = -1;

    @Value(jsonKey = SHOWN_VIDEO_IDS)
    public int[] videoIds;
    @Value(jsonKey = SHOWN_CAMPAIGN_IDS)
    public int[] campaignIds;
    @Value(jsonKey = SHOWN_ORDER_IDS)
    public int[] orderIds;
    /**
     * Starts as the shared empty array instead of null, unlike the three shown-id arrays, which
     * stay null until assigned.
     */
    @Value(jsonKey = EXCLUDE_ORDERS)
    public int[] excludeOrders = ArrayUtils.EMPTY_INT_ARRAY;
    @Value(jsonKey = ADDITIONAL_DATA_ID)
    public String additionalDataId;
    @Value(jsonKey = ADV_DEVICE_ID)
    public String advDeviceId;

    /**
     * Static, so one value is shared by every context in the process; when it is true, createJson
     * writes neither last_adv nor adv_last_by_type.
     */
    public static boolean sAlwaysShowAdv;

    @Override
    public JSONObject createJson(final IAdvDatabase advMan,
                                 final String random,
                                 final int siteId,
                                 final String advDeviceId) throws JSONException {
        // Starts from the parent's JSON, so the keys below sit beside the ones RpcContext writes;
        // the advDeviceId parameter goes only to the parent call.
        final JSONObject json = super.createJson(advMan, random, siteId, advDeviceId);
        if (!sAlwaysShowAdv) {
            putSeconds(json, LAST_ADV, advMan.lastAdv());
            addAdvLastTimes(json, advMan);
        }
        json.put("serial_video_ids", Jsoner.toArray(serialVideoIds));
        // Only the field is checked here, not the parameter; when the field is null this method
        // writes no adv_device_id of its own, and otherwise put replaces any value already under
        // that key.
        if (this.advDeviceId != null) {
            json.put(ADV_DEVICE_ID, this.advDeviceId);
        }

        return json;
    }

    /**
     * Builds a separate object with preroll, midroll, pauseroll and postroll keys, each taken from
     * advMan.lastAdv for that type and passed through putSeconds, then stores the object under
     * adv_last_by_type.
     */
    private static void addAdvLastTimes(final JSONObject json,
                                        final IAdvDatabase advMan) throws JSONException {
        final JSONObject advLasts = new JSONObject();
        putSeconds(advLasts, PREROLL, advMan.lastAdv(PREROLL));
        putSeconds(advLasts, MIDROLL, advMan.lastAdv(MIDROLL));
        putSeconds(advLasts, PAUSEROLL, advMan.lastAdv(PAUSEROLL));
        putSeconds(advLasts, POSTROLL, advMan.lastAdv(POSTROLL));
        json.put(ADV_LAST_BY_TYPE, advLasts);
    }
}
