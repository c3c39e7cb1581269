/*
 * Links an item id to a widget placement and an optional accent colour.
 */
package com.talnemex.iot.interfaces.items

class ElementItem (
    val placement: WidgetPlacement,
    val accent_color: String?, // TODO to Color
    val item_id: String
) {
    companion object
}
