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

    /** Those of the classes that are the parent class or extend it. */
    public static <T> java.util.Collection<Class<? extends T>> allChildClasses(java.util.Collection<Class<? extends T>> classes, Class<?> parent) {
        final java.util.List<Class<? extends T>> result = new java.util.ArrayList<>();
        for (Class<? extends T> type : classes) {
            if (parent.isAssignableFrom(type)) {
                result.add(type);
            }
        }
        return result;
    }

    /** The value of the object's field of that name, declared in its class or a superclass; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T readField(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final java.lang.reflect.Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
