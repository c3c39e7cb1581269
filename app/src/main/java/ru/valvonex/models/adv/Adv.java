package ru.valvonex.models.adv;

import android.content.ContentValues;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.rpc.RpcAdvContext;
import ru.valvonex.player.statistics.AdvStatistics;
import ru.valvonex.processor.Value;

public class Adv extends BaseValue {
    @Value
    public int id;
    /** The ad block type the ad was shown in, as the avd table keeps it. */
    public String type;
    /** What the list entry is: "vast" or "vast_vi" (a VAST document at third_party_adv_xml_link), or a video. */
    @Value
    public String content_type;
    @Value
    public String third_party_adv_xml_link;
    @Value
    public int order_id;
    @Value
    public int campaign_id;
    @Value
    public String title;
    @Value
    public boolean can_skip;
    @Value
    public String adv_network_logo_url;
    @Value
    public MediaFile[] files;
    /** The seconds the ad plays. */
    @Value
    public int duration;
    /** The seconds after which the ad may be skipped, and the second point of skipping (-1: none). */
    public int skipTime = -1;
    public int skipTime2 = -1;
    public String adId;
    /** Whether the player shows its controls over the ad. */
    public boolean needShowControls;
    /** The second after which the link button shows (-1: never). */
    public int startTime = -1;
    /** Pixels for a skip of the ad. */
    public String skipAdv;
    public String link;
    public String linkText;
    public String phone;
    public Boolean isClickable;
    public boolean closeAct;
    public String mraidUrl;
    public boolean mraidLoaded;
    /** Pixels for the start (impressions), each quartile and the end of the ad. */
    public String[] px_audit;
    public String[] px_audits_25;
    public String[] px_audits_50;
    public String[] px_audits_75;
    public String[] px_audits_100;
    /** Pixels for a click on the ad. */
    public String[] px_click;
    public RpcAdvContext rpcAdvContext;
    public AdvStatistics advStatistics;

    /** What the viewer may do with the ad that plays now. */
    public enum AdvSkipStatus {
        NONE,
        SKIP,
        CLOSE
    }

    /** What kind of ad plays. */
    public enum AdvType {
        NONE,
        VIDEO,
        MRAID
    }

    /** An HTML (MRAID) ad when it has a page, a video otherwise. */
    public AdvType getType() {
        return mraidUrl != null && !mraidUrl.isEmpty() ? AdvType.MRAID : AdvType.VIDEO;
    }

    public int getDuration() {
        return duration;
    }

    public String getAdvNetworkTitle() {
        return title;
    }

    /** The avd row of an ad shown. */
    public ContentValues getContentValues(String watchedId, long linuxTime, String site, String type) {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("watched_id", watchedId);
        values.put("linux_time", linuxTime);
        values.put("site", site);
        values.put("type", type);
        return values;
    }

    /** The update of an avd row with the time its ad block was last shown. */
    public static ContentValues getContentValues(long lastAdvBlockLinuxTime) {
        final ContentValues values = new ContentValues();
        values.put("last_adv_block_linux_time", lastAdvBlockLinuxTime);
        return values;
    }
}
