/*
 * Describes one media file of a download on top of the fields inherited from
 * DownloadedContentFile: an MDRM asset id, whether the file is already on the device, a viewing
 * session id and a quality. The setters assign without checks, so any field may stay null or false
 * until set. Equality and hashing extend the parent's, so two objects match only when the
 * inherited state and all four fields here match.
 */
package ru.valvonex.sdk.download.model;

import ru.valvonex.sdk.IviPlayerQuality;

/**
 * Файл с контентом фильма.
 * Представляет собой как информацию на диске об актуальном контенте,
 * так и информацию для проигрывателя о текущем выбранном контенте.
 */

public class DownloadedMediaFile extends DownloadedContentFile {
    /**
     * MDRM идентификатор ассета файла.
     */
    private String mMdrmAssetId;
    /**
     * Признак того, что это уже скачанный фильм.
     */
    private boolean mIsLocal;
    /**
     * Идентификатор сессии просмотра фильма.
     */
    private String mSessionId;
    /**
     * Качество ролика.
     */
    private IviPlayerQuality mIviPlayerQuality;


    public String getMdrmAssetId() {
        return mMdrmAssetId;
    }

    public void setMdrmAssetId(String mdrmAssetId) {
        this.mMdrmAssetId = mdrmAssetId;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal(boolean local) {
        this.mIsLocal = local;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public IviPlayerQuality getIviPlayerQuality() {
        return mIviPlayerQuality;
    }

    public void setIviPlayerQuality(IviPlayerQuality iviPlayerQuality) {
        this.mIviPlayerQuality = iviPlayerQuality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadedMediaFile)) return false;
        // Parent fields are compared first; a difference there ends the check before any field of
        // this class is read.
        if (!super.equals(o)) return false;

        DownloadedMediaFile that = (DownloadedMediaFile) o;

        if (mIsLocal != that.mIsLocal) return false;
        if (mMdrmAssetId != null ? !mMdrmAssetId.equals(that.mMdrmAssetId) : that.mMdrmAssetId != null)
            return false;
        // Quality is compared by reference, so only the same instance counts as equal.
        if (mIviPlayerQuality != that.mIviPlayerQuality) return false;
        return mSessionId != null ? mSessionId.equals(that.mSessionId) : that.mSessionId == null;

    }

    @Override
    public int hashCode() {
        // Starting from the parent hash keeps objects that are equal by equals hashing alike; a
        // null field adds 0.
        int result = super.hashCode();
        result = 31 * result + (mMdrmAssetId != null ? mMdrmAssetId.hashCode() : 0);
        result = 31 * result + (mIsLocal ? 1 : 0);
        result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
        result = 31 * result + (mIviPlayerQuality != null ? mIviPlayerQuality.hashCode() : 0);
        return result;
    }
}
