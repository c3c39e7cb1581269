/*
 * Keeps a small snapshot of a content item: id, compilation id, season id, kind and paid types. It
 * is copied from an IContent or filled through @Value. The kind code decides which id getContentId
 * reports. Paid-type queries are passed on to ContentPaidType.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class GrootContent extends BaseValue {
    @Value
    public int id = IContent.UNDEFINED;

    @Value
    public int compilationId = IContent.UNDEFINED;

    @Value
    public int seasonId = IContent.UNDEFINED;

    @Value
    public int kind;

    @Value(fieldIsEnum = true)
    public ContentPaidType[] contentPaidTypes;

    public GrootContent() {
    }

    /**
     * A null content leaves every id at UNDEFINED (-1) and kind at 0, so none of isVideo,
     * isCompilation or isCollection is true.
     */
    public GrootContent(IContent content) {
        if (content != null) {
            kind = content.getKind();
            id = content.getId();
            compilationId = content.getCompilation();
            seasonId = content.getSeasonId();
            contentPaidTypes = content.getContentPaidTypes();
        }
    }

    public int getContentId() {
        // Kind 2 returns id. Kind 1 returns compilationId when it is set, so a video with
        // compilationId 10 gives 10, and falls back to id when it is UNDEFINED. Any other kind
        // returns id.
        return isCompilation() ? id : isVideo() ? compilationId == IContent.UNDEFINED ? id : compilationId : id;
    }

    public boolean isVideo() {
        return kind == 1;
    }

    public boolean isCompilation() {
        return kind == 2;
    }

    public boolean isCollection() {
        return kind == 4;
    }

    public boolean hasAvod() {
        // Each paid-type check passes the stored array to the matching ContentPaidType helper,
        // including when the array is null.
        return ContentPaidType.hasAvod(contentPaidTypes);
    }

    public boolean hasEst() {
        return ContentPaidType.hasEst(contentPaidTypes);
    }

    public boolean hasTvod() {
        return ContentPaidType.hasTvod(contentPaidTypes);
    }

    public boolean hasSvod() {
        return ContentPaidType.hasSvod(contentPaidTypes);
    }
}
