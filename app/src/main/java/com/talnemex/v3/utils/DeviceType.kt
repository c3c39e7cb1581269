package com.talnemex.v3.utils

/** The kinds of device the app tells apart. */
enum class DeviceType {
    MOBILE, TABLET, STB, SMARTTV, OTHER
}
