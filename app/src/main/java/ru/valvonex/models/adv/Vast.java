package ru.valvonex.models.adv;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.format.Mp4;
import ru.valvonex.utils.ArrayUtils;

/**
 * A VAST document as the player reads it: a wrapper pointing at the next document, or an inline ad
 * with its creative (VastAdv), its pixels and the library's extensions.
 */
public class Vast {
    public String adId;
    public boolean wrapper;
    public String innerVastLink;
    /** How deep in a wrapper chain the document is (0: the first). */
    public int innerLevel;
    public String[] impressions;
    public final ExtensionTracks extensionTracks = new ExtensionTracks();
    public ExtensionUrl extUrl;
    public VastAdv vastAdv;

    /** The pixels of the document's CustomTracking extension. */
    public static class ExtensionTracks {
        public List<String> onVastEmpty;
        public List<String> onVastLoad;
    }

    /** A Urlmod extension: a part to put into later ad requests. */
    public static class ExtensionUrl {
        public String urlPart;
        /** 0: the whole session's requests, 1: the block's. */
        public int scope;
        /** 0: replaces the part, 1: appends to it. */
        public int method;
        /** "true" ends the wrapper chain here. */
        public String isFinal;
    }

    /** A tracking pixel of an event of the creative (start, firstQuartile, midpoint, thirdQuartile, complete...). */
    public static class Tracking {
        public String event;
        public String url;
    }

    /** A media file of the creative. */
    public static class AdvMediaFile {
        public boolean isVpaid;
        public Integer bitrate = 0;
        public String type;
        public String url;
        /** The creative's duration in seconds. */
        public int duration;
    }

    /** The creative and what the extensions say of it. */
    public static class VastAdv {
        public boolean showControls;
        public String addClick;
        public int skipTime;
        public int skipTime2;
        public String skipAdv;
        public Boolean isClickable;
        public String linkText;
        public int startTime;
        public String fiveSecondPoint;
        public String adriverPixel;
        public boolean exclusive;
        public boolean closeAct;
        public List<Tracking> trackings;
        public List<String> clickTracking = new ArrayList<>();
        public String link;
        public AdvMediaFile[] mediaFiles;
        public AdvMediaFile mraidFile;
    }

    /** Whether the document carries no ad: none, or no creative with a video or an HTML file. */
    public static boolean isEmpty(Vast vast) {
        return vast == null || vast.vastAdv == null
                || (ArrayUtils.isEmpty(vast.vastAdv.mediaFiles) && vast.vastAdv.mraidFile == null);
    }

    /**
     * The ad that the list entry becomes with the (inline) document's creative: its files (each an
     * MP4 of the quality its bitrate gives) or its HTML page, its link, skipping and pixels. Null
     * when the document carries no ad.
     */
    public static Adv createAdvFromVastAdv(Vast vast, Adv entry) {
        if (isEmpty(vast)) {
            return null;
        }
        final VastAdv creative = vast.vastAdv;
        final Adv adv = new Adv();
        adv.id = entry.id;
        adv.type = entry.type;
        adv.content_type = entry.content_type;
        adv.third_party_adv_xml_link = entry.third_party_adv_xml_link;
        adv.order_id = entry.order_id;
        adv.campaign_id = entry.campaign_id;
        adv.title = entry.title;
        adv.adv_network_logo_url = entry.adv_network_logo_url;
        adv.adId = vast.adId;
        adv.link = creative.link;
        adv.linkText = creative.linkText;
        adv.isClickable = creative.isClickable;
        adv.closeAct = creative.closeAct;
        adv.needShowControls = creative.showControls;
        adv.startTime = creative.startTime > 0 ? creative.startTime : -1;
        adv.skipAdv = creative.skipAdv;
        adv.can_skip = creative.skipTime > 0 || creative.skipTime2 > 0 || entry.can_skip;
        adv.skipTime = creative.skipTime > 0 ? creative.skipTime : -1;
        adv.skipTime2 = creative.skipTime2 > 0 ? creative.skipTime2 : -1;
        if (creative.mraidFile != null) {
            adv.mraidUrl = creative.mraidFile.url;
            adv.duration = creative.mraidFile.duration;
        }
        if (!ArrayUtils.isEmpty(creative.mediaFiles)) {
            adv.files = new MediaFile[creative.mediaFiles.length];
            for (int i = 0; i < adv.files.length; i++) {
                final AdvMediaFile file = creative.mediaFiles[i];
                adv.files[i] = new MediaFile(file.url, mp4OfBitrate(file.bitrate).Name);
            }
            adv.duration = creative.mediaFiles[0].duration;
        }
        adv.px_audit = vast.impressions;
        adv.px_click = creative.clickTracking.toArray(new String[0]);
        if (creative.trackings != null) {
            for (Tracking tracking : creative.trackings) {
                if ("start".equals(tracking.event)) {
                    adv.px_audit = ArrayUtils.concat(adv.px_audit, new String[]{tracking.url});
                } else if ("firstQuartile".equals(tracking.event)) {
                    adv.px_audits_25 = ArrayUtils.concat(adv.px_audits_25, new String[]{tracking.url});
                } else if ("midpoint".equals(tracking.event)) {
                    adv.px_audits_50 = ArrayUtils.concat(adv.px_audits_50, new String[]{tracking.url});
                } else if ("thirdQuartile".equals(tracking.event)) {
                    adv.px_audits_75 = ArrayUtils.concat(adv.px_audits_75, new String[]{tracking.url});
                } else if ("complete".equals(tracking.event)) {
                    adv.px_audits_100 = ArrayUtils.concat(adv.px_audits_100, new String[]{tracking.url});
                }
            }
        }
        return adv;
    }

    /** The MP4 format whose quality a stream of this bitrate (kbit/s) has. */
    private static Mp4 mp4OfBitrate(Integer bitrate) {
        final int kbps = bitrate == null ? 0 : bitrate;
        return kbps >= 3500 ? Mp4.HD_1080 : kbps >= 2000 ? Mp4.HD_720 : kbps >= 1200 ? Mp4.SUPER_HIGH : kbps >= 600 ? Mp4.HIGH : Mp4.LOW;
    }
}
