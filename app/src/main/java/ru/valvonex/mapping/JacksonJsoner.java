/*
 * Every entry point parses to a Jackson tree first and hands it to readNode, which picks a path by
 * target type. The three maps are static and set by the host before reading. Without a ValueMap,
 * every model reads as null, though strings, numbers, enums and arrays still read. The envelope
 * methods take a ResponseData and split an API answer into data and error. The tryParse and
 * read*Array helpers instead work on a JsonParser that already stands on a value, as IFieldInfo
 * entries receive it.
 */
package ru.valvonex.mapping;

import androidx.core.util.Pair;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.valvonex.mapping.value.EnumTokensMap;
import ru.valvonex.mapping.value.ResponseData;
import ru.valvonex.mapping.value.TokenizedEnum;
import ru.valvonex.mapping.value.UniqueFieldsMap;
import ru.valvonex.mapping.value.ValueMap;

/**
 * Reads models from JSON through their ObjectMaps: each key of a JSON object goes to the entry of
 * that key in the class or a superclass (a key no entry has is skipped), then a CustomJsonable reads
 * the rest itself and a CustomAfterRead completes itself. Null reads as null (0 or false for
 * primitives); an enum token nobody knows reads as the enum's getDefault(), or null.
 */
public final class JacksonJsoner {
    /**
     * A single shared mapper, never reconfigured, which Jackson allows to be used from many
     * threads at once.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Seconds, a six- or three-digit fraction and an offset are each optional. The offset may take
     * any form the X letters accept, including Z.
     */
    private static final DateTimeFormatter ISO_8601 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][.SSSSSS][.SSS][XXX][XX][X]");
    private static final String RESULT = "result";
    private static final String ERROR = "error";

    /**
     * Each reader copies these into a local once, so a setter running at the same time cannot swap
     * a map halfway through one read.
     */
    private static volatile ValueMap sValueMap;
    private static volatile EnumTokensMap sEnumTokensMap;
    private static volatile UniqueFieldsMap sUniqueFieldsMap;

    private JacksonJsoner() {
    }

    /** An ObjectMap entry whose field holds a V. */
    public abstract static class FieldInfo<T, V> implements IFieldInfo<T> {
    }

    /**
     * Typed bases for entries of int, long, float and boolean fields. They only fix V.
     */
    public abstract static class FieldInfoInt<T> extends FieldInfo<T, Integer> {
    }

    public abstract static class FieldInfoLong<T> extends FieldInfo<T, Long> {
    }

    public abstract static class FieldInfoFloat<T> extends FieldInfo<T, Float> {
    }

    public abstract static class FieldInfoBoolean<T> extends FieldInfo<T, Boolean> {
    }

    public static void setValueMap(ValueMap valueMap) {
        sValueMap = valueMap;
    }

    public static void setEnumTokenMap(EnumTokensMap enumTokensMap) {
        sEnumTokensMap = enumTokensMap;
    }

    public static void setUniqueFieldsMap(UniqueFieldsMap uniqueFieldsMap) {
        sUniqueFieldsMap = uniqueFieldsMap;
    }

    public static <T> T read(String json, Class<T> type) throws IOException {
        // Malformed text fails with Jackson's exception, which is an IOException.
        return json == null ? null : readNode(MAPPER.readTree(json), type);
    }

    public static String[] readStringArray(String json) throws IOException {
        return read(json, String[].class);
    }

    public static <T> T readObject(JsonParser jp, JsonNode node, Class<T> type) throws IOException {
        // Only the tree is used. jp is ignored, so the parser's position does not matter here.
        return readNode(node, type);
    }

    /** The elements of a JSON array, without repeats of an identity (see UniqueFieldsMap); empty for anything else. */
    public static <T> ArrayList<T> readArray(JsonParser jp, JsonNode node, Class<T> type) throws IOException {
        final ArrayList<T> values = new ArrayList<>();
        if (node != null && node.isArray()) {
            // The seen set is new for each array, so repeats are dropped only within one array,
            // never across arrays.
            final UniqueFieldsMap unique = sUniqueFieldsMap;
            final Set<String> seen = new HashSet<>();
            for (JsonNode element : node) {
                final T value = readNode(element, type);
                if (unique == null || !unique.isRepeated(value, seen)) {
                    values.add(value);
                }
            }
        }
        return values;
    }

    public static int[] readIntArray(JsonParser jp) throws IOException {
        // Nothing is consumed when the parser is not on an array, and the caller gets null instead
        // of an empty array.
        if (jp.currentToken() != JsonToken.START_ARRAY) {
            return null;
        }
        final ArrayList<Integer> values = new ArrayList<>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            values.add(tryParseInteger(jp));
            // A nested object or array element is skipped whole and counts as 0. For example,
            // [1,"2",{},null] gives [1,2,0,0].
            jp.skipChildren();
        }
        final int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E[] readEnumArray(JsonParser jp, Class<E> type) throws IOException {
        if (jp.currentToken() != JsonToken.START_ARRAY) {
            return null;
        }
        final ArrayList<E> values = new ArrayList<>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            // An object, array or null element gives a null token and so a null entry in the
            // result.
            values.add(readEnum(jp.getValueAsString(), type));
            jp.skipChildren();
        }
        return values.toArray((E[]) Array.newInstance(type, values.size()));
    }

    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E readEnum(String token, Class<E> type) {
        if (token == null) {
            return null;
        }
        final EnumTokensMap tokens = sEnumTokensMap;
        // Without a map, the constants are searched directly each time.
        final E constant = tokens != null ? tokens.get(type, token) : EnumTokensMap.find(type, token);
        if (constant != null) {
            return constant;
        }
        final E[] constants = type.getEnumConstants();
        // The first constant stands in for the enum's default. An unknown token gives null when
        // the enum has no constants or is not a TokenizedEnum.
        return constants.length > 0 && constants[0] instanceof TokenizedEnum ? ((TokenizedEnum<E>) constants[0]).getDefault() : null;
    }

    public static int tryParseInteger(JsonParser jp) throws IOException {
        // Jackson's coercion applies: numeric strings parse, true is 1, and anything unreadable is
        // 0.
        return jp.getValueAsInt(0);
    }

    public static long tryParseLong(JsonParser jp) throws IOException {
        return jp.getValueAsLong(0);
    }

    public static float tryParseFloat(JsonParser jp) throws IOException {
        // Read as a double and then narrowed, so very large values become infinity.
        return (float) jp.getValueAsDouble(0);
    }

    public static boolean tryParseBoolean(JsonParser jp) throws IOException {
        // A nonzero integer or the string "true" gives true. Anything else gives false.
        return jp.getValueAsBoolean(false);
    }

    /** Milliseconds of an ISO 8601 time (UTC when it names no offset); a plain number is taken as milliseconds; else 0. */
    public static long tryParseIso8601Timestamp(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            // An offset form is tried first. Without an offset, the local time is taken as UTC.
            final TemporalAccessor time = ISO_8601.parseBest(value, OffsetDateTime::from, LocalDateTime::from);
            return time instanceof OffsetDateTime ? ((OffsetDateTime) time).toInstant().toEpochMilli()
                    : ((LocalDateTime) time).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            try {
                // A ten-character value is read as a bare date at midnight UTC. Any other value
                // must be a whole number.
                return value.length() == 10 ? LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() : Long.parseLong(value);
            } catch (RuntimeException notANumber) {
                return 0;
            }
        }
    }

    /** The answer {"result": ...} or {"error": ...}. */
    public static <T, E> Pair<T, E> readResultObjectOrError(ResponseData data, Class<T> type, Class<E> errorType) throws IOException {
        final JsonNode root = tree(data);
        // Both halves are read independently, so either or both can be null when the key is
        // missing or null.
        return Pair.create(readNode(root.get(RESULT), type), readNode(root.get(ERROR), errorType));
    }

    /** The answer as the object itself, or {"error": ...}. */
    public static <T, E> Pair<T, E> readObjectOrError(ResponseData data, Class<T> type, Class<E> errorType) throws IOException {
        final JsonNode root = tree(data);
        // An "error" key holding null counts as no error, and the whole root is then read as the
        // object.
        return root.hasNonNull(ERROR) ? Pair.create(null, readNode(root.get(ERROR), errorType)) : Pair.create(readNode(root, type), null);
    }

    public static <T, E> Pair<T[], E> readResultArrayOrError(ResponseData data, Class<T> type, Class<E> errorType) throws IOException {
        final JsonNode root = tree(data);
        return Pair.create(readNode(root.get(RESULT), arrayClass(type)), readNode(root.get(ERROR), errorType));
    }

    public static <T, E> Pair<T[], E> readArrayOrError(ResponseData data, Class<T> type, Class<E> errorType) throws IOException {
        final JsonNode root = tree(data);
        // An object root without an error gives a null array, because readNode wants a JSON array
        // for an array type.
        return root.isObject() && root.hasNonNull(ERROR) ? Pair.create(null, readNode(root.get(ERROR), errorType))
                : Pair.create(readNode(root, arrayClass(type)), null);
    }

    private static JsonNode tree(ResponseData data) throws IOException {
        if (data == null || data.getData() == null) {
            // A missing body fails here with the answer's own error message, so callers never get
            // a pair of nulls for a dead request.
            throw new IOException(data == null ? "no answer" : data.getErrorMessage());
        }
        return MAPPER.readTree(data.getData());
    }

    @SuppressWarnings("unchecked")
    static <T> Class<T[]> arrayClass(Class<T> type) {
        // A zero-length array is built only to obtain its class, so Foo gives Foo[].class.
        return (Class<T[]>) Array.newInstance(type, 0).getClass();
    }

    /** The value of a JSON tree as the given type: a string, a boxed number, an enum, an array or a model. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T readNode(JsonNode node, Class<T> type) throws IOException {
        // The order of checks matters. Strings and enums accept any node, so they are handled
        // before the stricter types.
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (type == String.class) {
            // A scalar gives its text, so 5 gives "5". An object or array gives its JSON text.
            return (T) (node.isValueNode() ? node.asText() : node.toString());
        }
        if (type.isEnum()) {
            // An object or array has empty text here, so it reads as the enum's default or null.
            return (T) readEnum(node.asText(), (Class) type);
        }
        if (type == Object.class) {
            // Only scalars read, as Jackson's plain String, Integer, Double or Boolean. Containers
            // give null.
            return node.isValueNode() ? (T) MAPPER.treeToValue(node, Object.class) : null;
        }
        if (Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class) {
            return node.isValueNode() ? readValue(node, type) : null;
        }
        if (type.isArray()) {
            return node.isArray() ? (T) readArrayNode(node, type.getComponentType()) : null;
        }
        if (!node.isObject()) {
            return null;
        }
        final ValueMap valueMap = sValueMap;
        // The ValueMap decides the concrete class. A class it cannot create reads as null, not as
        // an error.
        final T object = valueMap != null ? valueMap.create(type) : null;
        if (object == null) {
            return null;
        }
        for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext(); ) {
            final Map.Entry<String, JsonNode> field = fields.next();
            // Fields are looked up on the created object's class, which may be a subclass of type.
            final IFieldInfo info = valueMap.findField(object.getClass(), field.getKey());
            if (info != null) {
                // Each field gets its own parser over just its subtree. nextToken puts it on the
                // value's first token, where entries expect to start, and the parser is closed
                // afterwards.
                try (JsonParser jp = field.getValue().traverse(MAPPER)) {
                    jp.nextToken();
                    info.read(object, jp, field.getValue());
                }
            }
        }
        // This runs after the mapped fields, so the model's own reading can overwrite what they
        // set.
        if (object instanceof CustomJsonable) {
            ((CustomJsonable) object).read(new JsonableReader(node));
        }
        // This runs last, once every value is in place.
        if (object instanceof CustomAfterRead) {
            ((CustomAfterRead) object).afterRead();
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static <T> T readValue(JsonNode node, Class<T> type) {
        try {
            // Jackson coerces where it can, so "12" read as Integer gives 12. A mismatch such as
            // "abc" gives null instead of failing.
            return MAPPER.treeToValue(node, type);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Object readArrayNode(JsonNode node, Class<?> component) throws IOException {
        if (component.isPrimitive()) {
            final Object values = Array.newInstance(component, node.size());
            for (int i = 0; i < node.size(); i++) {
                // The boxed class of the primitive is used, so int elements are read as Integer.
                final Object value = readNode(node.get(i), MethodType.methodType(component).wrap().returnType());
                if (value != null) {
                    // An element that is null or unreadable keeps the primitive default. For
                    // example, [1,null,"x"] as int[] gives [1,0,0].
                    Array.set(values, i, value);
                }
            }
            return values;
        }
        // Object elements go through readArray, so identity repeats are dropped and the result can
        // be shorter than the JSON array.
        final ArrayList<?> values = readArray(null, node, component);
        return values.toArray((Object[]) Array.newInstance(component, values.size()));
    }
}
