package ru.valvonex.models.rpc;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.appcore.entity.LegacyTime;
import ru.valvonex.mapping.Jsoner;
import ru.valvonex.models.BaseValue;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.processor.Value;

/** Who asks the light server for content: device, user, session and the content watched. */
public class RpcContext extends BaseValue {
    @Value
    public String device;
    @Value
    public String uid;
    @Value
    public String iviuid;
    @Value
    public String session;
    @Value
    public int contentid;
    @Value
    public String watchid;
    @Value
    public int[] serialVideoIds;
    @Value(serverField = true)
    public int baseAppVersion;
    @Value(serverField = true)
    public int actualAppVersion;
    @Value(serverField = true)
    public int castAppVersion;
    @Value(serverField = true)
    public int actualSubsiteId;
    @Value(serverField = true)
    public int castSubsiteId;
    /** The version info of the session; the player sets it. */
    public VersionInfo versionInfo;

    /** The context in the server's form, with the site and the random value of the request. */
    public JSONObject createJson(IAdvDatabase advMan, String random, int siteId, String advDeviceId) throws JSONException {
        final JSONObject json = (JSONObject) Jsoner.toJson(this, false);
        json.put("site", siteId);
        if (random != null) {
            json.put("random", random);
        }
        return json;
    }

    /**
     * The context as the light server's content calls take it: with the app version and subsite the
     * request is made for, the ad device id when there is one, and whether the user's rights were
     * checked already.
     */
    public JSONObject createJson(String advDeviceId, int appVersion, String subsite, boolean afterCheck) throws JSONException {
        final JSONObject json = (JSONObject) Jsoner.toJson(this, false);
        json.put("app_version", appVersion);
        json.put("site", subsite);
        if (advDeviceId != null) {
            json.put("adv_device_id", advDeviceId);
        }
        if (afterCheck) {
            json.put("after_check", true);
        }
        return json;
    }

    /** The app version the requests are made for: the cast one on a remote device, else the actual one (the base one until known). */
    public int getAppVersion(boolean remote) {
        return remote ? castAppVersion : (actualAppVersion > 0 ? actualAppVersion : baseAppVersion);
    }

    public int getAppVersion() {
        return getAppVersion(false);
    }

    /** The subsite of the requests: the cast one on a remote device, else the actual one. */
    public int getSubsiteId(boolean remote) {
        return remote ? castSubsiteId : actualSubsiteId;
    }

    /** How many seconds ago the time was; nothing for no time. */
    protected static void putSeconds(JSONObject json, String key, long millis) throws JSONException {
        if (millis > 0) {
            json.put(key, (LegacyTime.currentTimeMillis() - millis) / 1000);
        }
    }
}
