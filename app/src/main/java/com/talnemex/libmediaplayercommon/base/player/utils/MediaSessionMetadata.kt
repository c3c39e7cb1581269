/*
 * Builds one MediaMetadataCompat from the given values and hands it to the session, so each call
 * replaces the session's whole metadata. The inner call is the session's own one-argument
 * setMetadata and not this extension, so it does not recurse.
 */
package com.talnemex.libmediaplayercommon.base.player.utils

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

/** Tells the session what plays: the item's id, titles, picture, duration, authors and place in its list. */
fun MediaSessionCompat.setMetadata(
    id: String,
    title: String,
    subtitle: String?,
    image: Bitmap?,
    duration: Long?,
    authors: String?,
    trackNumber: Long,
    numberTracks: Long
) {
    // A null duration goes in as -1, so the duration key is always set. Null subtitle, picture and
    // authors are passed through as they are.
    setMetadata(
        MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, image)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration ?: -1)
            .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, authors)
            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber)
            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, numberTracks)
            .build()
    )
}
