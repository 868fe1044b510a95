/*
 * Carries a speak request's text, its optional rate, pitch, volume and language, and its success,
 * fail and complete callbacks.
 */
package uts.sdk.modules.songshuTts

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SpeakOptions(
	@JsonNotNull
	var text: String,
	var rate: Number? = null,
	var pitch: Number? = null,
	var volume: Number? = null,
	var lang: String? = null,
	var success: ((res: SpeakResult) -> Unit)? = null,
	var fail: ((res: TtsFail) -> Unit)? = null,
	var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
