/*
 * Holds the common state of an analytics event: its name, optional subsite id and creation time
 * are fixed at construction, while user, device, session and attribution values arrive later
 * through the GrootData setters. toJson writes name, subsite_id and ivi_id, then hands the same
 * object to fillJson, so subclasses add their fields there rather than overriding the final
 * toJson. The setters only store values, and toJson itself reads just the name, subsite id and ivi
 * id.
 */
package ru.valvonex.models.groot.payment;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.models.AppStartData;
import ru.valvonex.models.groot.GrootData;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.RootTools;

public abstract class BaseGrootData implements GrootData {

    protected String mUid;
    protected String mDeviceId;
    protected String mGaid;
    protected String mDeliverId;
    protected int mDeliverTypeId;
    protected String mCollectionId;
    protected String mCurrentPage;
    protected String mRegPage;
    /**
     * Set from System.currentTimeMillis in each constructor, so it marks when the event object was
     * built.
     */
    private final long mCreatedTime;
    protected String mBlockId;
    protected String mEventBlockId;
    protected String mBranchId;
    protected int mCurrentMainPromoId;
    protected String mTapStreamSessionId;
    protected String mAbTest;
    protected AppStartData mAppStartData;
    protected String mAppsFlyerSource;
    protected String mAppsFlyerCampaign;
    protected String mOperatorName;
    protected int mNetworkType;
    protected float mDeviceFontScale;

    private final String mEventName;
    /**
     * Kept as a string or null: null when the given subsite id is negative or absent, which makes
     * toJson omit the key.
     */
    private final String mSubsiteId;
    private long mIviId;
    protected boolean mAuthorizedUser;
    protected JSONObject mAbTestsObject;

    protected boolean mUserIsBuyer;
    protected boolean mUserIsPersonalizable;
    protected boolean mUserHasSubcription;
    protected boolean mIsTrialAvailable = false;

    /**
     * Defaults to true; only setNeedApplyExtraData changes it.
     */
    private boolean mNeedApplyExtraData = true;

    public BaseGrootData(final String eventName, final Map<String, Object> params) {
        Assert.assertFalse("TextUtils.isEmpty(eventName) : 4028818A542F5FA3015437B9B0A70009",
                TextUtils.isEmpty(eventName));
        mEventName = eventName;
        // The value must be an Integer, since it is cast before the comparison; any other type
        // throws ClassCastException. For example 5 gives "5", 0 gives "0", and -1 or a missing key
        // gives null.
        if (params != null && params.containsKey("subsite_id") && params.get("subsite_id") != null && ((Integer) params.get("subsite_id")) >= 0) {
            mSubsiteId = params.get("subsite_id").toString();
        } else {
            mSubsiteId = null;
        }
        mCreatedTime = System.currentTimeMillis();
    }

    public BaseGrootData(final String eventName, final int subSiteId) {
        Assert.assertFalse("TextUtils.isEmpty(eventName) : 4028818A542F5FA3015437B9B0A70009",
                TextUtils.isEmpty(eventName));

        mEventName = eventName;
        // Same rule as the map constructor: 12 becomes "12" and any negative value becomes null.
        mSubsiteId = subSiteId < 0 ? null : Integer.toString(subSiteId);
        mCreatedTime = System.currentTimeMillis();
    }

    @Override
    public final JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            Assert.assertNotNull(mEventName);
            json.put("name", mEventName);

            if (!TextUtils.isEmpty(mSubsiteId)) {
                json.put("subsite_id", mSubsiteId);
            }

            // A zero or negative id only prints the stack trace of a new Error; nothing is thrown,
            // so the event is still built.
            if (mIviId <= 0) {
                new Error("IVI ID <= 0 : "+mIviId+" event: "+mEventName).printStackTrace();
            }
            // Clamps values below -1337 up to -1337 and leaves others unchanged: an id of 0 writes
            // 0, and -5000 writes -1337.
            json.put("ivi_id", Math.max(mIviId, -1337));

            // Runs inside the same try, so a JSONException here or above is swallowed by the catch
            // and the partly filled object is still returned.
            fillJson(json);

        } catch (JSONException e) {
            // ignored
        }
        return json;
    }

    @Override
    public void setUid(final String uid) {
        mUid = uid;
    }

    @Override
    public void setDeviceId(final String deviceId) {
        mDeviceId = deviceId;
    }

    @Override
    public void setGaid(String gaid) {
        mGaid = gaid;
    }

    @Override
    public void setIviId(final long iviId) {
        mIviId = iviId;
    }

    @Override
    public void setCurrentMainPromoId(final int id) {
        mCurrentMainPromoId = id;
    }

    @Override
    public void setUserAuthorized(final boolean value) {
        mAuthorizedUser = value;
    }

    @Override
    public void setAbTest(final String abTest) {
        mAbTest = abTest;
    }

    @Override
    public void setAppStartData(final AppStartData appStartData) {
        mAppStartData = appStartData;
    }

    @Override
    public void setAppsFlyerSource(final String source) {
        mAppsFlyerSource = source;
    }

    @Override
    public void setAppsFlyerCampaign(final String campaign) {
        mAppsFlyerCampaign = campaign;
    }

    @Override
    public void setAbTestObject(final JSONObject abTestsJson) {
        mAbTestsObject = abTestsJson;
    }

    @Override
    public void setOperatorName(final String operatorName) {
        mOperatorName = operatorName;
    }

    @Override
    public void setNetworkType(final int networkType) {
        mNetworkType = networkType;
    }

    @Override
    public void setDeviceFontScale(final float fontScale) {
        mDeviceFontScale = fontScale;
    }

    @Override
    public void setTapStreamSessionId(String tapStreamSessionId) {
        mTapStreamSessionId = tapStreamSessionId;
    }

    @Override
    public void setBranchId(String branchId) {
        mBranchId = branchId;
    }

    @Override
    public void setBlockId(String blockId) {
        Assert.assertNotNull(blockId);
        // A null blockId leaves the previous block id in place, if the assertion does not throw.
        if (blockId != null) {
            mBlockId = blockId;
        }
    }

    @Override
    public void setEventBlockId(String eventBlockId) {
        Assert.assertNotNull(eventBlockId);
        // As with setBlockId, a null value keeps the previous event block id.
        if (eventBlockId != null) {
            mEventBlockId = eventBlockId;
        }
    }

    @Override
    public void setRefPage(final String refPage) {
        mRegPage = refPage;
    }

    @Override
    public void setDeliverId(String deliverId) {
        mDeliverId = deliverId;
    }

    @Override
    public void setDeliverTypeId(int deliverTypeId) {
        mDeliverTypeId = deliverTypeId;
    }

    @Override
    public void setCollectionId(final String collectionId) {
        mCollectionId = collectionId;
    }

    @Override
    public void setCurrentPage(final String page) {
        mCurrentPage = page;
    }

    @Override
    public void setUserHasSubscription(final boolean value) {
        mUserHasSubcription = value;
    }

    @Override
    public void setUserIsPersonalizeble(final boolean value) {
        mUserIsPersonalizable = value;
    }

    @Override
    public void setUserIsBuyer(final boolean value) {
        mUserIsBuyer = value;
    }

    @Override
    public void setIsTrialAvailable(final boolean value) {
        mIsTrialAvailable = value;
    }

    @Override
    public String isRootDevice() {
        // Returns the string "1" or "0" rather than a boolean.
        return RootTools.INSTANCE.isRooted() ? "1" : "0";
    }

    @Override
    public boolean isNeedApplyExtraData() {
        return mNeedApplyExtraData;
    }

    @Override
    public void setNeedApplyExtraData(boolean value) {
        mNeedApplyExtraData = value;
    }

    @Override
    public long getCreatedTime() {
        return mCreatedTime;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @Override
    public String toString() {
        // Gives the event name, '@', the hash code and the class name, for example
        // "page_view@12345" followed by the full subclass name.
        return mEventName + '@' + hashCode() + ' ' + getClass().getName();
    }
}
