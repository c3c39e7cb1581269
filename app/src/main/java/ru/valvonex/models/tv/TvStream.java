/*
 * Describes one TV stream as a BaseValue whose public fields carry @Value annotations naming the
 * JSON key each field maps to: id, URL, content format, DRM type, license server URL and
 * container.
 */
package ru.valvonex.models.tv;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class TvStream extends BaseValue {

    @Value(jsonKey = ID)
    public int id;
    @Value(jsonKey = URL)
    public String url;
    @Value(jsonKey = CONTENT_FORMAT)
    public String content_format;
    @Value(jsonKey = DRM_TYPE)
    public String drm_type;
    /**
     * The JSON key here is license_server_url, which differs from the field name licenseUrl.
     */
    @Value(jsonKey = LICENSE_URL)
    public String licenseUrl;
    @Value(jsonKey = CONTAINER)
    public String container;

    private static final String ID = "id";
    private static final String URL = "url";
    private static final String CONTENT_FORMAT = "content_format";
    private static final String DRM_TYPE = "drm_type";
    private static final String LICENSE_URL = "license_server_url";
    private static final String CONTAINER = "container";
}
