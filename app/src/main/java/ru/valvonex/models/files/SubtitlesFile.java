/*
 * A subtitles file as its @Value fields describe it: id, address, format, language and short name,
 * description and a local path.
 */
package ru.valvonex.models.files;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class SubtitlesFile extends BaseValue {
    @Value
    public int id;
    @Value
    public String url;
    @Value
    public String content_format;
    @Value
    public String lang;
    @Value
    public String lang_short_name;
    @Value
    public String description;
    @Value
    public String localPath;
}
