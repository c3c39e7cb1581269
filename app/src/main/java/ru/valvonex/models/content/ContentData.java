package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

/** The content and the video of it that a screen works with. */
public class ContentData extends BaseValue {
    @Value(isBaseField = true)
    public IContent content;
    @Value
    public Video video;

    public ContentData() {
    }

    public ContentData(IContent content, Video video) {
        this.content = content;
        this.video = video;
    }
}
