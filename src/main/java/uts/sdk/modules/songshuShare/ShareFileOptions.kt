/*
 * Typed options for shareFile. Only filePath is required; a null mime triggers an extension guess,
 * and complete receives either a success or a failure result.
 */
package uts.sdk.modules.songshuShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareFileOptions(
	@JsonNotNull
	open var filePath: String,
	open var mime: String? = null,
	open var title: String? = null,
	open var success: ((res: ShareFileSuccess) -> Unit)? = null,
	open var fail: ((err: ShareFileFail) -> Unit)? = null,
	open var complete: ((result: UTSObject) -> Unit)? = null
) : UTSObject()
