/*
 * Holds one storyboard record (id, url, content format, width and height) tagged with @Value keys.
 * Its equality and hashing depend on the url alone.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class Storyboard extends BaseValue {

    private static final String URL = "url";

    private static final String CONTENT_FORMAT = "content_format";

    private static final String WIDTH = "width";

    private static final String HEIGHT = "height";

    private static final String ID = "id";

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = URL)
    public String url;

    @Value(jsonKey = CONTENT_FORMAT)
    public String content_format;

    @Value(jsonKey = WIDTH)
    public int width;

    @Value(jsonKey = HEIGHT)
    public int height;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Storyboard that = (Storyboard) o;
        // Only url is compared, so records that share a url are equal even when their id or size
        // differ. Two null urls are also equal.
        return (url != null ? url.equals(that.url) : that.url == null);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
