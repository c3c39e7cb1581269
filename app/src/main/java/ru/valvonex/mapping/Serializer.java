/*
 * Encodes values into this package's Parcel and decodes them in the same order, choosing the
 * layout from the declared class, not the runtime class. Boxed primitives, strings, enums by name
 * and arrays by length have fixed layouts; any other class goes through the field maps of the
 * shared ValueMap set by setValueMap. Object arrays read back through the shared UniqueFieldsMap,
 * which can drop repeated elements. Separately, Bundles are turned to and from bytes through
 * Android's own Parcel.
 */
package ru.valvonex.mapping;

import android.os.Bundle;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.valvonex.mapping.value.UniqueFieldsMap;
import ru.valvonex.mapping.value.ValueMap;

/**
 * Writes values to a Parcel and reads them back in the same order. A model is a presence byte, the
 * version of its maps, the entries of its class and superclasses, and then what a CustomSerializable
 * writes itself; a version that differs from the current maps' reads as VersionChangedException.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class Serializer {
    // Shared by all calls and volatile, so a map set on one thread is seen on others; write and
    // read each copy it once into a local, so one value is handled with one map throughout.
    private static volatile ValueMap sValueMap;
    private static volatile UniqueFieldsMap sUniqueFieldsMap;

    private Serializer() {
    }

    /** The stored value was written with other fields than the models have now. */
    public static class VersionChangedException extends RuntimeException {
        public VersionChangedException(Class<?> type) {
            super("stored fields of " + type.getName() + " differ from the current ones");
        }
    }

    public static void setValueMap(ValueMap valueMap) {
        sValueMap = valueMap;
    }

    public static void setUniqueFieldsMap(UniqueFieldsMap uniqueFieldsMap) {
        sUniqueFieldsMap = uniqueFieldsMap;
    }

    public static byte[] toBytes(Object value, Class<?> type) {
        final Parcel parcel = new Parcel();
        // The raw cast lets any value be written under the given class; read must be given the
        // same class, because the layout depends on it.
        write(parcel, value, (Class) type);
        return parcel.marshall();
    }

    public static byte[] arrayToBytes(Object[] values, Class<?> type) {
        final Parcel parcel = new Parcel();
        writeArray(parcel, values, (Class) type);
        return parcel.marshall();
    }

    public static <T> T read(byte[] bytes, Class<T> type) {
        return read(new Parcel(bytes), type);
    }

    public static <T> T[] readArray(byte[] bytes, Class<T> type) {
        return readArray(new Parcel(bytes), type);
    }

    public static byte[] bundleToBytes(Bundle bundle) {
        final android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Bundle bundleFromBytes(byte[] bytes) {
        final android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is moved back to the
            // start before reading.
            parcel.setDataPosition(0);
            // This class's loader is passed so that Parcelable values inside the bundle can be
            // found by class name.
            return parcel.readBundle(Serializer.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public static <T> void write(Parcel parcel, T value, Class<T> type) {
        // An interface or abstract class can't be made on read, so its value is written as absent
        // and reads back as null. Arrays and enums are left out of this test because array classes
        // carry the abstract modifier, and so does an enum whose constants have bodies.
        final boolean abstractType = type.isInterface()
                || Modifier.isAbstract(type.getModifiers()) && !type.isArray() && !type.isEnum();
        if (value == null || abstractType) {
            parcel.writeByte((byte) 0);
            return;
        }
        parcel.writeByte((byte) 1);
        if (type == String.class) {
            parcel.writeString((String) value);
        } else if (type == Integer.class || type == Short.class || type == Byte.class) {
            parcel.writeInt(((Number) value).intValue());
        } else if (type == Long.class) {
            parcel.writeLong((Long) value);
        } else if (type == Float.class) {
            parcel.writeFloat((Float) value);
        } else if (type == Double.class) {
            parcel.writeLong(Double.doubleToLongBits((Double) value));
        } else if (type == Boolean.class) {
            parcel.writeByte((Boolean) value ? (byte) 1 : (byte) 0);
        } else if (type == Character.class) {
            // A char is written as its int code, e.g. 'A' as 65.
            parcel.writeInt((Character) value);
        } else if (type.isEnum()) {
            writeEnum(parcel, (Enum) value);
        } else if (type == int[].class) {
            writeIntArray(parcel, (int[]) value);
        } else if (type.isArray() && type.getComponentType().isPrimitive()) {
            // Wrapping maps the primitive component to its boxed class, e.g. double to Double, so
            // the boxed branches above handle each element.
            final Class wrapper = MethodType.methodType(type.getComponentType()).wrap().returnType();
            parcel.writeInt(Array.getLength(value));
            for (int i = 0; i < Array.getLength(value); i++) {
                write(parcel, Array.get(value, i), wrapper);
            }
        } else if (type.isArray()) {
            writeArray(parcel, (Object[]) value, (Class) type.getComponentType());
        } else {
            final ValueMap valueMap = sValueMap;
            // With no ValueMap set, the version is 0 and no fields are written; read expects the
            // same 0.
            parcel.writeInt(valueMap == null ? 0 : valueMap.getVersion(type));
            if (valueMap != null) {
                for (ObjectMap<String, IFieldInfo> map : valueMap.getChain(type)) {
                    // getFields is a TreeMap, so each map's entries are written in key order, and
                    // read walks them in the same order.
                    for (IFieldInfo info : map.getFields().values()) {
                        info.write(value, parcel);
                    }
                }
            }
            // The model's own values come after all mapped fields, matching the order read uses.
            if (value instanceof CustomSerializable) {
                final SerializableWriter writer = new SerializableWriter();
                ((CustomSerializable) value).write(writer);
                writer.writeTo(parcel);
            }
        }
    }

    public static <T> T read(Parcel parcel, Class<T> type) {
        // A 0 presence byte means null, including values written for an interface or abstract
        // class.
        if (parcel.readByte() == 0) {
            return null;
        }
        if (type == String.class) {
            return (T) parcel.readString();
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(parcel.readInt());
        } else if (type == Short.class) {
            return (T) Short.valueOf((short) parcel.readInt());
        } else if (type == Byte.class) {
            return (T) Byte.valueOf((byte) parcel.readInt());
        } else if (type == Long.class) {
            return (T) Long.valueOf(parcel.readLong());
        } else if (type == Float.class) {
            return (T) Float.valueOf(parcel.readFloat());
        } else if (type == Double.class) {
            return (T) Double.valueOf(Double.longBitsToDouble(parcel.readLong()));
        } else if (type == Boolean.class) {
            return (T) Boolean.valueOf(parcel.readByte() == 1);
        } else if (type == Character.class) {
            return (T) Character.valueOf((char) parcel.readInt());
        } else if (type.isEnum()) {
            return (T) readEnum(parcel, (Class) type);
        } else if (type == int[].class) {
            return (T) readIntArray(parcel);
        } else if (type.isArray() && type.getComponentType().isPrimitive()) {
            final Class wrapper = MethodType.methodType(type.getComponentType()).wrap().returnType();
            final Object values = Array.newInstance(type.getComponentType(), parcel.readInt());
            for (int i = 0; i < Array.getLength(values); i++) {
                Array.set(values, i, read(parcel, wrapper));
            }
            return (T) values;
        } else if (type.isArray()) {
            return (T) readArray(parcel, type.getComponentType());
        }
        final ValueMap valueMap = sValueMap;
        final int version = parcel.readInt();
        // The version is checked before any field is read, because a different field layout makes
        // the remaining bytes unreadable.
        if (version != (valueMap == null ? 0 : valueMap.getVersion(type))) {
            throw new VersionChangedException(type);
        }
        // With no ValueMap, or when create returns null, there is nothing to fill, so the read
        // fails here.
        final T object = valueMap == null ? null : valueMap.create(type);
        if (object == null) {
            throw new IllegalStateException("cannot make a " + type.getName());
        }
        for (ObjectMap<String, IFieldInfo> map : valueMap.getChain(type)) {
            for (IFieldInfo info : map.getFields().values()) {
                info.read(object, parcel);
            }
        }
        try {
            if (object instanceof CustomSerializable) {
                ((CustomSerializable) object).read(new SerializableReader(parcel));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // afterRead runs last, once the mapped fields and the custom values are all set.
        if (object instanceof CustomAfterRead) {
            ((CustomAfterRead) object).afterRead();
        }
        return object;
    }

    /** The length (-1 for null), then each element; readArray keeps one element per identity (see UniqueFieldsMap). */
    public static <T> void writeArray(Parcel parcel, T[] values, Class<T> type) {
        // -1 marks a null array, which differs from an empty array written as 0.
        parcel.writeInt(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            write(parcel, values[i], type);
        }
    }

    public static <T> T[] readArray(Parcel parcel, Class<T> type) {
        final int size = parcel.readInt();
        if (size < 0) {
            return null;
        }
        final UniqueFieldsMap unique = sUniqueFieldsMap;
        // seen is fresh for each array, so repeats are dropped only within one array.
        final Set<String> seen = new HashSet<>();
        final List<T> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            final T value = read(parcel, type);
            // A value is kept unless UniqueFieldsMap reports it repeated given the set seen, so
            // the result can be shorter than the written size, e.g. 3 written with one repeat
            // gives 2.
            if (unique == null || !unique.isRepeated(value, seen)) {
                values.add(value);
            }
        }
        final ValueMap valueMap = sValueMap;
        // The array is made at exactly the kept count, so toArray fills it in place; ValueMap
        // makes it when one is set, and plain reflection is used otherwise.
        return values.toArray(valueMap != null ? valueMap.createArray(type, values.size()) : (T[]) Array.newInstance(type, values.size()));
    }

    public static void writeEnum(Parcel parcel, Enum<?> value) {
        parcel.writeString(value == null ? null : value.name());
    }

    public static <E extends Enum<E>> E readEnum(Parcel parcel, Class<E> type) {
        final String name = parcel.readString();
        try {
            // A name that isn't among the enum's constants reads as null instead of throwing.
            return name == null ? null : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static <E extends Enum<E>> void writeEnumArray(Parcel parcel, E[] values, Class<E> type) {
        parcel.writeInt(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            writeEnum(parcel, values[i]);
        }
    }

    public static <E extends Enum<E>> E[] readEnumArray(Parcel parcel, Class<E> type) {
        final int size = parcel.readInt();
        // A negative size gives null, and the loop body then never runs.
        final E[] values = size < 0 ? null : (E[]) Array.newInstance(type, size);
        for (int i = 0; i < size; i++) {
            values[i] = readEnum(parcel, type);
        }
        return values;
    }

    public static void writeIntArray(Parcel parcel, int[] values) {
        parcel.writeInt(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            parcel.writeInt(values[i]);
        }
    }

    public static int[] readIntArray(Parcel parcel) {
        final int size = parcel.readInt();
        final int[] values = size < 0 ? null : new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = parcel.readInt();
        }
        return values;
    }

    public static void writeStringArray(Parcel parcel, String[] values) {
        parcel.writeInt(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            // Each string carries its own length, so a null element is written as -1 and reads
            // back as null.
            parcel.writeString(values[i]);
        }
    }

    public static String[] readStringArray(Parcel parcel) {
        final int size = parcel.readInt();
        final String[] values = size < 0 ? null : new String[size];
        for (int i = 0; i < size; i++) {
            values[i] = parcel.readString();
        }
        return values;
    }
}
