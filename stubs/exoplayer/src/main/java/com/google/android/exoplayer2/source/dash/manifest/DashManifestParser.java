/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads a DASH manifest (an MPD document): its duration, periods, adaptation sets, representations and their addresses. */
public class DashManifestParser {
    /**
     * Unlike the library's duration parsing, years and months are not matched, so a value that
     * uses them does not match and gives C.TIME_UNSET.
     */
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

    /**
     * The constructor that takes a content id ignores its argument here, unlike the library's
     * parser, which keeps it.
     */
    public DashManifestParser() {
        this(null);
    }

    /** @param contentId the content the manifests are of */
    public DashManifestParser(String contentId) {
    }

    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        final Element mpd;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            mpd = factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("not a manifest: " + uri, e);
        }
        if (!"MPD".equals(mpd.getLocalName() != null ? mpd.getLocalName() : mpd.getTagName())) {
            throw new IOException("not a manifest: " + uri);
        }
        final String base = baseUrl(mpd, uri.toString());
        final List<Period> periods = new ArrayList<>();
        for (Element period : children(mpd, "Period")) {
            final String periodBase = baseUrl(period, base);
            final List<AdaptationSet> sets = new ArrayList<>();
            final List<UUID> schemes = new ArrayList<>();
            for (Element set : children(period, "AdaptationSet")) {
                final String setBase = baseUrl(set, periodBase);
                final List<Representation> representations = new ArrayList<>();
                int type = trackType(set.getAttribute("contentType"), set.getAttribute("mimeType"));
                for (Element representation : children(set, "Representation")) {
                    if (type == C.TRACK_TYPE_UNKNOWN) type = trackType("", representation.getAttribute("mimeType"));
                    final String bandwidth = representation.getAttribute("bandwidth");
                    representations.add(new Representation(representation.getAttribute("id"),
                            bandwidth.isEmpty() ? 0 : Integer.parseInt(bandwidth), baseUrl(representation, setBase)));
                }
                // Only the set's own ContentProtection elements are read, and only the UUID of
                // each; the library's parser also reads those inside representations and keeps
                // their scheme data.
                for (Element protection : children(set, "ContentProtection")) {
                    final String scheme = protection.getAttribute("schemeIdUri").toLowerCase();
                    if (scheme.startsWith("urn:uuid:")) schemes.add(UUID.fromString(scheme.substring(9)));
                }
                sets.add(new AdaptationSet(type, representations));
            }
            periods.add(new Period(period.getAttribute("id"), sets, schemes));
        }
        return new DashManifest("dynamic".equals(mpd.getAttribute("type")), durationMs(mpd.getAttribute("mediaPresentationDuration")), periods);
    }

    /** The element's BaseURL resolved against the parent's (the parent's when it has none). */
    private static String baseUrl(Element element, String parentBase) {
        final List<Element> bases = children(element, "BaseURL");
        if (bases.isEmpty()) return parentBase;
        final String own = bases.get(0).getTextContent().trim();
        return parentBase == null ? own : URI.create(parentBase).resolve(own).toString();
    }

    private static int trackType(String contentType, String mimeType) {
        final String kind = !contentType.isEmpty() ? contentType : mimeType.contains("/") ? mimeType.substring(0, mimeType.indexOf('/')) : "";
        return "video".equals(kind) ? C.TRACK_TYPE_VIDEO : "audio".equals(kind) ? C.TRACK_TYPE_AUDIO
                : "text".equals(kind) || "application".equals(kind) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
    }

    /** The element's child elements of that (local) name, in order. */
    private static List<Element> children(Element element, String name) {
        final List<Element> result = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName() != null ? node.getLocalName() : node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** An xs:duration such as PT1M30.5S in milliseconds; C.TIME_UNSET for none. */
    static long durationMs(String value) {
        final Matcher m = DURATION.matcher(value == null ? "" : value);
        if (value == null || value.isEmpty() || !m.matches()) return C.TIME_UNSET;
        final double seconds = number(m.group(1)) * 86400 + number(m.group(2)) * 3600 + number(m.group(3)) * 60 + number(m.group(4));
        return Math.round(seconds * 1000);
    }

    private static double number(String group) {
        return group == null ? 0 : Double.parseDouble(group);
    }
}
