/*
 * Which way a rewind moves through the playback position.
 */
package com.talnemex.eventbasedplayer.state

enum class RewindDirection {
    FORWARD,
    BACKWARD
}
