package ru.valvonex.mapping.value;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The identities of models that have unique fields (fill, written by the processor as
 * UniqueFieldsMapFiller). An object whose class added a key is identified by the keys of its class
 * and superclasses together; the mappers keep one element per identity when they read an array.
 */
public abstract class UniqueFieldsMap {
    private final Map<Class<?>, UniqueKey<?>> mKeys = new HashMap<>();

    protected UniqueFieldsMap() {
        fill();
    }

    public abstract void fill();

    protected <T> void addUniqueKey(Class<T> type, UniqueKey<T> key) {
        mKeys.put(type, key);
    }

    /** The identity of the object, or null when its class added no key. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String getUniqueKey(Object object) {
        if (object == null || !mKeys.containsKey(object.getClass())) {
            return null;
        }
        final StringBuilder key = new StringBuilder();
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            final UniqueKey part = mKeys.get(c);
            if (part != null) {
                key.append(part.getUniqueKey(object));
            }
        }
        return key.toString();
    }

    /** True when an earlier element of the same array had this object's identity. */
    public boolean isRepeated(Object object, Set<String> seen) {
        final String key = getUniqueKey(object);
        return key != null && !seen.add(key);
    }
}
