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

    /** The object's fields (its class's and its superclasses'), as "name=value" pairs. */
    public static String describeFields(Object object) {
        if (object == null) return "null";
        final StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('{');
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    sb.append(field.getName()).append('=').append(field.get(object)).append(", ");
                } catch (Exception e) {
                    sb.append(field.getName()).append("=?, ");
                }
            }
        }
        return sb.append('}').toString();
    }

    /** A bundle that keeps the classes' names under the key. */
    public static android.os.Bundle packClasses(String key, Class<?>[] classes) {
        final android.os.Bundle bundle = new android.os.Bundle();
        if (classes != null) {
            final String[] names = new String[classes.length];
            for (int i = 0; i < classes.length; i++) {
                names[i] = classes[i].getName();
            }
            bundle.putStringArray(key, names);
        }
        return bundle;
    }

    /** The classes whose names the bundle keeps under the key (those that can't be loaded are left out); null for none. */
    public static Class<?>[] unpackClasses(android.os.Bundle bundle, String key) {
        final String[] names = bundle == null ? null : bundle.getStringArray(key);
        if (names == null) return null;
        final java.util.List<Class<?>> classes = new java.util.ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                Assert.nonFatal(e);
            }
        }
        return classes.toArray(new Class<?>[0]);
    }
}
