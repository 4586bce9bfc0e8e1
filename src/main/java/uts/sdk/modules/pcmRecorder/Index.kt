/*
 * Records mono 16-bit PCM audio into a file in the app cache directory. startPcmRecord checks the
 * options and builds an AudioRecord, falling back from the voice recognition source to the plain
 * microphone. It then stores the recorder, stream and file in the top-level state, starts capture
 * and hands reading to a PcmRecordTask thread. That thread loops while the volatile recording flag
 * is set. stopPcmRecord clears the flag, joins the thread and resolves with the path and duration.
 * cancelPcmRecord does the same but deletes the file; both end in releaseRecorder, so the next
 * start passes its running check.
 */
package uts.sdk.modules.pcmRecorder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.minus
import io.dcloud.uts.toDeferred
import io.dcloud.uts.toString
import io.dcloud.uts.wrapUTSPromise
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Deferred

var recorder: AudioRecord? = null
var writer: FileOutputStream? = null
var worker: Thread? = null
/**
 * Written by the worker thread on a failed read or write and by stop or cancel on the caller's
 * thread, so the worker's loop must see each change.
 */
@Volatile
var recording = false
/**
 * Milliseconds from Date.now() at start; stop subtracts it to get the duration.
 */
var startedAt: Number = 0
var currentFile: File? = null
var currentSampleRate: Number = 16000
var currentChannels: Number = 1
var currentBitsPerSample: Number = 16

/**
 * Each close step is caught on its own, so one failure never skips the rest; currentFile is left
 * for callers to clear.
 */
fun releaseRecorder() {
	try {
		recorder?.stop()
	} catch (_: Throwable) {
	}
	try {
		recorder?.release()
	} catch (_: Throwable) {
	}
	try {
		writer?.close()
	} catch (_: Throwable) {
	}
	recorder = null
	writer = null
	worker = null
}

fun startPcmRecord(options: PcmRecorderOptions?): Unit {
	// The recorder check also catches a worker that failed on its own: the flag is then false but
	// the recorder is still set until stop or cancel releases it.
	if (recording || recorder != null) {
		throw UTSError("PCM recorder is already running")
	}

	val context = UTSAndroid.getAppContext()
		?: throw UTSError("Android app context is unavailable")
	// Defaults are 16000 Hz, mono and 16 bits; other channel or bit counts are rejected before any
	// file or recorder is opened.
	currentSampleRate = (options?.sampleRate ?: 16000).toInt()
	currentChannels = (options?.channels ?: 1).toInt()
	currentBitsPerSample = (options?.bitsPerSample ?: 16).toInt()
	if (currentChannels != 1 || currentBitsPerSample != 16) {
		throw UTSError("Only mono 16-bit PCM is supported")
	}

	// A negative result is an Android error code for an unsupported rate or format.
	val bufferSize = AudioRecord.getMinBufferSize(
		currentSampleRate.toInt(),
		AudioFormat.CHANNEL_IN_MONO,
		AudioFormat.ENCODING_PCM_16BIT,
	)
	if (bufferSize <= 0) {
		throw UTSError("AudioRecord buffer size is invalid: $bufferSize")
	}

	// The recorder gets twice the minimum buffer while each read asks for only the minimum: a
	// minimum of 1280 bytes gives a 2560-byte recorder buffer and reads of 1280 bytes.
	val recordBufferSize = bufferSize * 2
	// The name comes from the current milliseconds, and the stream truncates any existing file;
	// the file exists from here on, so every failure path below deletes it.
	val outputFile = File(context.cacheDir, "voicenote-${Date.now().toString(10)}.pcm")
	val fileWriter = FileOutputStream(outputFile, false)

	var audioRecord = AudioRecord(
		MediaRecorder.AudioSource.VOICE_RECOGNITION,
		currentSampleRate.toInt(),
		AudioFormat.CHANNEL_IN_MONO,
		AudioFormat.ENCODING_PCM_16BIT,
		recordBufferSize,
	)

	// Fall back to the plain microphone source when voice recognition cannot be initialized
	if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
		try {
			audioRecord.release()
		} catch (_: Throwable) {
		}
		audioRecord = AudioRecord(
			MediaRecorder.AudioSource.MIC,
			currentSampleRate.toInt(),
			AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
			recordBufferSize,
		)
	}

	// No shared state has been assigned yet, so only the local recorder and file need releasing,
	// closing and deleting.
	if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
		try {
			audioRecord.release()
		} catch (_: Throwable) {
		}
		try {
			fileWriter.close()
		} catch (_: Throwable) {
		}
		try {
			outputFile.delete()
		} catch (_: Throwable) {
		}
		releaseRecorder()
		throw UTSError("AudioRecord initialization failed: sampleRate=${currentSampleRate}, buffer=${bufferSize}")
	}

	currentFile = outputFile
	writer = fileWriter
	recorder = audioRecord
	val pcmBuffer = ByteArray(bufferSize)
	// Must be true before the worker starts, since PcmRecordTask leaves its loop as soon as the
	// flag is false.
	recording = true
	startedAt = Date.now()

	// If capture cannot start, everything assigned above is undone, the file is deleted and the
	// original error is rethrown.
	try {
		audioRecord.startRecording()
	} catch (error: Throwable) {
		try {
			fileWriter.close()
		} catch (_: Throwable) {
		}
		try {
			outputFile.delete()
		} catch (_: Throwable) {
		}
		try {
			audioRecord.release()
		} catch (_: Throwable) {
		}
		recording = false
		recorder = null
		writer = null
		currentFile = null
		throw error
	}

	// The thread is stored before it starts so stop and cancel can join it.
	val thread = Thread(PcmRecordTask(audioRecord, fileWriter, pcmBuffer)).apply {
		worker = this
	}
	thread.start()
}

fun stopPcmRecord(): UTSPromise<PcmRecorderResult> {
	// Running inside a promise makes every failure below a rejection rather than a throw to the
	// caller.
	return wrapUTSPromise(suspend {
		if (!recording || recorder == null || writer == null || currentFile == null) {
			// A failed read or write ends the worker and clears the flag with the recorder still set:
			// release it, so that a new start is accepted.
			releaseRecorder()
			currentFile = null
			throw UTSError("PCM recorder is not running")
		}

		// Clearing the flag ends the worker loop after its current read; flush runs only after
		// join, once the worker has stopped writing.
		recording = false
		try {
			recorder?.stop()
			worker?.join()
			writer?.flush()
			val filePath = currentFile!!.absolutePath
			// Duration is elapsed milliseconds: started at 1000 and stopped at 4500 gives 3500.
			val result = PcmRecorderResult(
				path = filePath,
				format = "pcm",
				sampleRate = currentSampleRate,
				channels = currentChannels,
				bitsPerSample = currentBitsPerSample,
				duration = Date.now() - startedAt,
			)
			releaseRecorder()
			currentFile = null
			result
		} catch (error: Throwable) {
			releaseRecorder()
			currentFile = null
			throw error
		}
	})
}

fun cancelPcmRecord(): Unit {
	// Returns quietly when idle; a worker that failed on its own leaves the recorder set, so
	// cancel still cleans up.
	if (!recording && recorder == null) {
		return
	}

	recording = false
	// Errors here are ignored so release and deletion always run.
	try {
		recorder?.stop()
		worker?.join()
	} catch (_: Throwable) {
	}

	// Unlike stop, cancel deletes the recorded file.
	val file = currentFile
	releaseRecorder()
	currentFile = null
	if (file != null) {
		try {
			file.delete()
		} catch (_: Throwable) {
		}
	}
}

/** JS 版本 - 开始录音 */
fun startPcmRecordByJs(options: PcmRecorderOptionsJSONObject?): Unit {
	// Null options stay null, so startPcmRecord applies all defaults.
	startPcmRecord(if (options != null) PcmRecorderOptions(
		sampleRate = options.sampleRate,
		channels = options.channels,
		bitsPerSample = options.bitsPerSample
	) else null)
}

/** JS 版本 - 停止录音 */
suspend fun stopPcmRecordByJs(): Deferred<PcmRecorderResult> {
	// Hands the stop promise to callers that expect a Deferred.
	return stopPcmRecord().toDeferred()
}

/** JS 版本 - 取消录音 */
fun cancelPcmRecordByJs(): Unit {
	cancelPcmRecord()
}
