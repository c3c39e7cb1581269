package ru.valvonex.mapping;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.valvonex.mapping.value.EnumTokensMap;
import ru.valvonex.processor.Value;

/**
 * Writes models as JSON by their @Value fields under their JSON keys (enums as tokens), then what a
 * CustomJsonable writes itself; JacksonJsoner reads it back. Kept JSON (toString) names the model's
 * class under "$class", so read(String) needs no class; JSON for the server (allFields false) leaves
 * out the class and the serverField and skipReadWrite fields.
 */
public final class Jsoner {
    private static final String CLASS = "$class";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Jsoner() {
    }

    public static <T> String toString(T object) {
        final Object json = toJson(object, true);
        if (json instanceof JSONObject) {
            try {
                ((JSONObject) json).put(CLASS, object.getClass().getName());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.valueOf(json);
    }

    /** A model that toString wrote, as the class it names. */
    public static Object read(String json) throws IOException {
        final JsonNode node = MAPPER.readTree(json);
        if (node == null || !node.hasNonNull(CLASS)) {
            throw new IOException("no " + CLASS + " in the JSON");
        }
        try {
            return JacksonJsoner.readNode(node, Class.forName(node.get(CLASS).asText()));
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    public static <T> T read(String json, Class<T> type) throws IOException {
        return JacksonJsoner.read(json, type);
    }

    /** The object that the JSON maps to; JSON that doesn't map to one is a JSONException. */
    public static <T> T read(JSONObject json, Class<T> type) throws JSONException {
        try {
            return json == null ? null : JacksonJsoner.read(json.toString(), type);
        } catch (IOException e) {
            final JSONException error = new JSONException(e.getMessage());
            error.initCause(e);
            throw error;
        }
    }

    /** Any array (int[] too) as a JSON array of kept JSON. */
    public static JSONArray toArray(Object array) {
        final JSONArray json = new JSONArray();
        for (int i = 0; array != null && i < Array.getLength(array); i++) {
            json.put(toJson(Array.get(array, i), true));
        }
        return json;
    }

    public static JSONArray toArray(Object[] array, boolean allFields) {
        final JSONArray json = new JSONArray();
        for (int i = 0; array != null && i < array.length; i++) {
            json.put(toJson(array[i], allFields));
        }
        return json;
    }

    /** The JSON value of anything a model field holds: a model gives a JSONObject. */
    public static Object toJson(Object value, boolean allFields) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value instanceof Double && ((Double) value).isNaN() || value instanceof Float && ((Float) value).isNaN() ? JSONObject.NULL : value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return EnumTokensMap.getToken((Enum<?>) value);
        }
        if (value.getClass().isArray()) {
            return value instanceof Object[] ? toArray((Object[]) value, allFields) : toArray(value);
        }
        final JSONObject json = new JSONObject();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue(), allFields));
                }
                return json;
            }
            for (Field field : fields(value.getClass())) {
                final Value annotation = field.getAnnotation(Value.class);
                if (!annotation.skipReadWrite() && (allFields || !annotation.serverField())) {
                    field.setAccessible(true);
                    json.put(annotation.jsonKey().isEmpty() ? field.getName() : annotation.jsonKey(), toJson(field.get(value), allFields));
                }
            }
            if (value instanceof CustomJsonable) {
                ((CustomJsonable) value).write(new JsonableWriter(json, allFields));
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static List<Field> fields(Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            final List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Value.class) && !Modifier.isStatic(field.getModifiers())) {
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return Collections.unmodifiableList(fields);
    }
}
