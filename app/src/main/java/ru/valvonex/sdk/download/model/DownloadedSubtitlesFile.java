/*
 * Describes one subtitles file of a download on top of the fields inherited from
 * DownloadedContentFile: a language code, a short language name, a description and a local file
 * path. The setters assign without checks, so each field may be null. Equality and hashing extend
 * the parent's, so two objects match only when the inherited state and all four strings match.
 */
package ru.valvonex.sdk.download.model;

/**
 * Файл с контентом субтитров.
 * Представляет собой как информацию на диске об актуальном контенте,
 * так и информацию для проигрывателя о текущем выбранном контенте.
 */

public class DownloadedSubtitlesFile extends DownloadedContentFile {
    /** Код языка. */
    private String mLang;
    /** Сокращенное наименование языка. */
    private String mLangShortName;
    /** Описание. */
    private String mDescription;
    /** Путь к локальному файлу. */
    private String mLocalPath;

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        this.mLang = lang;
    }

    public String getLangShortName() {
        return mLangShortName;
    }

    public void setLangShortName(String langShortName) {
        this.mLangShortName = langShortName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Rejects null and other types; a subclass instance still passes this check.
        if (!(o instanceof DownloadedSubtitlesFile)) return false;
        if (!super.equals(o)) return false;

        DownloadedSubtitlesFile that = (DownloadedSubtitlesFile) o;

        // Each string is compared null-safe: both null counts as equal, one null as different.
        if (mLang != null ? !mLang.equals(that.mLang) : that.mLang != null) return false;
        if (mLangShortName != null ? !mLangShortName.equals(that.mLangShortName) : that.mLangShortName != null)
            return false;
        if (mDescription != null ? !mDescription.equals(that.mDescription) : that.mDescription != null)
            return false;
        return mLocalPath != null ? mLocalPath.equals(that.mLocalPath) : that.mLocalPath == null;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result = 31 * result + hash, with 0 for null, so the hash stays
        // consistent with equals.
        int result = super.hashCode();
        result = 31 * result + (mLang != null ? mLang.hashCode() : 0);
        result = 31 * result + (mLangShortName != null ? mLangShortName.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mLocalPath != null ? mLocalPath.hashCode() : 0);
        return result;
    }
}
