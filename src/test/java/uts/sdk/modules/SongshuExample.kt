/*
 * Runs the share and text-to-speech modules from a JUnit test under Robolectric, with system
 * properties supplying the options a script would pass. run builds an activity and registers it as
 * the host, then calls speak, share, or both, depending on which properties are set. speak acts as
 * the shadow engine by hand through its init, then prints isSpeaking after pause, resume and stop.
 * share copies the file, calls the module and prints the chooser intent it started. Every callback
 * goes through printer, so each result prints under its name.
 */
package uts.sdk.modules

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.speech.tts.TextToSpeech
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import uts.sdk.modules.songshuShare.ShareFileFail
import uts.sdk.modules.songshuShare.ShareFileOptionsJSONObject
import uts.sdk.modules.songshuShare.ShareFileSuccess
import uts.sdk.modules.songshuShare.shareFileByJs
import uts.sdk.modules.songshuTts.SpeakOptionsJSONObject
import uts.sdk.modules.songshuTts.SpeakResult
import uts.sdk.modules.songshuTts.TtsFail
import uts.sdk.modules.songshuTts.isSpeakingByJs
import uts.sdk.modules.songshuTts.pauseByJs
import uts.sdk.modules.songshuTts.resumeByJs
import uts.sdk.modules.songshuTts.speakByJs
import uts.sdk.modules.songshuTts.stopByJs

/**
 * Does the uni-app host's part under Robolectric, so both modules run from the command line:
 * mvn -q test -Dtest=SongshuExample -Dtext=你好 -Dlang=zh-CN -Dfile=report.pdf
 * Each of -Dtext and -Dfile starts its module; -Drate, -Dpitch, -Dvolume, -Dmime and -Dtitle are optional.
 */
@RunWith(RobolectricTestRunner::class)
class SongshuExample {
	/**
	 * Makes a callback that prints the result under the given label: a failure from either module
	 * shows subject, code and message, a SpeakResult shows its message, and any other result is
	 * cast to ShareFileSuccess.
	 */
	private fun printer(name: String) = UTSCallback { res ->
		println("$name: " + when (res) {
			is TtsFail -> "errSubject=${res.errSubject} errCode=${res.errCode} errMsg=${res.errMsg}"
			is ShareFileFail -> "errSubject=${res.errSubject} errCode=${res.errCode} errMsg=${res.errMsg}"
			is SpeakResult -> "errMsg=${res.errMsg}"
			else -> "errMsg=${(res as ShareFileSuccess).errMsg}"
		})
	}

	@Test
	fun run() {
		// setup() takes the activity through its lifecycle, so it is resumed before either module
		// uses it.
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		// Must come before either module runs, since both get their activity and context from
		// UTSAndroid.
		UTSAndroid.hostActivity = activity
		// With neither text nor file set, the test does nothing and still passes; with both set,
		// speech runs first.
		System.getProperty("text")?.let { speak(it) }
		System.getProperty("file")?.let { share(activity, it) }
	}

	private fun speak(text: String) {
		speakByJs(SpeakOptionsJSONObject().also {
			it.text = text
			it.lang = System.getProperty("lang")
			it.rate = System.getProperty("rate")?.toDouble()
			it.pitch = System.getProperty("pitch")?.toDouble()
			it.volume = System.getProperty("volume")?.toDouble()
			it.success = printer("success")
			it.fail = printer("fail")
			it.complete = printer("complete")
		})
		// The engine's part: it reports its init, then plays what it was asked to.
		val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
		engine.onInitListener.onInit(TextToSpeech.SUCCESS)
		// Runs the tasks queued on the main looper, so the request reaches the engine before
		// lastSpokenText is read.
		shadowOf(Looper.getMainLooper()).idle()
		println("engine spoke: ${engine.lastSpokenText} in ${engine.currentLanguage}")
		println("isSpeaking: ${isSpeakingByJs()}")
		// Each print shows how isSpeakingByJs follows pause, resume and stop in turn.
		pauseByJs()
		println("after pause, isSpeaking: ${isSpeakingByJs()}")
		resumeByJs()
		println("after resume, isSpeaking: ${isSpeakingByJs()}")
		stopByJs()
		println("after stop, isSpeaking: ${isSpeakingByJs()}")
	}

	private fun share(activity: Activity, path: String) {
		// An existing file is copied into the app's cache folder, as a download would be.
		val source = File(path)
		// An existing copy in the cache is overwritten; a path that is not a regular file is
		// passed on unchanged, so the module reports its own error for it.
		val filePath = if (source.isFile) source.copyTo(File(activity.cacheDir, source.name), true).path else path
		shareFileByJs(ShareFileOptionsJSONObject().also {
			it.filePath = filePath
			it.mime = System.getProperty("mime")
			it.title = System.getProperty("title")
			it.success = printer("success")
			it.fail = printer("fail")
			it.complete = printer("complete")
		})
		// A failed share starts no activity, so only the callbacks print.
		val chooser = shadowOf(activity).nextStartedActivity ?: return
		// The chooser carries the send intent as EXTRA_INTENT; this typed getParcelableExtra form
		// needs API 33.
		val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
		println("chooser: title=${chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)} type=${send.type}" +
			" uri=${send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)}")
	}
}
