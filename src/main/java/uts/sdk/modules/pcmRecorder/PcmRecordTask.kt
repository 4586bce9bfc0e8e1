package uts.sdk.modules.pcmRecorder

import android.media.AudioRecord
import java.io.FileOutputStream

open class PcmRecordTask(
	private var audioRecord: AudioRecord,
	private var outputStream: FileOutputStream,
	private var buffer: ByteArray,
) : Runnable {

	override fun run() {
		// A zero-length read retries. A negative error code stops the loop and clears recording.
		while (recording) {
			val size = audioRecord.read(buffer, 0, buffer.size)
			if (size > 0) {
				outputStream.write(buffer, 0, size)
				continue
			}

			if (size < 0) {
				recording = false
			}
		}
	}
}
