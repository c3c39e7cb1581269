/*
 * Builds a query string (for a GET URL or a POST body) and a cache key from one ordered list of
 * name/value pairs. Pairs come from putParam and putParams, and from optional RequestParamSetter
 * callbacks given to the constructor, which run once, lazily, when the query or cache key is first
 * needed. Both the encoded query and the cache key are computed once and then reused, so later
 * changes to the parameters do not show in them. The query is built under mLock with a
 * double-checked volatile read; the timeouts and ETag manager are simply stored and handed back.
 */
package ru.valvonex.model.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import ru.valvonex.tools.cache.IETagManager;
import ru.valvonex.utils.Assert;

public class RequestBuilder {
    private static final boolean IS_DEBUG = false;

    /**
     * A parameter whose value never enters keyForCache, so requests that differ only in it share
     * one cache key.
     */
    private static final String KEY_NO_ADD_CLIENT_TIME = "client_time";
    private static final String KEY_NO_ADD_FIELDS = "fields";

    public static final int CONNECTION_TIMEOUT_MILLIS = 30000;
    public static final int CONNECTION_READ_TIMEOUT_MILLIS = 30000;

    private static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Parallel lists in which the i-th name pairs with the i-th value; insertion order and
     * duplicate names are kept, and both builders walk them together, stopping at the shorter one.
     */
    private final Collection<String> mParamsNames = new LinkedList<>();
    private final Collection<String> mParamsValues = new LinkedList<>();

    private final Object mLock = new Object();

    public interface RequestParamSetter {
        void setParam(RequestBuilder requestBuilder);
    }

    private int mConnectionTimeoutMillis = CONNECTION_TIMEOUT_MILLIS;
    private int mConnectionReadTimeoutMillis = CONNECTION_READ_TIMEOUT_MILLIS;
    private IETagManager mIETagManager = null;

    private final String mBaseUrl;

    private int mBuildParamsCount;

    /**
     * Set once by buildPost; volatile so the unlocked fast-path read sees a fully published
     * string.
     */
    private volatile String mQuery = null;
    private volatile String mKeyForCache = null;

    /**
     * Deferred parameter sources, cleared to null after they run so that they are applied at most
     * once.
     */
    private RequestParamSetter[] mParamSetters;

    public RequestBuilder(String baseUrl) {
        mBaseUrl = baseUrl;
        mParamSetters = null;
    }

    public RequestBuilder(String baseUrl, RequestParamSetter... paramSetters) {
        mBaseUrl = baseUrl;
        mParamSetters = paramSetters;
    }

    /**
     * Example: base "/api" with a=1 and b="x y" gives "/api?a=1&b=x+y", because URLEncoder turns a
     * space into '+'.
     */
    public String build() {
        return mBaseUrl + '?' + buildPost();
    }

    /**
     * The first call builds and freezes the query; the second null check inside the lock stops two
     * threads from both building it.
     */
    public String buildPost() {
        String query = mQuery;
        if (query == null) {
            synchronized (mLock) {
                query = mQuery;
                if (query == null) {
                    query = buildQuery();
                    mQuery = query;
                    // Records how many names existed at the moment the query was frozen.
                    mBuildParamsCount = mParamsNames.size();
                }
            }
        }
        return query;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public int getConnectionTimeoutMillis() {
        return mConnectionTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(int mConnectionTimeoutMillis) {
        this.mConnectionTimeoutMillis = mConnectionTimeoutMillis;
    }

    public int getConnectionReadTimeoutMillis() {
        return mConnectionReadTimeoutMillis;
    }

    public void setConnectionReadTimeoutMillis(int mConnectionReadTimeoutMillis) {
        this.mConnectionReadTimeoutMillis = mConnectionReadTimeoutMillis;
    }

    public void setETagManager(IETagManager manager) {
        mIETagManager = manager;
    }

    /**
     * Returns null when no manager is set; otherwise it looks up by keyForCache, which may first
     * run the deferred setters.
     */
    public String getETag() {
        final IETagManager manager = mIETagManager;
        return manager == null ? null : manager.getETag(keyForCache());
    }

    /**
     * The key is the base URL followed by each name and its value with no separators, so "/api"
     * with id=5 and client_time=123 gives "/apiid5". It is cached after the first call.
     */
    public String keyForCache() {
        String result = mKeyForCache;
        if (result == null) {
            applyFromParamsSetters();

            final StringBuilder sb = new StringBuilder();

            sb.append(mBaseUrl);

            final Iterator<String> paramsNames = mParamsNames.iterator();
            final Iterator<String> paramsValues = mParamsValues.iterator();

            while (paramsNames.hasNext() && paramsValues.hasNext()) {
                final String name = paramsNames.next();
                final String value = paramsValues.next();

                // client_time is left out of the cache key
                if (!KEY_NO_ADD_CLIENT_TIME.equals(name)) {
                    sb.append(name).append(value);
                }
            }

            result = sb.toString();
            mKeyForCache = result;
        }

        return result;
    }

    /**
     * Runs each setter in order under the lock, and each setter may add pairs to this builder; the
     * array is then nulled, so the second caller (buildQuery or keyForCache) finds nothing to
     * apply.
     */
    private void applyFromParamsSetters() {
        synchronized (mLock) {
            if (mParamSetters != null) {
                final RequestParamSetter[] paramSetters = mParamSetters;

                for (final RequestParamSetter paramSetter : paramSetters) {
                    paramSetter.setParam(this);
                }
            }
            mParamSetters = null;
        }
    }

    /**
     * Joins the UTF-8 URL-encoded pairs as name=value with '&' between them; with no pairs the
     * result is "".
     */
    private String buildQuery() {
        applyFromParamsSetters();

        final StringBuilder sb = new StringBuilder();
        final Iterator<String> namesIterator = mParamsNames.iterator();
        final Iterator<String> valuesIterator = mParamsValues.iterator();
        while (namesIterator.hasNext() && valuesIterator.hasNext()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                final String name = URLEncoder.encode(namesIterator.next(), CHARSET_UTF_8);
                final String value = URLEncoder.encode(valuesIterator.next(), CHARSET_UTF_8);
                sb.append(name).append("=").append(value);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Counts names added so far, including any added after the query was frozen.
     */
    public int size() {
        return mParamsNames.size();
    }

    /**
     * An assertion rejects a null or empty name; the value is stored through String.valueOf, so a
     * null value becomes "null". Returns this so calls can be chained.
     */
    public RequestBuilder putParam(String name, Object value) {
        Assert.assertFalse(TextUtils.isEmpty(name));
        mParamsNames.add(name);
        mParamsValues.add(String.valueOf(value));
        return this;
    }

    @SuppressWarnings("rawtypes")
    public RequestBuilder putParams(Map map) {
        if (map != null) {
            Object key;
            Object value;
            for (Object entry : map.entrySet()) {
                key = ((Map.Entry) entry).getKey();
                value = ((Map.Entry) entry).getValue();
                mParamsNames.add(key.toString());
                mParamsValues.add(value.toString());
            }
        }
        return this;
    }
}
