/*
 * Each read copies the next slice of sound, up to the requested size; waitUntilHeard polls every 5
 * ms until all of it has been copied.
 */
package uts.sdk.modules.pcmRecorder

import org.robolectric.shadows.ShadowAudioRecord

/** Robolectric's microphone with a short sound: it gives [sound], then reads of 0. */
class Microphone(private val sound: ByteArray) : ShadowAudioRecord.AudioRecordSource {
    /**
     * Written by the recorder's worker thread and polled by the test thread.
     */
    @Volatile private var given = 0

    init {
        ShadowAudioRecord.setSource(this)
    }

    override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
        val count = minOf(size, sound.size - given)
        System.arraycopy(sound, given, data, offset, count)
        given += count
        return count
    }

    fun waitUntilHeard() {
        while (given < sound.size) Thread.sleep(5)
    }
}
