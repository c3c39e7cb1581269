/*
 * Maps one localization's fields, each marked @Value: its language and short name, title, credits
 * start time, forced subtitles id and media files.
 */
package ru.valvonex.models.files;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class Localization extends BaseValue {
    @Value
    public int id;
    @Value
    public String lang;
    @Value
    public String lang_short_name;
    @Value
    public String localization_title;
    @Value
    public int credits_begin_time;
    @Value
    public int forced_subs_id;
    @Value
    public MediaFile[] files;
}
