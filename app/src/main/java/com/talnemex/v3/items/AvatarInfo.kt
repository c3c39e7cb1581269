package com.talnemex.v3.items

import androidx.annotation.DrawableRes
import com.talnemex.widgets.IImageBase

/** A profile's avatar: its picture, and whether the profile is the one in use. */
class AvatarInfo(val image: InternalImage, val currentUser: Boolean) {
    sealed class InternalImage {
        /** A picture from the web. */
        class Web(val image: IImageBase?) : InternalImage()

        /** A picture of the app's (a new profile's). */
        class Resource(@DrawableRes val resource: Int) : InternalImage()

        /** The first letter of the profile's name. */
        class Letter(val letter: String?) : InternalImage()
    }
}
