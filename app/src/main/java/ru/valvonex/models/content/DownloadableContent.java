/*
 * Adds download permissions, duration, DRM and purchase-option data to content, filled from JSON
 * or copied from another IContent. The download rules combine the allow flags with availability
 * and the purchase options. The setters let callers replace the options, localizations and light
 * flag after loading.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.files.Localization;
import ru.valvonex.processor.Value;

public class DownloadableContent extends Content {

    private static final String ALLOW_DOWNLOAD = "allow_download";
    private static final String VR_ALLOW_DOWNLOAD = "vr_allow_download";
    private static final String ER_ALLOW_DOWNLOAD = "er_allow_download";
    private static final String DURATION = "duration";
    private static final String DURATION_MINUTES = "duration_minutes";
    private static final String DRM_ONLY = "drm_only";

    @Value(jsonKey = ALLOW_DOWNLOAD)
    public boolean allow_download;
    @Value(jsonKey = VR_ALLOW_DOWNLOAD)
    public boolean vr_allow_download;
    @Value(jsonKey = ER_ALLOW_DOWNLOAD)
    public boolean er_allow_download;
    @Value(jsonKey = DURATION)
    public String duration;
    @Value(jsonKey = DURATION_MINUTES)
    public int duration_minutes;
    @Value(jsonKey = DRM_ONLY)
    public boolean drmOnly;

    @Value
    public ProductOptions productOptions;
    @Value
    public Localization[] downloadableLocalizations;
    /**
     * Starts as false; it is filled from JSON, copied in initDownloadableContentFields, or changed
     * through its setter.
     */
    @Value
    public boolean lightAllowedDownload = false;

    /**
     * Base fields are copied first, then the download fields; duration, duration_minutes and
     * drmOnly are not copied here.
     */
    public void initDownloadableContentFields(IContent content) {
        initBaseContentFields(content);
        allow_download = content.isAllowDownload();
        er_allow_download = content.isErAllowDownload();
        vr_allow_download = content.isVrAllowDownload();
        lightAllowedDownload = content.isLightAllowedDownload();
        productOptions = content.getProductOptions();
        downloadableLocalizations = content.getDownloadableLocalizations();
    }

    @Override
    public boolean isAllowDownload() {
        return allow_download;
    }

    @Override
    public boolean isErAllowDownload() {
        return er_allow_download;
    }

    @Override
    public boolean isVrAllowDownload() {
        return vr_allow_download;
    }

    /**
     * Requires the item to be available or purchasedFake, allow_download to be set, and at least
     * one of vr or er download to be allowed. Example: available, allow_download true, vr false
     * and er true gives true; allow_download false gives false whatever else holds.
     */
    @Override
    public boolean isEnableDownload() {
        return (isAvailable() || isPurchasedFake()) && allow_download && (vr_allow_download || er_allow_download);
    }

    @Override
    public boolean isLightAllowedDownload() {
        return lightAllowedDownload;
    }

    /**
     * Covers the case where download rests on est alone: vr download must be off and er download
     * on.
     */
    @Override
    public boolean isOnlyForESTEnableDownload() {
        return !vr_allow_download && er_allow_download && hasEst();
    }

    /**
     * Each of these two rules needs its download flag plus non-null productOptions that report the
     * matching purchase; null options give false.
     */
    @Override
    public boolean isTvodDownloadRuleAllow() {
        return vr_allow_download && productOptions != null && productOptions.hasTvodPurchase();
    }
    @Override
    public boolean isEstDownloadRuleAllow() {
        return er_allow_download && productOptions != null && productOptions.hasEstPurchase();
    }

    /**
     * Uses the hasEst argument, not the hasEst() method, together with vr download and either free
     * or svod status.
     */
    @Override
    public boolean isAvodSvodDownloadRuleAllow(boolean hasEst) {
        return vr_allow_download && (isFree() || hasSvod()) && hasEst;
    }

    @Override
    public void setLightAllowedDownload(boolean lightAllowedDownload) {
        this.lightAllowedDownload = lightAllowedDownload;
    }

    @Override
    public Localization[] getDownloadableLocalizations() {
        return downloadableLocalizations;
    }

    @Override
    public void setDownloadableLocalizations(Localization[] downloadableLocalizations) {
        this.downloadableLocalizations = downloadableLocalizations;
    }

    @Override
    public boolean isDrmOnly() {
        return drmOnly;
    }

    @Override
    public void setProductOptions(ProductOptions productOptions) {
        this.productOptions = productOptions;
    }

    @Override
    public ProductOptions getProductOptions() {
        return productOptions;
    }

    @Override
    public String getDurationString() {
        return duration;
    }

    @Override
    public int getDurationMinutes() {
        return duration_minutes;
    }

    @Override
    public void setDurationMinutes(int duration_minutes) {
        this.duration_minutes = duration_minutes;
    }

}
