package ru.valvonex.models.groot;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.models.groot.payment.BaseGrootData;
import ru.valvonex.utils.Assert;

/** An event of a site section, with properties of its own. */
public abstract class BaseGrootTrackData extends BaseGrootData {
    private final int mSectionId;
    private final JSONObject mProps = new JSONObject();

    protected BaseGrootTrackData(String eventName, int subSiteId, int sectionId) {
        super(eventName, subSiteId);
        mSectionId = sectionId;
    }

    protected BaseGrootTrackData(String eventName, Map<String, Object> params) {
        super(eventName, params);
        mSectionId = -1;
    }

    /** Adds a property of the event; a JSON error leaves it out. */
    protected void putPropsParam(String name, Object value) {
        try {
            mProps.put(name, value);
        } catch (JSONException e) {
            Assert.nonFatal(e);
        }
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
        if (mSectionId >= 0) {
            json.put("section_id", mSectionId);
        }
        json.put("props", mProps);
    }
}
