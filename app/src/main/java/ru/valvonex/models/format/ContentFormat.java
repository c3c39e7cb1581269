package ru.valvonex.models.format;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A content format known by its name; each format registers itself when it is made. */
public class ContentFormat implements ContentFormatBased {
    private static final Map<String, ContentFormat> FORMATS = new LinkedHashMap<>();

    public final String Name;

    protected ContentFormat(String name) {
        Name = name;
        synchronized (FORMATS) {
            FORMATS.put(name, this);
        }
    }

    public String getContentFormatName() {
        return Name;
    }

    @Override
    public ContentFormat getContentFormat() {
        return this;
    }

    /** The format of that name, or null for a name that no format has. */
    public static ContentFormat fromName(String name) {
        Known.load();
        synchronized (FORMATS) {
            return name == null ? null : FORMATS.get(name);
        }
    }

    public static Collection<ContentFormat> getFormats() {
        Known.load();
        synchronized (FORMATS) {
            return Collections.unmodifiableCollection(FORMATS.values());
        }
    }

    /** The formats there are; loading this makes (and so registers) them all. */
    private static final class Known {
        private static final ContentFormat[] ALL = {
                Mp4.LOW, Mp4.HIGH, Mp4.SUPER_HIGH, Mp4.HD_720, Mp4.HD_1080,
                Hls.HLS, HlsAes.HLS_AES, HlsVcas.HLS_VCAS,
                Dash.LOW, Dash.HIGH, Dash.SUPER_HIGH, Dash.HD_720, Dash.HD_1080, DashAdaptive.DASH_ADAPTIVE,
                DashHevc.ULTRA_HD_4K, DashHevcDd.ULTRA_HD_4K_HDR,
                DashWidevine.LOW, DashWidevine.HIGH, DashWidevine.SUPER_HIGH, DashWidevine.HD_720, DashWidevine.HD_1080,
                DashWidevineAdaptive.DASH_WIDEVINE_ADAPTIVE, DashPlayready.DASH_PLAYREADY, Widevine.HIGH, Widevine.HD_720};

        static void load() {
            if (ALL.length == 0) throw new IllegalStateException();
        }
    }
}
