package com.talnemex.data.meta

import com.google.gson.annotations.SerializedName

/** The token the server gives this device when it registers; every call carries it. */
class DeviceToken(@SerializedName("device_token") val deviceToken: String)
