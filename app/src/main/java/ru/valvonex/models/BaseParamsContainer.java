/*
 * Keeps string parameters in a private map, and each subclass names which keys a source map may
 * supply.
 */
package ru.valvonex.models;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Named string parameters; built from a map, it takes the keys that getKnownKeys names. */
public abstract class BaseParamsContainer extends BaseValue {
    private final Map<String, String> mParams = new HashMap<>();

    public BaseParamsContainer() {
    }

    public BaseParamsContainer(Map<String, String> storage) {
        for (String key : getKnownKeys()) {
            // Only known keys present in storage are copied, and a key mapped to null is still
            // set. getKnownKeys runs inside this constructor, before subclass fields are
            // initialised, so it must not rely on them.
            if (storage.containsKey(key)) {
                set(key, storage.get(key));
            }
        }
    }

    protected abstract Collection<String> getKnownKeys();

    /**
     * Setting the same key again replaces the earlier value.
     */
    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public String get(String key) {
        return mParams.get(key);
    }
}
