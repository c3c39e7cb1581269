package ru.valvonex.utils;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** The primitive class of a wrapper class (Integer to int, ...); any other class as it is. */
    public static Class<?> convertWrapperToPrimitive(Class<?> type) {
        if (type == Integer.class) return int.class;
        if (type == Long.class) return long.class;
        if (type == Boolean.class) return boolean.class;
        if (type == Float.class) return float.class;
        if (type == Double.class) return double.class;
        if (type == Short.class) return short.class;
        if (type == Byte.class) return byte.class;
        if (type == Character.class) return char.class;
        return type;
    }
}
