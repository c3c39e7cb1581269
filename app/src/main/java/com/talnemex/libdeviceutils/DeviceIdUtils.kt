package com.talnemex.libdeviceutils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.NetworkInterface
import java.util.UUID

/** This device's identity for the API. */
object DeviceIdUtils {

    /**
     * The device's Android id; a random id kept in the app's preferences where the system gives
     * none.
     */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotEmpty() }
            ?: context.getSharedPreferences("device", Context.MODE_PRIVATE).run {
                getString("device_id", null) ?: UUID.randomUUID().toString().also {
                    edit().putString("device_id", it).apply()
                }
            }

    /** The device's maker and model, e.g. "Google Pixel 4". */
    @JvmStatic
    fun getDevice(context: Context): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    @JvmStatic
    fun getDeviceBrand(): String = Build.BRAND

    /** The MAC address of the first network interface that has one, e.g. "aa:bb:cc:dd:ee:ff"; empty if none. */
    @JvmStatic
    fun getAvailableMacAddress(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .firstNotNullOfOrNull { it.hardwareAddress?.takeIf { address -> address.size == 6 } }
        ?.joinToString(":") { "%02x".format(it) }.orEmpty()
}
