/*
 * Success result that shareFile creates with errMsg "shareFile:ok".
 */
package uts.sdk.modules.songshuShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareFileSuccess(
	@JsonNotNull
	open var errMsg: String
) : UTSObject()
