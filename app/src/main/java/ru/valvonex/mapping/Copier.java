package ru.valvonex.mapping;

import java.lang.reflect.Array;

import ru.valvonex.mapping.value.ValueMap;

/**
 * Copies models through their ObjectMaps: a new instance of the class gets every mapped field of the
 * source, nested models and arrays copied in turn; a CustomCloneable fills itself from the source.
 * Strings, boxed values and enums are shared, as they don't change.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class Copier {
    private static volatile ValueMap sValueMap;

    private Copier() {
    }

    public static void setValueMap(ValueMap valueMap) {
        sValueMap = valueMap;
    }

    public static <T> T cloneObject(T from, Class<? extends T> type) {
        if (from == null || from instanceof String || from instanceof Number || from instanceof Boolean
                || from instanceof Character || from instanceof Enum) {
            return from;
        }
        if (from.getClass().isArray()) {
            return (T) cloneAnyArray(from);
        }
        final ValueMap valueMap = sValueMap;
        T to = valueMap == null ? null : valueMap.create(type);
        if (to == null && valueMap != null) {
            to = (T) valueMap.create(from.getClass());
        }
        if (to == null) {
            throw new IllegalStateException("cannot make a " + type.getName());
        }
        if (to instanceof CustomCloneable) {
            ((CustomCloneable) to).clone(from);
        } else {
            copyFields(to, from);
        }
        return to;
    }

    public static <T> T[] cloneArray(T[] from, Class<T> type) {
        if (from == null) {
            return null;
        }
        final ValueMap valueMap = sValueMap;
        final T[] to = valueMap != null ? valueMap.createArray(type, from.length) : (T[]) Array.newInstance(type, from.length);
        for (int i = 0; i < from.length; i++) {
            to[i] = from[i] == null ? null : cloneObject(from[i], (Class<T>) from[i].getClass());
        }
        return to;
    }

    /** Gives to every mapped field of its class and superclasses from the source. */
    public static void copyFields(Object to, Object from) {
        final ValueMap valueMap = sValueMap;
        if (valueMap != null) {
            for (ObjectMap<String, IFieldInfo> map : valueMap.getChain(to.getClass())) {
                for (IFieldInfo info : map.getFields().values()) {
                    info.clone(to, from);
                }
            }
        }
    }

    private static Object cloneAnyArray(Object from) {
        final Class<?> type = from.getClass().getComponentType();
        if (type.isPrimitive()) {
            final int length = Array.getLength(from);
            final Object to = Array.newInstance(type, length);
            System.arraycopy(from, 0, to, 0, length);
            return to;
        }
        return cloneArray((Object[]) from, (Class) type);
    }
}
