package ru.valvonex.models.format;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A content format known by its name; each format registers itself when it is made. */
public class ContentFormat {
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

    /** The format of that name, or null for a name that no format has. */
    public static ContentFormat fromName(String name) {
        synchronized (FORMATS) {
            return name == null ? null : FORMATS.get(name);
        }
    }

    public static Collection<ContentFormat> getFormats() {
        synchronized (FORMATS) {
            return Collections.unmodifiableCollection(FORMATS.values());
        }
    }
}
