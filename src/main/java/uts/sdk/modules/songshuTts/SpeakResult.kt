/*
 * Passed to success and complete; speak sets errMsg to "speak:ok".
 */
package uts.sdk.modules.songshuTts

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SpeakResult(
	@JsonNotNull
	var errMsg: String
) : UTSObject()
