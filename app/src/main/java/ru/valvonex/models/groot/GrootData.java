/*
 * Declares what an analytics event takes: identifiers of the user and device, A/B tests, install
 * attribution, network and screen context, where the event came from and the user's status. toJson
 * gives the whole event, and fillJson adds only the event's own fields to it.
 */
package ru.valvonex.models.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.models.AppStartData;

/** An analytics event: what it is, who sends it, and its JSON. */
public interface GrootData {
    void setUid(String uid);

    void setDeviceId(String deviceId);

    void setGaid(String gaid);

    void setIviId(long iviId);

    void setCurrentMainPromoId(int id);

    void setUserAuthorized(boolean value);

    void setAbTest(String abTest);

    void setAppStartData(AppStartData appStartData);

    void setAppsFlyerSource(String source);

    void setAppsFlyerCampaign(String campaign);

    void setAbTestObject(JSONObject abTestsJson);

    void setOperatorName(String operatorName);

    void setNetworkType(int networkType);

    void setDeviceFontScale(float fontScale);

    void setTapStreamSessionId(String tapStreamSessionId);

    void setBranchId(String branchId);

    void setBlockId(String blockId);

    void setEventBlockId(String eventBlockId);

    void setRefPage(String refPage);

    void setDeliverId(String deliverId);

    void setDeliverTypeId(int deliverTypeId);

    void setCollectionId(String collectionId);

    void setCurrentPage(String page);

    void setUserHasSubscription(boolean value);

    void setUserIsPersonalizeble(boolean value);

    void setUserIsBuyer(boolean value);

    void setIsTrialAvailable(boolean value);

    /**
     * Read back through isNeedApplyExtraData.
     */
    void setNeedApplyExtraData(boolean value);

    /**
     * The whole event as JSON; a track event's fillJson, for one, adds its section_id and props to
     * it.
     */
    JSONObject toJson();

    /** Adds the event's own fields to its JSON. */
    void fillJson(JSONObject json) throws JSONException;

    /**
     * Returns a String, not a boolean, despite its is- name.
     */
    String isRootDevice();

    boolean isNeedApplyExtraData();

    long getCreatedTime();

    String getEventName();
}
