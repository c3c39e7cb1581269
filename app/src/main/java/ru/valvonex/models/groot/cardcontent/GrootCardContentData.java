/*
 * Builds the event properties shared by content-card analytics events: the constructor stores the
 * review and trailer flags and the content context, then initParams turns them into props entries.
 * Flags are written only when true, and context numbers only when they are not -1, so absent
 * values leave no key rather than a zero.
 */
package ru.valvonex.models.groot.cardcontent;

import android.text.TextUtils;

import ru.valvonex.models.content.GrootContentContext;
import ru.valvonex.models.groot.payment.BasePaymentGrootData;

public abstract class GrootCardContentData extends BasePaymentGrootData {

    private final boolean mHasReview;
    private final boolean mHasTrailer;
    private final GrootContentContext mContentContext;


    public GrootCardContentData(final String eventName, final int subSiteId, final int sectionId, final GrootContentContext grootContentContext, final boolean hasReview, final boolean hasTrailer) {
        super(eventName, subSiteId, sectionId, grootContentContext);
        mHasReview = hasReview;
        mHasTrailer = hasTrailer;
        mContentContext = grootContentContext;
        // Must follow the three assignments above, since initParams reads them; called earlier it
        // would see false flags and a null context.
        initParams();
    }

    private void initParams() {
        if(mHasTrailer) {
            putPropsParam("has_trailer", 1);
        }

        if(mHasReview) {
            putPropsParam("has_review", 1);
        }

        if (mContentContext != null) {
            if (mContentContext.rotatorId != -1) {
                putPropsParam("promo_id", mContentContext.rotatorId);
            }

            if (mContentContext.position != -1) {
                putPropsParam("position", mContentContext.position);
            }

            if (mContentContext.sectionPosition != -1) {
                putPropsParam("section_position", mContentContext.sectionPosition);
            }

            // objectIdPropName supplies the key itself, so a name "x_id" with objectId 42 gives
            // "x_id": 42, while an empty name or an id of -1 skips it.
            if (!TextUtils.isEmpty(mContentContext.objectIdPropName) && mContentContext.objectId != -1) {
                putPropsParam(mContentContext.objectIdPropName, mContentContext.objectId);
            }
        }
    }
}
