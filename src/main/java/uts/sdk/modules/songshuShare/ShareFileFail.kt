/*
 * Failure result passed to the fail and complete callbacks, filled in by createShareFail.
 */
package uts.sdk.modules.songshuShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareFileFail(
	@JsonNotNull
	open var errSubject: String,
	@JsonNotNull
	open var errCode: Number,
	@JsonNotNull
	open var errMsg: String
) : UTSObject()
