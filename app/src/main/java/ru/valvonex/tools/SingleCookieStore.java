/*
 * Persists HTTP cookies across restarts: an in-memory store from a CookieManager answers every
 * lookup, while each add or remove is mirrored into a private SharedPreferences file as Base64 of
 * a serialized cookie. The constructor reloads that file, set installs the store as the
 * process-wide cookie handler, and processCookies prunes expired cookies for an address.
 */
package ru.valvonex.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import ru.valvonex.logging.L;

/**
 * The one cookie store of the library's HTTP connections (set as the default cookie handler's
 * store), kept across starts in its own preferences file: each cookie is written there as a
 * serialized {@link SerializableHttpCookie} under its domain and name.
 */
public class SingleCookieStore implements CookieStore {
    private static final String PREFS_NAME = "cookies";

    /**
     * Volatile so a store installed by set on one thread is seen by getInstance on others; null
     * until set is called.
     */
    private static volatile SingleCookieStore sInstance;

    private final CookieStore mMemoryStore = new CookieManager().getCookieStore();
    private final SharedPreferences mPrefs;

    public SingleCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Values that fail to decode or have expired are skipped but stay in the file until
        // overwritten or cleared; loaded cookies are added with a null URI.
        for (Object value : mPrefs.getAll().values()) {
            final HttpCookie cookie = decode((String) value);
            if (cookie != null && !cookie.hasExpired()) {
                mMemoryStore.add(null, cookie);
            }
        }
    }

    /** Makes the store the one that every HttpURLConnection of the process uses. */
    public static void set(SingleCookieStore store) {
        sInstance = store;
        // ACCEPT_ALL lets the manager's policy accept every received cookie.
        CookieHandler.setDefault(new CookieManager(store, CookiePolicy.ACCEPT_ALL));
    }

    public static SingleCookieStore getInstance() {
        return sInstance;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        mMemoryStore.add(uri, cookie);
        final String key = key(cookie);
        // A cookie that arrives already expired, as servers send to delete one, removes its saved
        // copy instead of being written.
        if (cookie.hasExpired()) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mMemoryStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mMemoryStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mMemoryStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The saved copy is removed even when the memory store held no match; the result reports
        // only the memory store.
        mPrefs.edit().remove(key(cookie)).apply();
        return mMemoryStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        mPrefs.edit().clear().apply();
        return mMemoryStore.removeAll();
    }

    private static String key(HttpCookie cookie) {
        // Domain and name make the key, so two cookies differing only by path share one saved
        // entry and the last write wins; a null domain becomes the text null.
        return cookie.getDomain() + ";" + cookie.getName();
    }

    private static String encode(HttpCookie cookie) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new SerializableHttpCookie(cookie));
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e(e);
            return null;
        }
    }

    private static HttpCookie decode(String value) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
            // Any failure, such as bad Base64 or a stored class that no longer matches, gives null
            // so the caller skips the value.
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (Exception e) {
            L.e(e);
            return null;
        }
    }

    /** Drops the expired cookies of the address, after a connection to it. */
    public void processCookies(java.net.URL url) {
        final URI uri;
        try {
            uri = url.toURI();
        } catch (java.net.URISyntaxException e) {
            L.e(e);
            return;
        }
        // Only cookies the memory store returns for this address are checked; expired ones go
        // through remove, so their saved copies go too.
        for (HttpCookie cookie : get(uri)) {
            if (cookie.hasExpired()) {
                remove(uri, cookie);
            }
        }
    }
}
