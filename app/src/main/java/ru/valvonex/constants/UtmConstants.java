/*
 * Holds a fixed list of fifteen campaign keys in three prefix groups (utm_, g_, notification_).
 * The list is unmodifiable, so adding to or removing from it throws UnsupportedOperationException.
 */
package ru.valvonex.constants;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public final class UtmConstants {
    /** The keys of the campaign data that AppStartData carries. */
    public static final Collection<String> PARAMS = Collections.unmodifiableList(Arrays.asList(
            "utm_campaign", "utm_source", "utm_term", "utm_medium", "utm_content", "utm_change_datetime",
            "g_campaign", "g_source", "g_term", "g_medium", "g_content",
            "notification_medium", "notification_source", "notification_content", "notification_change_datetime"));

    private UtmConstants() {
    }
}
