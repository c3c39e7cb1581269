/*
 * Adds the content context to a track event and passes the rest up to BaseGrootTrackData, either
 * from a params map, where the section id is -1 and so left out of the JSON, or from subsite and
 * section ids.
 */
package ru.valvonex.models.groot;

import java.util.Map;

import ru.valvonex.models.content.GrootContentContext;

/** An event about content. */
public abstract class BaseContentGrootData extends BaseGrootTrackData {
    protected final GrootContentContext mGrootContentContext;

    protected BaseContentGrootData(String eventName, GrootContentContext grootContentContext, Map<String, Object> params) {
        super(eventName, params);
        mGrootContentContext = grootContentContext;
    }

    protected BaseContentGrootData(String eventName, int subSiteId, int sectionId, GrootContentContext grootContentContext) {
        super(eventName, subSiteId, sectionId);
        mGrootContentContext = grootContentContext;
    }
}
