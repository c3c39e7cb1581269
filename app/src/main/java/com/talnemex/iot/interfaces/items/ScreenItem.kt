/*
 * Identifies a screen by id and name, with an optional type.
 */
package com.talnemex.iot.interfaces.items

data class ScreenItem(
    val id: String,
    val name: String,
    val type: String?
) {
    companion object
}
