/*
 * Exposes speak, stop, pause, resume and isSpeaking to the script side and turns HybridTts
 * callbacks into success, fail and complete calls carrying SpeakResult or TtsFail. Each speak
 * first runs ensureInit, which starts the engine with the application context. The ByJs functions
 * copy the JSON option object into SpeakOptions and forward to the same functions.
 */
package uts.sdk.modules.songshuTts

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

val UniErrorSubject = "songshu-tts"

/**
 * Set only once a context is obtained, so a later call retries when getAppContext returned null,
 * or when the engine failed to start.
 */
var isInitialized = false

/**
 * Maps each numeric error code to the errMsg that createTtsFail places in TtsFail.
 */
val TtsUniErrors: Map<Number, String> = Map(
	_uA(
		_uA(
			9010001,
			"speak:fail TTS engine not available"
		),
		_uA(
			9010002,
			"speak:fail text is empty"
		),
		_uA(
			9010003,
			"speak:fail TTS initialization failed"
		),
		_uA(
			9010004,
			"speak:fail language not supported"
		)
	)
)

/**
 * HybridTts.init shuts a failed engine down before starting a new one, so a retry here replaces
 * it.
 */
fun ensureInit() {
	if (!isInitialized || HybridTts.initFailed) {
		val context = UTSAndroid.getAppContext()
		if (context != null) {
			HybridTts.init(context)
			isInitialized = true
		}
	}
}

/**
 * A code missing from the table gets an empty message.
 */
fun createTtsFail(errCode: Number): TtsFail {
	return TtsFail(
		UniErrorSubject,
		errCode,
		TtsUniErrors[errCode] ?: ""
	)
}

val speak: (options: SpeakOptions) -> Unit = fun(options: SpeakOptions) {
	ensureInit()
	// Empty text fails with 9010002 without reaching the engine. fail and complete receive the
	// same object.
	if (options.text.length == 0) {
		val failRes = createTtsFail(9010002)
		options.fail?.invoke(
			failRes
		)
		options.complete?.invoke(
			failRes
		)
		return
	}
	// Null rate, pitch or volume become 1.0 and a null lang becomes empty. Any engine error is
	// reported as code 9010001, whatever message HybridTts passes.
	HybridTts.speak(
		options.text,
		rate = (options.rate ?: 1.0).toFloat(),
		pitch = (options.pitch ?: 1.0).toFloat(),
		volume = (options.volume ?: 1.0).toFloat(),
		lang = options.lang ?: "",
		onDone = {
			var data = SpeakResult("speak:ok")
			options.success?.invoke(data)
			options.complete?.invoke(data)
		},
		onError = {
			var fail = createTtsFail(9010001)
			options.fail?.invoke(fail)
			options.complete?.invoke(fail)
		},
		onStart = {}
	)
}

val stop: () -> Unit = fun() {
	HybridTts.stop()
}

val pause: () -> Unit = fun() {
	HybridTts.pause()
}

val resume: () -> Unit = fun() {
	HybridTts.resume()
}

val isSpeaking: () -> Boolean = fun(): Boolean {
	return HybridTts.isSpeaking()
}

/**
 * Each script callback is wrapped in a lambda that invokes it with the result object.
 */
fun speakByJs(options: SpeakOptionsJSONObject): Unit {
	speak(SpeakOptions(
		options.text,
		rate = options.rate,
		pitch = options.pitch,
		volume = options.volume,
		lang = options.lang,
		success = {
			options.success?.invoke(it)
		},
		fail = {
			options.fail?.invoke(it)
		},
		complete = {
			options.complete?.invoke(it)
		}
	))
}

fun stopByJs(): Unit {
	stop()
}

fun pauseByJs(): Unit {
	pause()
}

fun resumeByJs(): Unit {
	resume()
}

fun isSpeakingByJs(): Boolean {
	return isSpeaking()
}
