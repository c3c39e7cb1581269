package com.talnemex.libmediaplayercommon

import android.media.MediaDrm
import java.util.UUID

/** The device's content protection (Widevine DRM), which protected streams' licences are issued for. */
class ContentAuthority private constructor() {

    /** The device's Widevine system id; empty on a device without Widevine. */
    val systemId: String by lazy {
        try {
            val drm = MediaDrm(WIDEVINE)
            try {
                drm.getPropertyString("systemId")
            } finally {
                @Suppress("DEPRECATION")
                drm.release()
            }
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        private val WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
        private val instance = ContentAuthority()

        @JvmStatic
        fun getInstance(): ContentAuthority = instance
    }
}
