package ru.valvonex.mapi;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import ru.valvonex.processor.Value;

/**
 * The "fields" parameter of a request: the JSON keys of the model's @Value fields (its own and
 * inherited), comma-separated, so the server sends what the model reads.
 */
public final class FieldsParameterBuilder {
    private static final Map<Class<?>, String> FIELDS = new ConcurrentHashMap<>();

    private FieldsParameterBuilder() {
    }

    public static String getFieldsParameter(Class<?> modelClass) {
        String fields = FIELDS.get(modelClass);
        if (fields == null) {
            final TreeSet<String> keys = new TreeSet<>();
            for (Field field : modelClass.getFields()) {
                final Value value = field.getAnnotation(Value.class);
                if (value != null) {
                    keys.add(value.jsonKey().isEmpty() ? field.getName() : value.jsonKey());
                }
            }
            fields = String.join(",", keys);
            FIELDS.put(modelClass, fields);
        }
        return fields;
    }
}
