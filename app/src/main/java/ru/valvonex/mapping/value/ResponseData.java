package ru.valvonex.mapping.value;

/**
 * A server's answer: the body, or the message of what went wrong, with the URL it came from and the
 * caching headers.
 */
public class ResponseData {
    private final byte[] mData;
    private final String mErrorMessage;
    private final String mUrl;
    private final String mETag;
    private final String mCacheControl;

    public ResponseData(byte[] data, String url) {
        this(data, url, null, null);
    }

    public ResponseData(String errorMessage, String url) {
        mData = null;
        mErrorMessage = errorMessage;
        mUrl = url;
        mETag = null;
        mCacheControl = null;
    }

    public ResponseData(byte[] data, String url, String eTag, String cacheControl) {
        mData = data;
        mErrorMessage = null;
        mUrl = url;
        mETag = eTag;
        mCacheControl = cacheControl;
    }

    public byte[] getData() {
        return mData;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getETag() {
        return mETag;
    }

    public String getCacheControl() {
        return mCacheControl;
    }
}
