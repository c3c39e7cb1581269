package com.norvolin.tv.vote

/** How one watch went, as PlayerWatchListener saw it when the player was released. */
class PlayerWatchInfo {
    /** Time played, buffering left out. */
    var watchSeconds: Long = 0
    var bufferingSeconds: Int = 0
    var playerType: Int = 0
    var stableWifiConnectionUsed: Boolean = false
    var stoppedByUser: Boolean = false
}
