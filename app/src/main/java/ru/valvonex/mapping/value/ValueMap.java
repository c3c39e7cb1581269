package ru.valvonex.mapping.value;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.ObjectMap;

/**
 * Pairs each model class with its ObjectMap (fill, written by the processor as ValueMapFiller). A
 * class's map holds only its own fields, so the mappers walk the class and its superclasses.
 */
public abstract class ValueMap {
    private final HashMap<Class<?>, ObjectMap<String, IFieldInfo>> mTypes = new HashMap<>();

    protected ValueMap() {
        fill(mTypes);
    }

    public abstract void fill(HashMap<Class<?>, ObjectMap<String, IFieldInfo>> typeFieldMap);

    /** The maps of the class and of its superclasses that have one, the class's own first. */
    public List<ObjectMap<String, IFieldInfo>> getChain(Class<?> type) {
        final List<ObjectMap<String, IFieldInfo>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            final ObjectMap<String, IFieldInfo> map = mTypes.get(c);
            if (map != null) {
                chain.add(map);
            }
        }
        return chain;
    }

    /** The entry for a JSON key in the class or its superclasses, or null for a key it doesn't have. */
    public IFieldInfo findField(Class<?> type, String key) {
        for (ObjectMap<String, IFieldInfo> map : getChain(type)) {
            final IFieldInfo info = map.getFields().get(key);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /** The versions of all the maps in the chain together: a change in any field changes it. */
    public int getVersion(Class<?> type) {
        int version = 1;
        for (ObjectMap<String, IFieldInfo> map : getChain(type)) {
            version = 31 * version + map.getCurrentVersion();
        }
        return version;
    }

    /** A new instance through the class's map, else through its no-argument constructor; null if neither can. */
    public <T> T create(Class<T> type) {
        final ObjectMap<String, IFieldInfo> map = mTypes.get(type);
        final T created = map == null ? null : map.create(type);
        return created != null ? created : construct(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T[] createArray(Class<T> type, int size) {
        final ObjectMap<String, IFieldInfo> map = mTypes.get(type);
        return map != null ? map.<T>createArray(size) : (T[]) Array.newInstance(type, size);
    }

    static <T> T construct(Class<T> type) {
        try {
            final Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
