/*
 * Makes an HttpCookie usable with Java serialization. writeObject and readObject stream its
 * attributes by hand in one fixed order. After deserialization the wrapped final field is null,
 * and the cookie rebuilt from the stream is kept separately. getCookie hides that split by
 * returning whichever cookie is present.
 */
package ru.valvonex.tools;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * A simple wrapper around {@link HttpCookie} that can be serialized.
 *
 * <pre class="prettyprint">
 * // Persisting the cookie
 * ObjectOutputStream oos =
 *     new ObjectOutputStream(new FileOutputStream(filename));
 * SerializableHttpCookie serializableCookie = new SerializableHttpCookie(httpCookie);
 * oos.writeObject(serializableCookie);
 *
 * // Restoring the cookie
 * ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filename));
 * SerializableHttpCookie serializableCookie =
 *     (SerializableHttpCookie) ois.readObject();
 * HttpCookie httpCookie = serializableCookie.getCookie();
 * </pre>
 */
public class SerializableHttpCookie implements Serializable {
    /**
     * Keeping this value fixed lets streams written earlier still be read; changing it makes them
     * fail to load.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Both fields are left out of default serialization. The final one stays null in a
     * deserialized instance, because readObject cannot assign it.
     */
    private final transient HttpCookie cookie;
    private transient HttpCookie clientCookie;


    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * The rebuilt cookie wins, so a deserialized wrapper still returns a usable cookie.
     */
    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * Eleven attributes are written in this order. readObject must read the same types in the same
     * order, or the stream goes out of step.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // A wrapper built around a null cookie throws NullPointerException here.
        HttpCookie cookie = getCookie();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // HttpCookie's constructor rejects names it considers invalid with
        // IllegalArgumentException, so a bad stored name fails here.
        clientCookie = new HttpCookie(name, value);
        clientCookie.setComment((String) in.readObject());
        clientCookie.setCommentURL((String) in.readObject());
        clientCookie.setDomain((String) in.readObject());
        clientCookie.setMaxAge(in.readLong());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setPortlist((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
        clientCookie.setDiscard(in.readBoolean());
    }
}
