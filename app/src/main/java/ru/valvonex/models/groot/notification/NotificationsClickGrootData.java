/*
 * Builds the "notification_click" event with the fixed delivery type 37 and fallbacks for missing
 * text: a null or empty deliverId becomes "client" and a null or empty buttonName becomes
 * "Direct", while messageTypeId is written exactly as given.
 */
package ru.valvonex.models.groot.notification;

import android.text.TextUtils;

import ru.valvonex.models.groot.BaseGrootTrackData;

public final class NotificationsClickGrootData extends BaseGrootTrackData {
    private static final int DELIVER_TYPE_ID_ANDROID = 37;
    private static final String DEFAULT_BUTTON_NAME = "Direct";
    private static final String DEFAULT_DELIVER_ID = "client";

    public NotificationsClickGrootData(int messageTypeId, CharSequence deliverId, CharSequence buttonName, int subSiteId, int sectionId) {
        super("notification_click", subSiteId, sectionId);

        putPropsParam("message_type_id", messageTypeId);
        putPropsParam("delivery_id", TextUtils.isEmpty(deliverId) ? DEFAULT_DELIVER_ID : deliverId);
        putPropsParam("delivery_type_id", DELIVER_TYPE_ID_ANDROID);
        putPropsParam("button_name", TextUtils.isEmpty(buttonName) ? DEFAULT_BUTTON_NAME : buttonName);
    }
}
