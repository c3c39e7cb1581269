/*
 * Holds one content file's id, URL, format and size, with equality and hashing based on all four
 * fields.
 */
package ru.valvonex.sdk.download.model;

public class DownloadedContentFile {
    private int mId;
    private String mUrl;
    private String mContentFormat;
    private long mFileSize;

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(final String url) {
        mUrl = url;
    }

    public String getContentFormat() {
        return mContentFormat;
    }

    public void setContentFormat(final String contentFormat) {
        mContentFormat = contentFormat;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(final long fileSize) {
        this.mFileSize = fileSize;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DownloadedContentFile)) {
            return false;
        }

        final DownloadedContentFile that = (DownloadedContentFile) o;

        if (mId != that.mId) {
            return false;
        }

        // A null URL equals only another null URL; any field that differs returns false.
        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) {
            return false;
        }

        if (this.mFileSize != that.mFileSize) {
            return false;
        }

        return mContentFormat != null ? mContentFormat.equals(that.mContentFormat) : that.mContentFormat == null;
    }

    @Override
    public int hashCode() {
        // The id, URL and format are mixed with the multiplier 31, then the size is added as a
        // long and cut down to int. For example, a partial result of 10 with size 4294967299 gives
        // long 4294967309, which becomes int 13.
        int result = mId;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + (mContentFormat != null ? mContentFormat.hashCode() : 0);
        result = (int) (result + this.mFileSize);
        return result;
    }
}
