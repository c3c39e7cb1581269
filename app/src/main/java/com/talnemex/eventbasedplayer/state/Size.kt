/*
 * A width and a height, as used for the video's size.
 */
package com.talnemex.eventbasedplayer.state

data class Size(val width: Int, val height: Int)
