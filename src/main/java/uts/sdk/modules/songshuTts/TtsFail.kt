/*
 * Failure result built by createTtsFail, holding the module name, numeric code and message.
 */
package uts.sdk.modules.songshuTts

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class TtsFail(
	@JsonNotNull
	var errSubject: String,
	@JsonNotNull
	var errCode: Number,
	@JsonNotNull
	var errMsg: String
) : UTSObject()
