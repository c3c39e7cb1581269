package ru.valvonex.mapping.value;

import java.util.HashMap;
import java.util.Map;

/**
 * The tokens of the enums that models read from JSON (fill, written by the processor as
 * EnumTokensMapFiller). A TokenizedEnum constant's token is getToken(), any other's its name.
 */
public abstract class EnumTokensMap {
    private final Map<Class<?>, Map<String, Enum<?>>> mTokens = new HashMap<>();

    protected EnumTokensMap() {
        fill();
    }

    public abstract void fill();

    protected <E extends Enum<E>> void addEnumTokens(Class<E> type) {
        final Map<String, Enum<?>> tokens = new HashMap<>();
        for (E constant : type.getEnumConstants()) {
            tokens.put(getToken(constant), constant);
        }
        mTokens.put(type, tokens);
    }

    public static String getToken(Enum<?> constant) {
        return constant instanceof TokenizedEnum ? ((TokenizedEnum<?>) constant).getToken() : constant.name();
    }

    /** The constant that the token names; an enum that fill did not add is looked up constant by constant. */
    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> E get(Class<E> type, String token) {
        final Map<String, Enum<?>> tokens = mTokens.get(type);
        if (tokens != null) {
            return (E) tokens.get(token);
        }
        return find(type, token);
    }

    public static <E extends Enum<E>> E find(Class<E> type, String token) {
        for (E constant : type.getEnumConstants()) {
            if (getToken(constant).equals(token)) {
                return constant;
            }
        }
        return null;
    }
}
