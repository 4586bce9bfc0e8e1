/*
 * Optional recording settings for startPcmRecord; null fields take defaults there.
 */
package uts.sdk.modules.pcmRecorder

import io.dcloud.uts.UTSObject

open class PcmRecorderOptions (
	public var sampleRate: Number? = null,
	public var channels: Number? = null,
	public var bitsPerSample: Number? = null
) : UTSObject()
