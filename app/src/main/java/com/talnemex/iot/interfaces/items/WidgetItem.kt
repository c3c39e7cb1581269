/*
 * Ties a widget to one thing and channel, holding its ElementItem list and its ActionItem list.
 */
package com.talnemex.iot.interfaces.items

data class WidgetItem(
    val id:String,
    val title:String?,
    val subtitle:String?,
    val iconImage:ImageItem?,
    val layout:WidgetLayout?,
    val thingId:String,
    val channelId:String,
    val elements:List<ElementItem>,
    val actions:List<ActionItem>
) {
    companion object
}
