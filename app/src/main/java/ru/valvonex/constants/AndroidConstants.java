package ru.valvonex.constants;

public final class AndroidConstants {
    /** The library's HTTP client, as the servers are told it. */
    public static final String USER_AGENT = "MovieAndroid";

    private AndroidConstants() {
    }
}
