/*
 * Describes one action on an item, with optional min and max bounds.
 */
package com.talnemex.iot.interfaces.items

class ActionItem(
    val action:String,
    val title:String?,
    val item:String,
    val min:Number? = null,
    val max:Number? = null
) {
    companion object
}
