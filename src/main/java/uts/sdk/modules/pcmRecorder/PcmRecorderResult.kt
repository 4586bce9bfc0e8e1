/*
 * Resolved by stopPcmRecord: absolute file path, format "pcm", the recording settings and elapsed
 * milliseconds.
 */
package uts.sdk.modules.pcmRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PcmRecorderResult (
	@JsonNotNull
	public var path: String,
	@JsonNotNull
	public var format: String,
	@JsonNotNull
	public var sampleRate: Number,
	@JsonNotNull
	public var channels: Number,
	@JsonNotNull
	public var bitsPerSample: Number,
	@JsonNotNull
	public var duration: Number
) : UTSObject()
