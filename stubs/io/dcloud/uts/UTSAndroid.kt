// Stand-in for the uni-app runtime, which loads these plugins: what it hands them of the Android app.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
	/** The host sets the activity that the plugins run in. */
	var hostActivity: Activity? = null

	fun getUniActivity(): Activity? = hostActivity

	fun getAppContext(): Context? = hostActivity?.applicationContext
}
