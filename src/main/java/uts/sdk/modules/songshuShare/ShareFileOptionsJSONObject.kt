/*
 * JSON-object form of the options, used by shareFileByJs. shareFileByJs copies these fields into
 * ShareFileOptions and forwards each result to these untyped callbacks.
 */
package uts.sdk.modules.songshuShare

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ShareFileOptionsJSONObject : UTSJSONObject() {
	lateinit open var filePath: String
	open var mime: String? = null
	open var title: String? = null
	open var success: UTSCallback? = null
	open var fail: UTSCallback? = null
	open var complete: UTSCallback? = null
}
