/*
 * Holds attribution values under utm_*, g_* and notification_* string keys on top of
 * BaseParamsContainer, writing them with set and reading them with get. Each constructor fills a
 * different subset of keys, and keys it leaves out are never set. getKnownKeys gives the base
 * class UtmConstants.PARAMS as its key collection. hasReferer reports whether g_medium equals
 * "cpa".
 */
package ru.valvonex.models;

import java.util.Collection;
import java.util.Map;

import ru.valvonex.constants.UtmConstants;

public final class AppStartData extends BaseParamsContainer {
    /**
     * Compared with case-sensitive equals, so "CPA" or a missing g_medium makes hasReferer false.
     */
    private static final String G_MEDIUM_CPA = "cpa";

    public AppStartData() {
        super();
    }

    /**
     * Sets campaign, source and medium for both the utm and g groups; term, content,
     * change-datetime and notification keys stay unset.
     */
    public AppStartData(String utmCampaign, String utmSource,
                        String utmMedium,
                        String gCampaign, String gSource, String gMedium) {
        set("utm_campaign", utmCampaign);
        set("utm_source", utmSource);
        set("utm_medium", utmMedium);
        set("g_campaign", gCampaign);
        set("g_source", gSource);
        set("g_medium", gMedium);
    }

    /**
     * Adds utm_term, g_term and utm_change_datetime to the six-argument set; the content and
     * notification keys stay unset.
     */
    public AppStartData(String utmCampaign, String utmSource, String utmTerm,
                        String utmMedium, String utmChangeDatetime,
                        String gCampaign, String gSource, String gTerm, String gMedium) {
        set("utm_campaign", utmCampaign);
        set("utm_source", utmSource);
        set("utm_term", utmTerm);
        set("utm_medium", utmMedium);
        set("utm_change_datetime", utmChangeDatetime);
        set("g_campaign", gCampaign);
        set("g_source", gSource);
        set("g_term", gTerm);
        set("g_medium", gMedium);
    }

    /**
     * Sets all fifteen keys used in this class, in the same literal spellings the getters read.
     */
    public AppStartData(String utmCampaign, String utmSource, String utmTerm, String utmMedium,
                        String utmContent, String utmChangeDatetime,
                        String gCampaign, String gSource, String gTerm, String gMedium, String gContent,
                        String notificationMedium, String notificationSource, String notificationContent,
                        String notificationChangeDatetime) {
        set("utm_campaign", utmCampaign);
        set("utm_source", utmSource);
        set("utm_term", utmTerm);
        set("utm_medium", utmMedium);
        set("utm_content", utmContent);
        set("utm_change_datetime", utmChangeDatetime);
        set("g_campaign", gCampaign);
        set("g_source", gSource);
        set("g_term", gTerm);
        set("g_medium", gMedium);
        set("g_content", gContent);
        set("notification_medium", notificationMedium);
        set("notification_source", notificationSource);
        set("notification_content", notificationContent);
        set("notification_change_datetime", notificationChangeDatetime);
    }

    /**
     * Sets only the four notification keys; every utm and g getter then reads an unset key.
     */
    public AppStartData(String notificationMedium, String notificationSource,
                        String notificationContent, String notificationChangeDatetime) {
        set("notification_medium", notificationMedium);
        set("notification_source", notificationSource);
        set("notification_content", notificationContent);
        set("notification_change_datetime", notificationChangeDatetime);
    }

    /**
     * Hands a stored key/value map to the base class instead of setting keys one by one.
     */
    public AppStartData(Map<String, String> storage) {
        super(storage);
    }

    @Override
    protected Collection<String> getKnownKeys() {
        return UtmConstants.PARAMS;
    }

    /**
     * Each getter reads one literal key, which must be spelled exactly as in the constructors or
     * it will never find a value.
     */
    public String getUtmCampaign() {
        return get("utm_campaign");
    }

    public String getUtmSource() {
        return get("utm_source");
    }

    public String getUtmTerm() {
        return get("utm_term");
    }

    public String getUtmMedium() {
        return get("utm_medium");
    }

    public String getUtmContent() {
        return get("utm_content");
    }

    public String getUtmChangeDatetime() {
        return get("utm_change_datetime");
    }

    public String getNotificationMedium() {
        return get("notification_medium");
    }

    public String getNotificationSource() {
        return get("notification_source");
    }

    public String getNotificationContent() {
        return get("notification_content");
    }

    public String getNotificationChangeDatetime() {
        return get("notification_change_datetime");
    }

    public String getGCampaign() {
        return get("g_campaign");
    }

    public String getGSource() {
        return get("g_source");
    }

    public String getGTerm() {
        return get("g_term");
    }

    public String getGMedium() {
        return get("g_medium");
    }

    public String getGContent() {
        return get("g_content");
    }

    /**
     * True only when g_medium is exactly "cpa"; the null-safe equals on the constant avoids a
     * NullPointerException when the key is unset.
     */
    public boolean hasReferer() {
        return G_MEDIUM_CPA.equals(getGMedium());
    }
}
