/*
 * Downloads a VAST XML document over HTTP, parses it into a Vast model, and follows wrapper links
 * to build the chain of nested ads. getVast(url, ...) opens the connection and requires HTTP 200.
 * When the body length is unknown it buffers the body first, then hands the stream to
 * getVast(InputStream), which reads the first Ad's InLine or Wrapper element, its extensions,
 * tracking, click data and media files. collectVasts walks the chain breadth-first through
 * getChildVast, and collectAudits copies each parent's impressions and tracking URLs into its
 * child. Load failures go to the error listener and set the caller's shared needToStop flag.
 */
package ru.valvonex.adv;

import android.text.TextUtils;

import androidx.core.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.valvonex.logging.L;
import ru.valvonex.models.adv.AdvProblemContext;
import ru.valvonex.models.adv.Vast;
import ru.valvonex.statistics.StatSendAction;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.SingleCookieStore;
import ru.valvonex.tools.persisttask.PersistTasksManager;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.DateUtils;
import ru.valvonex.utils.FasterByteArrayInputStream;
import ru.valvonex.utils.IoUtils;
import ru.valvonex.utils.StringUtils;

public class VastHelper {
    /**
     * Depth limit for following wrappers: collectVasts fetches a child only for a Vast whose
     * innerLevel is below this. With a starting level of 0, levels 0 through 3 each fetch one
     * child, so a chain holds at most five documents.
     */
    public static final int MAX_VAST_INNER_LEVEL = 4;
    private static final boolean DEBUG_EMULATE_EMPTY_VAST = false;

    /**
     * Returns the parsed Vast, or null. Every reported failure (empty or malformed URL, non-200
     * response, I/O or parse error, WOW extension, empty VAST with errors, bad number) also sets
     * needToStop to true. An empty body, or a document with no usable Ad, yields null without a
     * report. reporter and needToStop must be non-null.
     */
    public static Vast getVast(final String url, final int timeout, final int screenType, final int episode, final AdvProblemContext.AdvErrorListener reporter, final AtomicBoolean needToStop) {
        // Rejected before any connection is opened, so no network traffic happens for a missing
        // URL.
        if (TextUtils.isEmpty(url)) {
            needToStop.set(true);
            reporter.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, "vast url is empty or null: " + url, url, screenType, episode, null);
            return null;
        }
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        Vast vast = null;
        try {
            L.dTag("ADV", "Requesting VAST from url: ", url);
            final URL vastUrl;
            try {
                vastUrl = new URL(url);
            } catch (MalformedURLException e) {
                L.e(e);
                needToStop.set(true);
                reporter.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, e.getMessage(), url, screenType, episode, null);
                return null;
            }
            connection = (HttpURLConnection) vastUrl.openConnection();
            connection.setInstanceFollowRedirects(true);//default true, but set just in case it was changed
            // Both limits use the same value, in milliseconds as URLConnection expects.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();

            SingleCookieStore.getInstance().processCookies(vastUrl);

            final int responseCode = connection.getResponseCode();
            // A non-200 status is turned into an IOException so it follows the same report path as
            // network and parse errors; a 204, for example, is treated as a failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("Bad server response code %s, %s", responseCode, vastUrl));
            }

            // getContentLength returns -1 when the server sends no length, for example with
            // chunked encoding; such bodies are read fully into memory first. An empty buffered
            // body, or a declared length of 0, leaves inputStream null, so the method returns null
            // without reporting an error.
            final int length = connection.getContentLength();
            if (length > 0) {
                inputStream = connection.getInputStream();
            } else if (length < 0) {
                final byte[] bytes = IoUtils.readBytes(connection.getInputStream(), true);
                if (!ArrayUtils.isEmpty(bytes)) {
                    inputStream = new FasterByteArrayInputStream(bytes);
                }
            }
            if (inputStream != null) {
                vast = getVast(inputStream);
                if (vast != null && vast.extUrl != null) {
                    L.d(new Object[]{"Vast ext url: ", vast.extUrl.urlPart});
                    L.d(new Object[]{"isFinal: ", vast.extUrl.isFinal});
                }
            }
        } catch (SAXException | ParserConfigurationException | IOException | VastWowException | VastEmptyWithErrorsException | NumberFormatException e) {
            L.e(e);
            L.dTag("ADV", "Getting of vast failed with exception ", e.getMessage());
            needToStop.set(true);
            reporter.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, e.getMessage(), url, screenType, episode, null);
            // For an empty VAST, each Error text found in the document is queued as a statistics
            // send through the persistent task manager, one task per entry.
            if (e instanceof VastEmptyWithErrorsException) {
                final VastEmptyWithErrorsException e2 = (VastEmptyWithErrorsException) e;
                for (final String error : e2.mErrors) {
                    PersistTasksManager.getInstance().execute(new StatSendAction(error, null));
                }
            }
            vast = null;
        } finally {
            // Runs on every exit path, including the early return for a malformed URL, where both
            // references are still null.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return vast;
    }

    /**
     * Walks the child nodes in order and returns the first trimmed value that is not empty.
     * Example: an element holding whitespace and then a CDATA section skips the whitespace node
     * and returns the trimmed CDATA text. Returns "" for a null element or one with no children,
     * and null when every child is blank.
     */
    private static String getNode(Element n) {
        if (n == null) {
            return "";
        }
        NodeList nl = n.getChildNodes();
        if (nl.getLength() == 0) {
            return "";
        }
        String res = null;
        for(int i = 0; i < nl.getLength(); i++) {
            Node item = nl.item(i);
            if (item != null) {
                res = item.getNodeValue().trim();
            }
            if (!TextUtils.isEmpty(res)) {
                break;
            }
        }
        if (TextUtils.isEmpty(res)) {
            return null;
        }
        return res;
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, so this returns the
     * first match at any depth in document order, or null when there is none.
     */
    private static Element getFirstItem(Element parent, String name) {
        Element node;
        NodeList list = parent.getElementsByTagName(name);
        if (list == null || list.getLength() <= 0) {
            node = null;
        } else {
            node = (Element) list.item(0);
        }
        return node;
    }

    /**
     * Tries to forbid DOCTYPE declarations so such documents fail with a SAXException. Parsers
     * that lack this feature are used without it.
     */
    private static Document getDocument(final InputStream vast) throws SAXException, IOException, ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        final DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(vast);
    }

    /**
     * Uses a queue, but each Vast yields at most one child, so the chain is processed outermost to
     * innermost and the returned list keeps that order. A null initialVast gives an empty list. A
     * failed child fetch ends the chain and keeps the Vasts already collected.
     */
    public static List<Vast> collectVasts(Vast initialVast, int timeout, int screenType, int episode, AdvProblemContext.AdvErrorListener reporter, AtomicBoolean needToStop) {
        final List<Vast> globalVasts = new ArrayList<>();
        if (initialVast != null) {
            final Queue<Vast> vasts = new LinkedList<>();
            vasts.add(initialVast);
            while (!vasts.isEmpty()) {
                final Vast vast = vasts.remove();

                // True for every level below the limit, not only the outermost one; the Vast at
                // the limit is added without fetching its link.
                final boolean isTopWrapper = vast.innerLevel < MAX_VAST_INNER_LEVEL;
                if (isTopWrapper) {
                    final Vast childVast = getChildVast(vast, timeout, screenType, episode, reporter, needToStop);
                    if (childVast != null) {
                        vasts.add(childVast);
                        // The parent's data is merged into the child before the child is dequeued.
                        // When the child later merges into its own child, it passes along
                        // everything it has collected, so the innermost Vast carries the tracking
                        // data of all its ancestors.
                        collectAudits(vast, childVast);
                    }
                }

                globalVasts.add(vast);
            }
        }
        return globalVasts;
    }

    /**
     * Returns null when the Vast has no wrapper link or the fetch fails. Otherwise the child is
     * one level deeper than its parent, which is what bounds recursion in collectVasts.
     */
    public static Vast getChildVast(Vast vast, int timeout, int screenType, int episode, AdvProblemContext.AdvErrorListener reporter, AtomicBoolean needToStop) {
        if (vast.innerVastLink != null) {
            final Vast child = getVast(vast.innerVastLink, timeout, screenType, episode, reporter, needToStop);
            if (child != null) {
                child.innerLevel = vast.innerLevel + 1;
            }
            return child;
        }
        return null;
    }

    /**
     * Appends the parent's impressions, onVastEmpty and onVastLoad URLs, tracking events and click
     * tracking to the child. Both Vasts must have non-null extensionTracks, since they are
     * dereferenced without checks.
     */
    private static void collectAudits(Vast vast, Vast child) {
        child.impressions = ArrayUtils.concat(child.impressions, vast.impressions);

        if (child.extensionTracks.onVastEmpty == null) {
            child.extensionTracks.onVastEmpty = new ArrayList<>();
        }
        if (child.extensionTracks.onVastLoad == null) {
            child.extensionTracks.onVastLoad = new ArrayList<>();
        }
        if (vast.extensionTracks.onVastEmpty != null) {
            child.extensionTracks.onVastEmpty.addAll(vast.extensionTracks.onVastEmpty);
        }
        if (vast.extensionTracks.onVastLoad != null) {
            child.extensionTracks.onVastLoad.addAll(vast.extensionTracks.onVastLoad);
        }

        // A wrapper child gets an empty VastAdv so the parent's trackings have a place to land. A
        // non-wrapper child without a VastAdv receives none of the parent's tracking or click
        // URLs.
        if (child.wrapper) {
            if (child.vastAdv == null) {
                child.vastAdv = new Vast.VastAdv();
            }
        }

        if (vast.vastAdv != null && child.vastAdv != null) {
            if (child.vastAdv.trackings == null) {
                child.vastAdv.trackings = new ArrayList<>();
            }
            if (vast.vastAdv.trackings != null) {
                child.vastAdv.trackings.addAll(vast.vastAdv.trackings);
            }
            child.vastAdv.clickTracking.addAll(vast.vastAdv.clickTracking);
        }
    }

    /**
     * Reads only the first VAST element and its first Ad. Returns null when there is no VAST root,
     * when the Ad has neither InLine nor Wrapper, or when there is no Ad and no Error. Throws
     * VastEmptyWithErrorsException when there is no Ad but Error elements exist.
     */
    public static Vast getVast(final InputStream vast) throws SAXException, IOException, ParserConfigurationException, VastWowException, VastEmptyWithErrorsException {
        Vast vast_ = new Vast();
        final Document document = getDocument(vast);
        if (document != null) {
            final Element vast_conf = (Element) document.getElementsByTagName("VAST").item(0);
            if (vast_conf != null) {
                final Element xmlAd = (Element) vast_conf.getElementsByTagName("Ad").item(0);
                if (xmlAd == null) {
                    final NodeList nodes = vast_conf.getElementsByTagName("Error");
                    final int count = nodes.getLength();
                    if (count > 0) {
                        final String[] errors = new String[count];
                        for (int i = 0; i < count; i++) {
                            errors[i] = VastHelper.getNode((Element) nodes.item(i));
                        }
                        throw new VastEmptyWithErrorsException("empty vast contains errors", errors);
                    }
                    return null;
                }
                // InLine takes priority over Wrapper; only a wrapper records an inner link, so an
                // InLine ad ends the chain.
                Element vastAd = getFirstItem(xmlAd, "InLine");
                if (vastAd == null) {
                    vastAd = getFirstItem(xmlAd, "Wrapper");
                    if (vastAd == null) {
                        return null;
                    }
                    L.dTag("ADV", "Vast is wrapper");
                    vast_.wrapper = true;
                    final NodeList adTags = vastAd.getElementsByTagName("VASTAdTagURI");
                    if (adTags.getLength() > 0) {
                        vast_.innerVastLink = VastHelper.getNode((Element) adTags.item(0));
                    }
                }
                final NodeList impressions = vastAd.getElementsByTagName("Impression");
                if (impressions != null) {
                    final int count = impressions.getLength();
                    if (count > 0) {
                        vast_.impressions = new String[count];
                        for (int i = 0; i < count; i++) {
                            final Element impression = (Element) impressions.item(i);
                            vast_.impressions[i] = VastHelper.getNode(impression);
                        }
                    }
                }
                // Filled by the extensions and the Linear creative, but attached to vast_ only at
                // the end, and only when media exists or the ad is a wrapper.
                final Vast.VastAdv vastAdv = new Vast.VastAdv();

                final Element extension = getFirstItem(vastAd, "Extensions");
                if (extension != null) {
                    final NodeList list = extension.getElementsByTagName("Extension");

                    // Types are matched case-sensitively and unknown types are ignored; a repeated
                    // type overwrites the earlier value. A missing or non-numeric value for
                    // controls, isClickable or exclusive makes Integer.parseInt throw
                    // NumberFormatException, including when getNode returns null.
                    for (int i = 0; i < list.getLength(); i++) {
                        final Element item = (Element) list.item(i);
                        final String type = item.getAttribute("type");
                        if ("Urlmod".equals(type)) {
                            // Urlmod and CustomTracking write straight to vast_, not to vastAdv,
                            // so they survive even when vastAdv is never attached.
                            handleUrlmod(vast_, item);
                        } else if ("CustomTracking".equals(type)) {
                            handleTrackings(vast_, item);
                        } else if ("controls".equals(type)) {
                            vastAdv.showControls = Integer.parseInt(VastHelper.getNode(item)) == 1;
                        } else if ("addClick".equals(type)) {
                            vastAdv.addClick = VastHelper.getNode(item);
                        } else if ("skipTime".equals(type)) {
                            vastAdv.skipTime = shortTimeStrToSecs(VastHelper.getNode(item));
                        } else if ("skipTime2".equals(type)) {
                            vastAdv.skipTime2 = shortTimeStrToSecs(VastHelper.getNode(item));
                        } else if ("skipAd".equals(type)) {
                            vastAdv.skipAdv = VastHelper.getNode(item);
                        } else if ("isClickable".equals(type)) {
                            vastAdv.isClickable = Integer.parseInt(VastHelper.getNode(item)) == 1;
                        } else if ("linkTxt".equals(type)) {
                            vastAdv.linkText = StringUtils.decodeString(getNode(item));
                        } else if ("startTime".equals(type)) {
                            vastAdv.startTime = shortTimeStrToSecs(VastHelper.getNode(item));
                        } else if ("fiveSecondPoint".equals(type)) {
                            vastAdv.fiveSecondPoint = VastHelper.getNode(item);
                        } else if ("adriverPixel".equals(type)) {
                            vastAdv.adriverPixel = VastHelper.getNode(item);
                        } else if ("exclusive".equals(type)) {
                            vastAdv.exclusive = Integer.parseInt(VastHelper.getNode(item)) == 1;
                        } else if ("closeAct".equals(type)) {
                            // Only the exact text "yes" enables this; any other value, including
                            // "1", leaves it false.
                            vastAdv.closeAct = "yes".equals(VastHelper.getNode(item));
                        } else if ("WOW".equals(type)) {
                            // Aborts the whole parse; getVast(url, ...) reports it as a load error
                            // and returns null.
                            throw new VastWowException("vast contains WOW extension");
                        }
                    }
                }
                // Runs after the extension loop so the CustomTracking onVastLoad URLs are present.
                // It also runs before the checks that may return early, so load audits fire for
                // every parsed Ad that has an InLine or Wrapper element, even one with no
                // creatives.
                checkOnLoadTracking(vast_);

                final Element xmlCreatives = getFirstItem(vastAd, "Creatives");
                if (xmlCreatives == null) {
                    return vast_;
                }
                L.d("We have <Creatives> tag");
                final Element xmlCreative = getFirstItem(xmlCreatives, "Creative");
                if (xmlCreative == null) {
                    return vast_;
                }
                // getAttribute returns "" when the attribute is absent, which is what triggers the
                // fallback to id.
                vast_.adId = xmlCreative.getAttribute("AdID");
                if (TextUtils.isEmpty(vast_.adId)) {
                    // fall back to the creative id
                    vast_.adId = xmlCreative.getAttribute("id");
                }
                L.d("We have <Creative> tag");
                final Element xmlLinear = getFirstItem(xmlCreative, "Linear");
                if (xmlLinear == null) {
                    return vast_;
                }
                L.d("We have <Linear> tag");
                int videoDuration = 0;
                final Element duration = getFirstItem(xmlLinear, "Duration");
                if (duration != null) {
                    // The same parsed duration is copied into every media file found below.
                    videoDuration = DateUtils.getTimeFromFormattedString(VastHelper.getNode(duration));
                }
                final Element tracking = getFirstItem(xmlLinear, "TrackingEvents");
                if (tracking != null) {
                    final NodeList trackingEvents = tracking.getElementsByTagName("Tracking");
                    if (trackingEvents != null) {
                        final int count = trackingEvents.getLength();
                        if (count > 0) {
                            // Events are stored in document order; a Tracking element with no
                            // event attribute gets "".
                            vastAdv.trackings = new ArrayList<>(trackingEvents.getLength());
                            for (int i = 0; i < count; i++) {
                                final Vast.Tracking event = new Vast.Tracking();
                                final Element item = (Element) trackingEvents.item(i);
                                event.event = item.getAttribute("event");
                                event.url = VastHelper.getNode(item);
                                vastAdv.trackings.add(event);
                            }
                        }
                    }
                }

                Element videoClicks = getFirstItem(xmlLinear, "VideoClicks");
                if (videoClicks != null) {
                    NodeList clickTrackings = videoClicks.getElementsByTagName("ClickTracking");
                    if (clickTrackings != null) {
                        final int count = clickTrackings.getLength();
                        if (count > 0) {
                            // Assigned only when at least one ClickTracking exists; otherwise
                            // clickTracking keeps the VastAdv default.
                            vastAdv.clickTracking = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                final Element item = (Element) clickTrackings.item(i);
                                vastAdv.clickTracking.add(getNode(item));
                            }
                        }
                    }
                }

                Element clickThrough = getFirstItem(xmlLinear, "ClickThrough");
                if (clickThrough != null) {
                    vastAdv.link = getNode(clickThrough);
                }
                // A null value means no isClickable extension was seen and defaults to clickable.
                // The result is true only if the extension did not disable clicks and ClickThrough
                // gave a non-empty link. For example, isClickable set to 1 with no ClickThrough
                // ends as false.
                boolean isClickable = vastAdv.isClickable == null || vastAdv.isClickable;
                if (!isClickable || TextUtils.isEmpty(vastAdv.link)) isClickable = false;
                vastAdv.isClickable = isClickable;

                List<Vast.AdvMediaFile> videoFiles = new ArrayList<>();
                List<Vast.AdvMediaFile> htmlFiles = new ArrayList<>();
                // A MediaFiles container is preferred; otherwise MediaFile is searched anywhere
                // under Linear. An InLine ad with neither returns a fresh empty VastAdv, which
                // replaces the trackings and click data built above.
                Element xmlMediaFiles = getFirstItem(xmlLinear, "MediaFiles");
                if (xmlMediaFiles != null) {
                    NodeList files = xmlMediaFiles.getElementsByTagName("MediaFile");
                    if (files != null && files.getLength() > 0) {
                        fillMediaFiles(files, videoFiles, htmlFiles, videoDuration);
                    }
                } else {
                    NodeList files = xmlLinear.getElementsByTagName("MediaFile");
                    if (files != null && files.getLength() > 0) {
                        fillMediaFiles(files, videoFiles, htmlFiles, videoDuration);
                    } else if (!vast_.wrapper) {
                        vast_.vastAdv = new Vast.VastAdv();
                        return vast_;
                    }
                }

                // Ascending bitrate, so mediaFiles[0] is the lowest-bitrate MP4.
                Collections.sort(videoFiles, (advMediaFile, t1) -> advMediaFile.bitrate.compareTo(t1.bitrate));

                vastAdv.mediaFiles = new Vast.AdvMediaFile[videoFiles.size()];
                for (int i = 0; i < videoFiles.size(); i++) {
                    vastAdv.mediaFiles[i] = videoFiles.get(i);
                }
                // Only the first qualifying HTML file, in document order, is kept.
                if (!htmlFiles.isEmpty()) {
                    vastAdv.mraidFile = htmlFiles.get(0);
                }
                // Otherwise vast_.vastAdv is left unset here, for example for an InLine ad whose
                // media files are all of unsupported types.
                if (vastAdv.mediaFiles.length > 0 || vastAdv.mraidFile != null || vast_.wrapper) {
                    vast_.vastAdv = vastAdv;
                }
                return vast_;
            }
        }
        return null;
    }

    /**
     * Replaces both lists on each call, so if several CustomTracking extensions appear, only the
     * last one's URLs remain. Tracking events other than onVastEmpty and onVastLoad are ignored.
     */
    private static void handleTrackings(final Vast vast, final Element item) {
        final NodeList trackingEvents = item.getElementsByTagName("Tracking");
        final int count = trackingEvents.getLength();
        vast.extensionTracks.onVastEmpty = new ArrayList<>();
        vast.extensionTracks.onVastLoad = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final Element event = (Element) trackingEvents.item(i);
            if ("onVastEmpty".equals(event.getAttribute("event"))) {
                vast.extensionTracks.onVastEmpty.add(VastHelper.getNode(event));
            } else if ("onVastLoad".equals(event.getAttribute("event"))) {
                vast.extensionTracks.onVastLoad.add(VastHelper.getNode(event));
            }
        }
    }

    /**
     * Maps scope block to 1 and session to 0, and method replace to 0 and append to 1; other
     * values leave the ExtensionUrl defaults. isFinal keeps the raw attribute text, "" when
     * absent. A missing urlpart gives "" through getNode. The last Urlmod extension wins.
     */
    private static void handleUrlmod(final Vast vast_, final Element item) {
        final Vast.ExtensionUrl extensionUrl = new Vast.ExtensionUrl();
        extensionUrl.isFinal = item.getAttribute("final");
        final String scope = item.getAttribute("scope");
        if ("block".equals(scope)) {
            extensionUrl.scope = 1;
        } else if ("session".equals(scope)) {
            extensionUrl.scope = 0;
        }
        final String method = item.getAttribute("method");
        if ("replace".equals(method)) {
            extensionUrl.method = 0;
        } else if ("append".equals(method)) {
            extensionUrl.method = 1;
        }
        final Element element = getFirstItem(item, "urlpart");
        extensionUrl.urlPart = VastHelper.getNode(element);
        vast_.extUrl = extensionUrl;
    }

    /**
     * Keeps only the URLs that AdvLoader.isAuditEmpty does not reject, and posts them as an array
     * paired with the key onVastLoad on the event bus. Nothing is sent when all are filtered out
     * or no bus instance exists.
     */
    private static void checkOnLoadTracking(Vast vast) {
        if (vast != null && vast.extensionTracks != null && vast.extensionTracks.onVastLoad != null && !vast.extensionTracks.onVastLoad.isEmpty()) {
            final List<String> audits = new ArrayList<>();
            for (String audit : vast.extensionTracks.onVastLoad) {
                if (!AdvLoader.isAuditEmpty(audit)) {
                    audits.add(audit);
                }
            }
            EventBus bus = EventBus.getInst();
            if (!audits.isEmpty() && bus != null) {
                bus.sendModelMessage(6129, new Pair<>("onVastLoad", audits.toArray(new String[audits.size()])));
            }
        }
    }

    /**
     * An MP4 with a non-empty URL goes to the video list; text/html with a non-empty URL and a
     * VPAID or MRAID framework goes to the HTML list; every other file is dropped. Type names must
     * match exactly. An empty bitrate keeps the default, while a non-numeric one throws
     * NumberFormatException.
     */
    private static void fillMediaFiles(NodeList files, Collection<Vast.AdvMediaFile> videoMediaFiles, Collection<Vast.AdvMediaFile> htmlMediaFiles, int videoDuration) {
        for (int i = 0; i < files.getLength(); i++) {
            Element mediaFile = (Element) files.item(i);
            String apiFramework = mediaFile.getAttribute("apiFramework");
            Vast.AdvMediaFile advMediaFile = new Vast.AdvMediaFile();
            if (isVpaid(apiFramework)) {
                advMediaFile.isVpaid = true;
            }
            String bitrate = mediaFile.getAttribute("bitrate");
            if (!TextUtils.isEmpty(bitrate)) {
                advMediaFile.bitrate = Integer.parseInt(bitrate);
            }
            advMediaFile.type = mediaFile.getAttribute("type");
            advMediaFile.url = VastHelper.getNode(mediaFile);
            advMediaFile.duration = videoDuration;
            if ("video/mp4".equals(advMediaFile.type) && !TextUtils.isEmpty(advMediaFile.url)) {
                videoMediaFiles.add(advMediaFile);
            } else if ("text/html".equals(advMediaFile.type) && !TextUtils.isEmpty(advMediaFile.url) && (isVpaid(apiFramework) || isMraid(apiFramework))) {
                htmlMediaFiles.add(advMediaFile);
            }
        }
    }

    /**
     * Matches only all-capital or all-lowercase spelling anywhere in the string; mixed case such
     * as Mraid does not match.
     */
    private static boolean isMraid(String apiFramework) {
        return apiFramework != null && (apiFramework.contains("MRAID") || apiFramework.contains("mraid"));
    }

    private static boolean isVpaid(String apiFramework) {
        return apiFramework != null && (apiFramework.contains("VPAID") || apiFramework.contains("vpaid"));
    }

    /**
     * Parses minutes:seconds into seconds: "2:05" gives 125, and "0:10:5" ignores the third field
     * and gives 10. Any failure is logged and yields 0. "30" parses min but throws on the missing
     * second field, leaving sec at 0, and "1:xx" also gives 0 because sec is assigned only after a
     * successful parse.
     */
    private static int shortTimeStrToSecs(String str) {
        int sec = 0;
        if (!TextUtils.isEmpty(str)) {
            final String[] time = str.split(":");
            try {
                int min = Integer.parseInt(time[0]);
                sec = Integer.parseInt(time[1]);
                sec += min * 60;
            } catch (Exception ex) {
                L.e(ex);
            }
        }
        return sec;
    }
}
