/*
 * Records where a video was shown: the rotator, its position and section position, and an object
 * id with the name of the property it belongs to. The int fields start at -1 until they are set.
 * getWithNewContent copies every field except the video.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class GrootContentContext extends BaseValue {
    @Value
    public Video content;
    @Value
    public int rotatorId = -1;
    @Value
    public int position = -1;
    @Value
    public int sectionPosition = -1;
    @Value
    public String objectIdPropName;
    @Value
    public int objectId = -1;

    public GrootContentContext() {
    }

    /**
     * Takes the fields in declaration order; since four of the arguments are ints, swapping two of
     * them would still compile.
     */
    public GrootContentContext(Video content, int rotatorId, int position, int sectionPosition, String objectIdPropName, int objectId) {
        this.content = content;
        this.rotatorId = rotatorId;
        this.position = position;
        this.sectionPosition = sectionPosition;
        this.objectIdPropName = objectIdPropName;
        this.objectId = objectId;
    }

    /** The same context for other content. */
    public GrootContentContext getWithNewContent(Video content) {
        return new GrootContentContext(content, rotatorId, position, sectionPosition, objectIdPropName, objectId);
    }
}
