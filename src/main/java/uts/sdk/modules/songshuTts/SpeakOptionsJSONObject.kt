/*
 * Holds the speak options as a JSON object from script, with callbacks as UTSCallback; speakByJs
 * copies them into SpeakOptions.
 */
package uts.sdk.modules.songshuTts

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SpeakOptionsJSONObject(): UTSJSONObject() {
	lateinit var text: String

	var rate: Number? = null

	var pitch: Number? = null

	var volume: Number? = null

	var lang: String? = null

	var success: UTSCallback? = null

	var fail: UTSCallback? = null

	var complete: UTSCallback? = null
}
