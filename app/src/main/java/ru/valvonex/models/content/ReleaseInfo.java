/*
 * Holds a release date interval as two raw JSON strings. Each is converted to a timestamp on first
 * request and cached in a private long that starts at -1. A missing string or a negative result
 * makes the getter return 0, and isPresent reports whether either string was supplied.
 */
package ru.valvonex.models.content;

import android.text.TextUtils;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.DateUtils;

public final class ReleaseInfo extends BaseValue {

    private static final String DATE_INTERVAL_MIN = "date_interval_min";

    private static final String DATE_INTERVAL_MAX = "date_interval_max";



    @Value(jsonKey = DATE_INTERVAL_MIN)
    public String date_interval_min;

    @Value(jsonKey = DATE_INTERVAL_MAX)
    public String date_interval_max;

    /**
     * -1 means not yet parsed. A negative parse result leaves the value below zero, so parsing is
     * attempted again on the next call.
     */
    private long date_interval_min_long = -1L;
    private long date_interval_max_long = -1L;

    public long getDateIntervalMin() {
        if (date_interval_min_long < 0 && !TextUtils.isEmpty(date_interval_min)) {
            date_interval_min_long = DateUtils.getTimestamp(DateUtils.parseShortIviDate(date_interval_min));
        }

        if (date_interval_min_long < 0) {
            return 0;
        }

        return date_interval_min_long;
    }

    public long getDateIntervalMax() {
        if (date_interval_max_long < 0 && !TextUtils.isEmpty(date_interval_max)) {
            date_interval_max_long = DateUtils.getTimestamp(DateUtils.parseShortIviDate(date_interval_max));
        }

        if (date_interval_max_long < 0) {
            return 0;
        }

        return date_interval_max_long;
    }

    public boolean isPresent() {
        return date_interval_min != null || date_interval_max != null;
    }


}
