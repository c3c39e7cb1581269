package com.talnemex.v3.items

/** Where an event stands relative to now, and so what the user can do with it. */
enum class EventType {
    FUTURE,
    FUTURE_WITH_REMINDER,
    CURRENT,
    /** Over, and still watchable in the channel's catchup. */
    CATCHUP,
    PAST
}
