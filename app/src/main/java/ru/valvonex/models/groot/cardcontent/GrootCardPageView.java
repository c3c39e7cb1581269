/*
 * Builds the "page_view" card event, adding "fake" and "preordable" props set to 1 only when those
 * flags are true, on top of the parent's card props.
 */
package ru.valvonex.models.groot.cardcontent;

import ru.valvonex.models.content.GrootContentContext;

public class GrootCardPageView extends GrootCardContentData {
    public GrootCardPageView(final int subSiteId, final int sectionId, final GrootContentContext grootContentContext, final boolean isFake, final boolean isPreorder, final boolean hasReview, final boolean hasTrailer) {
        super("page_view", subSiteId, sectionId, grootContentContext, hasReview, hasTrailer);

        if (isFake) {
            putPropsParam("fake", 1);
        }

        if (isPreorder) {
            putPropsParam("preordable", 1);
        }
    }

}
