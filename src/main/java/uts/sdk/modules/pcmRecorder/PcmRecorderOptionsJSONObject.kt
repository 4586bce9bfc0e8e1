/*
 * JSON form of the recording options, copied into PcmRecorderOptions before starting.
 */
package uts.sdk.modules.pcmRecorder

import io.dcloud.uts.UTSJSONObject

open class PcmRecorderOptionsJSONObject : UTSJSONObject() {
	public var sampleRate: Number? = null
	public var channels: Number? = null
	public var bitsPerSample: Number? = null
}
