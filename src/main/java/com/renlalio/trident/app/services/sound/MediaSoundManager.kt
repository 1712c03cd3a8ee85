/*
 * Plays sound uris through one MediaPlayer at a time.
 */
package com.renlalio.trident.app.services.sound

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

class MediaSoundManager(private val context: Context) {
    private var player: MediaPlayer? = null

    /** Stops any sound playing now, then plays [uri], looping when [loop] is true. */
    fun playUri(uri: Uri, channelId: String, loop: Boolean) {
        stop()
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(context, uri)
        mediaPlayer.isLooping = loop
        mediaPlayer.prepare()
        mediaPlayer.start()
        player = mediaPlayer
    }

    /** Stops and releases the current player, if any. */
    fun stop() {
        player?.stop()
        player?.release()
        player = null
    }
}
