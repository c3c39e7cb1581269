/*
 * Holds an image URL and its type string, compared by value.
 */
package com.talnemex.iot.interfaces.items

data class ImageItem(
    val imageUrl:String,
    val imageType:String,
) {
    companion object
}
