package uts.sdk.modules.pcmRecorder

import android.media.AudioRecord
import java.io.FileOutputStream
import java.io.IOException

open class PcmRecordTask(
	private var audioRecord: AudioRecord,
	private var outputStream: FileOutputStream,
	private var buffer: ByteArray,
) : Runnable {

	override fun run() {
		// A zero-length read retries. A negative error code or a failed write stops the loop and
		// clears recording.
		while (recording) {
			val size = audioRecord.read(buffer, 0, buffer.size)
			if (size > 0) {
				try {
					outputStream.write(buffer, 0, size)
				} catch (_: IOException) {
					recording = false
				}
				continue
			}

			if (size < 0) {
				recording = false
			}
		}
	}
}
