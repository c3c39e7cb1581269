package com.talnemex.connectivity

/** The device's connection as the app sees it. */
enum class ConnectionStatus {
    CONNECTED_MOBILE,
    CONNECTED_WIFI,
    CONNECTED_ETHERNET,
    CONNECTED_OTHER,
    DISCONNECTED,
    /** The app is in the background, where the connection is not followed. */
    IN_BACKGROUND
}
