/*
 * Robolectric tests of the PCM recorder's start, stop and cancel functions, fed by a Microphone
 * that gives 20000 bytes and then empty reads. The tests check the module's recording, recorder,
 * writer and worker state directly and count the .pcm files in the cache dir. tearDown cancels, so
 * no recording outlives a test.
 */
package uts.sdk.modules.pcmRecorder

import android.media.AudioRecord
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class PcmRecorderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sound = ByteArray(20000) { (it * 7).toByte() }
    /**
     * JUnit makes a new instance for each test, so each test installs a fresh Microphone as the
     * source.
     */
    private val microphone = Microphone(sound)

    @Before
    fun setUp() {
        UTSAndroid.setAppContext(app)
    }

    @After
    fun tearDown() = cancelPcmRecordByJs()

    private fun stop() = runBlocking { stopPcmRecordByJs().await() }

    private fun recordings() = app.cacheDir.listFiles()!!.filter { it.name.endsWith(".pcm") }

    private fun assertIdle() {
        assertFalse(recording)
        assertNull(recorder)
    }

    @Test
    fun recordsTheMicrophoneToAFile() {
        startPcmRecordByJs(null)
        microphone.waitUntilHeard()
        val result = stop()
        // The file is expected to sit directly in the cache dir and to hold exactly the sound.
        assertEquals(File(app.cacheDir, File(result.path).name).path, result.path)
        // Null options are expected to mean 16000 Hz, mono, 16 bits.
        assertEquals(listOf("pcm", 16000, 1, 16), listOf(result.format, result.sampleRate, result.channels, result.bitsPerSample))
        assertTrue(result.duration.toLong() >= 0)
        assertArrayEquals(sound, File(result.path).readBytes())
        assertIdle()
    }

    @Test
    fun refusesWhatItCannotRecord() {
        // Two channels, 8 bits and a zero sample rate are each refused, leaving no state and no
        // file behind.
        for (options in listOf(PcmRecorderOptionsJSONObject().apply { channels = 2 },
                PcmRecorderOptionsJSONObject().apply { bitsPerSample = 8 },
                PcmRecorderOptionsJSONObject().apply { sampleRate = 0 })) {
            assertThrows(UTSError::class.java) { startPcmRecordByJs(options) }
            assertIdle()
        }
        assertTrue(recordings().isEmpty())
        startPcmRecordByJs(null)
        // A second start is refused and leaves the first recording with its single file.
        val message = assertThrows(UTSError::class.java) { startPcmRecordByJs(null) }.message
        assertEquals("PCM recorder is already running", message)
        assertEquals(1, recordings().size)
        stop()
        assertThrows(UTSError::class.java) { stop() }
    }

    @Test
    fun cancelDeletesTheFile() {
        cancelPcmRecordByJs()
        startPcmRecordByJs(null)
        assertEquals(1, recordings().size)
        cancelPcmRecordByJs()
        assertTrue(recordings().isEmpty())
        assertIdle()
    }

    @Test
    fun aFailedReadOrWriteEndsTheRecording() {
        // The read either reports ERROR_DEAD_OBJECT, or closes the module's writer and claims 2
        // bytes so that the write fails. Either way the worker is expected to end the recording
        // itself.
        for (read in listOf({ AudioRecord.ERROR_DEAD_OBJECT }, { writer!!.close(); 2 })) {
            ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean) = read()
            })
            startPcmRecordByJs(null)
            worker!!.join()
            assertEquals("PCM recorder is not running", assertThrows(UTSError::class.java) { stop() }.message)
            assertIdle()
        }
    }
}
