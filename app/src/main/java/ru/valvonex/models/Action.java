/*
 * Lists action routes, each carrying a path token. fromString maps a token back to its constant,
 * getDefault falls back to INDEX, and SUPPORTED_ACTIONS names which constants are supported.
 */
package ru.valvonex.models;

import java.util.HashSet;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum Action implements TokenizedEnum<Action> {
    INDEX("/index"),
    CANCEL("/cancel"),
    MOVIE_FAVOURITE("/movie/favourite"),
    COMPILATION_FAVOURITE("/compilation/favourite"),
    MOVIE_OPEN("/movie/open"),
    COMPILATION_OPEN("/compilation/open"),
    COLLECTION_OPEN("/collection/open"),
    CATALOGUE_OPEN("/catalogue/open"),
    URL_OPEN("/url/open"),
    USER_OPEN("/user"),
    USER_BALANCE("/user/balance"),
    USER_PROFILE("/user/profile"),
    USER_SUBSCRIPTION("/user/subscription"),
    USER_CERTIFICATE("/user/certificate"),
    USER_AUTHORIZATION("/user/authorization"),
    HELP_REPORT("/help/report"),
    HELP("/help"),
    TV_CHANNELS_LIST("/tvchannel_list/open"),
    TV_CHANNEL("/tvchannel/open");

    /**
     * Holds every constant except CANCEL; the double-brace form creates an anonymous HashSet
     * subclass.
     */
    public static final HashSet<Action> SUPPORTED_ACTIONS = new HashSet<Action>() {{
        add(INDEX);
        add(COLLECTION_OPEN);
        add(CATALOGUE_OPEN);
        add(MOVIE_FAVOURITE);
        add(COMPILATION_FAVOURITE);
        add(MOVIE_OPEN);
        add(COMPILATION_OPEN);
        add(URL_OPEN);
        add(USER_OPEN);
        add(USER_BALANCE);
        add(USER_PROFILE);
        add(USER_SUBSCRIPTION);
        add(USER_CERTIFICATE);
        add(USER_AUTHORIZATION);
        add(HELP_REPORT);
        add(HELP);
        add(TV_CHANNELS_LIST);
        add(TV_CHANNEL);
    }};

    public final String Token;

    Action(String token) {
        Token = token;
    }

    @Override
    public String getToken() {
        return Token;
    }

    @Override
    public Action getDefault() {
        return INDEX;
    }

    /**
     * Scans the constants in declaration order, ignoring case, so "/MOVIE/open" gives MOVIE_OPEN;
     * null or an unknown token gives null.
     */
    public static Action fromString(String text) {
        if (text != null) {
            for (Action action : values()) {
                if (action.getToken().equalsIgnoreCase(text)) {
                    return action;
                }
            }
        }
        return null;
    }
}
