/*
 * Provides the module's share entry points and error results. shareFile first checks that filePath
 * is non-empty and that the file exists, then delegates to HybridShare. Each outcome calls fail
 * then complete with a ShareFileFail, or success then complete with a ShareFileSuccess.
 * shareFileByJs copies the JSON-object options into typed ShareFileOptions and forwards each
 * result to the untyped callbacks.
 */
package uts.sdk.modules.songshuShare

import io.dcloud.uts.Map
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uA

val UniErrorSubject = "songshu-share"

val ShareUniErrors = Map<Number, String>(
		_uA(
			_uA(
				9020001,
				"share:fail 系统分享失败"
			),
			_uA(
				9020002,
				"share:fail 文件不存在"
			),
			_uA(
				9020003,
				"share:fail 参数不合法"
			),
			_uA(
				9020004,
				"share:fail 未找到可用于弹出的页面"
			),
			_uA(
				9020005,
				"share:fail 系统分享面板未弹出"
			)
		)
	)

fun createShareFail(errCode: Number, detail: String): ShareFileFail {
	// An unknown code gives an empty base. For example, code 9020001 with detail "activity is
	// null" yields the base message, a full-width colon, then "activity is null".
	val base = ShareUniErrors.get(errCode) ?: ""
	val errMsg = if (detail.length > 0) base + "：" + detail else base
	return ShareFileFail(UniErrorSubject, errCode, errMsg)
}

val shareFile = fun(options: ShareFileOptions) {
	if (options.filePath.length == 0) {
		val fail = createShareFail(9020003, "")
		options.fail?.invoke(fail)
		options.complete?.invoke(fail)
		return
	}

	// An existing but empty file passes this check and later fails inside HybridShare as 9020001.
	if (!HybridShare.exists(options.filePath)) {
		val fail = createShareFail(9020002, "")
		options.fail?.invoke(fail)
		options.complete?.invoke(fail)
		return
	}

	// A null mime becomes empty so that HybridShare guesses the type from the file extension.
	HybridShare.shareFile(
		options.filePath,
		options.mime ?: "",
		options.title ?: "分享文件",
		fun(){
			val successResult = ShareFileSuccess("shareFile:ok")
			options.success?.invoke(successResult)
			options.complete?.invoke(successResult)
		},
		fun(detail: String){
			// Every error reported by HybridShare, including a null activity, maps to 9020001,
			// with the error detail appended.
			val fail = createShareFail(9020001, detail)
			options.fail?.invoke(fail)
			options.complete?.invoke(fail)
		}
	)
}

fun shareFileByJs(options: ShareFileOptionsJSONObject) {
	shareFile(
		ShareFileOptions(
			filePath = options.filePath,
			mime = options.mime,
			title = options.title,
			success = fun(res: ShareFileSuccess){
				options.success?.invoke(res)
			},
			fail = fun(err: ShareFileFail){
				options.fail?.invoke(err)
			},
			complete = fun(result: UTSObject){
				options.complete?.invoke(result)
			}
		)
	)
}
