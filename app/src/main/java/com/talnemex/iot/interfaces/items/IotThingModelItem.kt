/*
 * Describes a thing model: id, optional name, description, type and icon, plus its items.
 */
package com.talnemex.iot.interfaces.items

class IotThingModelItem(
    val id: String,
    val name: String?,
    val description:String?,
    val type: String?,
    val iconImage: ImageItem?,
    val items: List<IotItemItem>
) {
    companion object
}
