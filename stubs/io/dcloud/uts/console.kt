// Stand-in for the uni-app runtime, which loads these plugins: its console.
package io.dcloud.uts

object console {
	fun log(vararg args: Any?) = println(args.joinToString(" "))
}
