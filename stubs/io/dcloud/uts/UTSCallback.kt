// Stand-in for the uni-app runtime, which loads these plugins: the host hands one in for a JavaScript function.
package io.dcloud.uts

fun interface UTSCallback {
	operator fun invoke(result: Any?)
}
