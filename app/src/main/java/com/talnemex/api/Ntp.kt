package com.talnemex.api

import android.content.Context
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import rx.schedulers.Schedulers

/**
 * The time of the config's NTP server (ntp_server): the device's clock corrected by the offset
 * that one SNTP exchange measured. Until it is measured, or with no server, it is the device's.
 */
class Ntp private constructor() {
    @Volatile
    private var offsetMs = 0L

    val currentTimeMillis: Long
        get() = System.currentTimeMillis() + offsetMs

    private fun sync() {
        ConfigManager.getInstance().configAsync
            .subscribeOn(Schedulers.io())
            .subscribe({ config -> config.ntpServer?.let { server -> offsetMs = measureOffset(server) } },
                { Log.e(this, it) })
    }

    /** One SNTP exchange (RFC 4330) with [server]: its clock's offset from the device's. */
    private fun measureOffset(server: String): Long = DatagramSocket().use { socket ->
        socket.soTimeout = TIMEOUT_MS
        val request = ByteArray(PACKET_SIZE).also { it[0] = 0x1B } // version 3, client mode
        val sentAt = System.currentTimeMillis()
        socket.send(DatagramPacket(request, request.size, InetAddress.getByName(server), PORT))
        val answer = DatagramPacket(ByteArray(PACKET_SIZE), PACKET_SIZE)
        socket.receive(answer)
        val receivedAt = System.currentTimeMillis()
        val data = ByteBuffer.wrap(answer.data)
        val serverReceived = ntpToMillis(data.getLong(32))
        val serverSent = ntpToMillis(data.getLong(40))
        ((serverReceived - sentAt) + (serverSent - receivedAt)) / 2
    }

    private fun ntpToMillis(timestamp: Long): Long {
        val seconds = timestamp ushr 32
        val fraction = timestamp and 0xFFFFFFFFL
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L
    }

    companion object {
        private const val PORT = 123
        private const val PACKET_SIZE = 48
        private const val TIMEOUT_MS = 5_000
        private const val SECONDS_1900_TO_1970 = 2_208_988_800L

        @Volatile
        private var instance: Ntp? = null

        /** The clock; the first call starts its synchronisation. */
        @JvmStatic
        fun getInstance(context: Context): Ntp = instance ?: synchronized(this) {
            instance ?: Ntp().also { instance = it; it.sync() }
        }
    }
}
