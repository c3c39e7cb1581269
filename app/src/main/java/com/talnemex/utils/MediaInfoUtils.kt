/*
 * Converts a playable item and its chosen stream into a Cast MediaInfo, and reads fields back out
 * of a MediaInfo's custom data. buildMediaInfo picks the live or buffered stream type and the
 * metadata kind from the item type. It adds images sized to the device screen through fillImages,
 * makeImage and pathEncode. It attaches the JSON from createCustomData, whose "id" and "object"
 * keys are what extractDataId and extractDataType later read. All of this is stateless, apart from
 * the fixed protocol-to-MIME map.
 */
package com.talnemex.utils

import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.talnemex.app.TvApplication
import com.talnemex.libdeviceutils.DisplayUtils
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import com.talnemex.widgets.IImageBase
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MediaInfoUtils {

    private const val DEFAULT_CONTENT_TYPE = "application/x-mpegURL"

    /**
     * Only these two protocols get their own MIME type; any other protocol value is treated as HLS
     * through DEFAULT_CONTENT_TYPE.
     */
    private val PROTOCOL_CONTENT_TYPE_MAP = HashMap<String, String>().apply {
        put("mss", "application/vnd.ms-sstr+xml")
        put("dash", "application/dash+xml")
    }

    fun buildMediaInfo(item: PlayableContent, stream: StreamItem): MediaInfo? {
        // Only CHANNEL is marked live; CATCHUP, NEWS, radio and the rest are sent as buffered
        // streams.
        val streamType = when (item.type) {
            PlayableContent.Type.CHANNEL -> MediaInfo.STREAM_TYPE_LIVE

            else -> MediaInfo.STREAM_TYPE_BUFFERED
        }
        val metaDataType = when (item.type) {
            PlayableContent.Type.MOVIE -> MediaMetadata.MEDIA_TYPE_MOVIE

            PlayableContent.Type.EPISODE -> MediaMetadata.MEDIA_TYPE_TV_SHOW

            else -> MediaMetadata.MEDIA_TYPE_GENERIC
        }
        val mediaMetaData = MediaMetadata(metaDataType).apply {
            val title = item.title
            if (title != null) {
                putString(MediaMetadata.KEY_TITLE, title)
            }
            val subTitle = item.subtitle
            if (subTitle != null) {
                putString(MediaMetadata.KEY_SUBTITLE, subTitle)
            }
            // The logo falls back to the preview, so a missing logo still yields a real square
            // image. If both are null, makeImage returns empty images.
            fillImages(this, item.preview, item.logo ?: item.preview)
        }
        // A JSONException while building custom data makes the whole call return null, so callers
        // must handle a null MediaInfo.
        val contentJson = createCustomData(item, stream)
            ?: return null
        val contentType = PROTOCOL_CONTENT_TYPE_MAP[stream.protocol] ?: DEFAULT_CONTENT_TYPE
        return MediaInfo.Builder(stream.url)
                .setContentType(contentType)
                .setStreamType(streamType)
                .setMetadata(mediaMetaData)
                .setCustomData(contentJson)
                .build()
    }

    private fun createCustomData(item: PlayableContent, stream: StreamItem): JSONObject? {
        // There is no else branch, so every Type value must be mapped here; adding a Type means
        // adding its string.
        val dataType = when (item.type) {
            PlayableContent.Type.MOVIE -> "movie"
            PlayableContent.Type.CHANNEL -> "channel"
            PlayableContent.Type.EPISODE -> "episode"
            PlayableContent.Type.CATCHUP -> "event"
            PlayableContent.Type.TRAILER -> "trailer"
            PlayableContent.Type.HIGHLIGHT -> "highlight"
            PlayableContent.Type.NEWS -> "news"
            PlayableContent.Type.AUDIOSHOW, PlayableContent.Type.AUDIOSHOW_PART -> "audioshow"
            PlayableContent.Type.RADIO_STATION -> "radio_station"
        }
        return try {
            JSONObject().apply {
                put("object", dataType)
                put("id", item.id)
                // org.json's put with a null value removes the key instead of storing JSON null,
                // so a stream without a license server or DRM type has no such key.
                put("licenseUrl", stream.licenseServer)
                put("protectionSystem", stream.drmType)
                put("is_live", item.isLive)
                stream.heartbeat?.let {
                    put("heartbeat", JSONObject().apply {
                        put("url", it.url)
                        // toSeconds truncates: 30500 ms becomes 30, and anything under 1000 ms
                        // becomes 0.
                        put("interval", TimeUnit.MILLISECONDS.toSeconds(it.intervalMs))
                    })
                }
                stream.multipleHeartbeats?.let {
                    put("heartbeats", JSONArray().apply {
                        it.forEach {
                            put(JSONObject().apply {
                                put("name", it.name)
                                put("period", TimeUnit.MILLISECONDS.toSeconds(it.intervalMs))
                                put("actions", JSONObject().apply {
                                    put("on_start", it.actions.onStartUrl)
                                    put("on_heartbeat", it.actions.onHeartbeatUrl)
                                    put("on_pause", it.actions.onPauseUrl)
                                    put("on_resume", it.actions.onResumeUrl)
                                    put("on_rewind", it.actions.onRewindUrl)
                                    put("on_stop", it.actions.onStopUrl)
                                })
                            })
                        }
                    })
                }
            }
        } catch (e: JSONException) {
            LogTv.e("MediaInfoUtils", e)
            null
        }
    }

    /**
     * getString throws when "id" is absent, and that is caught, so a null info, missing custom
     * data or a missing key all give null. A non-string value is returned in its string form.
     */
    fun extractDataId(info: MediaInfo?): String? {
        val customData = info?.customData
        if (customData != null) {
            try {
                return customData.getString("id")
            } catch (e: JSONException) {
                LogTv.d("MediaInfoUtils", e)
            }

        }
        return null
    }

    /**
     * createCustomData never writes "parent_id", so for a MediaInfo built by buildMediaInfo this
     * always returns null.
     */
    fun extractParentId(info: MediaInfo?): String? {
        val customData = info?.customData
        if (customData != null) {
            try {
                return customData.getString("parent_id")
            } catch (e: JSONException) {
                LogTv.d("MediaInfoUtils", e)
            }

        }
        return null
    }

    fun extractDataType(info: MediaInfo?): String? {
        val customData = info?.customData
        if (customData != null) {
            try {
                return customData.getString("object")
            } catch (e: JSONException) {
                LogTv.d("MediaInfoUtils", e)
            }

        }
        return null
    }

    /**
     * Always adds exactly three images in a fixed order: the square logo, the poster at landscape
     * size, then the poster at portrait size. For a 1080x2340 screen, the poster sizes are
     * 2340x1080 and 1080x2340.
     */
    private fun fillImages(metadata: MediaMetadata, poster: IImageBase?, logo: IImageBase?) {
        val screenSize = DisplayUtils.getDisplaySize(TvApplication.getInstance())
        val landscapeWidth = Math.max(screenSize.x, screenSize.y)
        val portraitWidth = Math.min(screenSize.x, screenSize.y)
        val logoSize = TvApplication.getInstance().resources
                .getDimensionPixelSize(R.dimen.media_info_logo_size)
        metadata.addImage(makeImage(logo, logoSize, logoSize))
        metadata.addImage(makeImage(poster, landscapeWidth, portraitWidth))
        metadata.addImage(makeImage(poster, portraitWidth, landscapeWidth))
    }

    /**
     * A null image gives an empty URI with no size. An empty URL gives an empty URI that still
     * carries w and h.
     */
    private fun makeImage(image: IImageBase?, w: Int, h: Int): WebImage {
        if (image == null) {
            return WebImage(Uri.EMPTY)
        }
        val url = image.getImageUrl(w, h, ImageView.ScaleType.CENTER_CROP)
        val uri = if (TextUtils.isEmpty(url)) {
            Uri.EMPTY
        } else {
            pathEncode(Uri.parse(url))
        }
        return WebImage(uri, w, h)
    }

    // URL-encodes the last segment of the path, keeping the rest as is
    private fun pathEncode(uri: Uri): Uri {
        // Only the last segment is encoded, so "/img/a b.jpg" becomes "/img/a%20b.jpg". With no '/',
        // lastIndexOf gives -1 and the whole path is encoded.
        var newPath = uri.encodedPath ?: ""
        val splitterIndex = newPath.lastIndexOf('/')
        try {
            // The segment is decoded before it is encoded so escapes already present are not
            // doubled. "a%20b.jpg" decodes to "a b.jpg" and encodes back to "a%20b.jpg", not
            // "a%2520b.jpg".
            newPath = newPath.substring(0, splitterIndex + 1) + Uri.encode(Uri.decode(newPath.substring(splitterIndex + 1)))
        } catch (e: UnsupportedEncodingException) {
            LogTv.e(this, "pathEncode error $uri $e")
        }

        // encodedPath takes newPath as already escaped, so it is not encoded again. The scheme,
        // host and query of the original URI are kept.
        return uri.buildUpon().encodedPath(newPath).build()
    }

}
