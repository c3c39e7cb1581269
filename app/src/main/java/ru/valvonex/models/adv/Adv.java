package ru.valvonex.models.adv;

import android.content.ContentValues;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class Adv extends BaseValue {
    @Value
    public int id;
    /** The ad block type the ad was shown in, as the avd table keeps it. */
    public String type;

    /** The avd row of an ad shown. */
    public ContentValues getContentValues(String watchedId, long linuxTime, String site, String type) {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("watched_id", watchedId);
        values.put("linux_time", linuxTime);
        values.put("site", site);
        values.put("type", type);
        return values;
    }

    /** The update of an avd row with the time its ad block was last shown. */
    public static ContentValues getContentValues(long lastAdvBlockLinuxTime) {
        final ContentValues values = new ContentValues();
        values.put("last_adv_block_linux_time", lastAdvBlockLinuxTime);
        return values;
    }
}
