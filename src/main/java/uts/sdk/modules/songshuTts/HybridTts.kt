/*
 * Drives one process-wide Android TextToSpeech engine and reports each utterance's start, finish
 * or error through callbacks. init creates the engine asynchronously. A speak call made before the
 * init callback arrives is stored in the pending fields. It is replayed by processPending if the
 * engine reports success, or failed if it reports an error. Once the engine is ready, speak writes
 * its settings into the same pending fields and doSpeak applies them. Only one set of callbacks is
 * held, so each speak call replaces the ones an earlier call registered.
 */
package uts.sdk.modules.songshuTts

import android.content.Context
import android.media.AudioAttributes
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import io.dcloud.uts.console
import java.util.Locale

object HybridTts {
	private var tts: TextToSpeech? = null
	/**
	 * True only after the init callback reported success; until then speak stores its request
	 * instead of speaking.
	 */
	private var isInit = false
	/**
	 * Set when the init callback reports failure; ensureInit in Index.kt reads it to retry, and
	 * shutdown clears it.
	 */
	var initFailed = false
		private set
	/**
	 * Only the latest early request is kept, because a second speak before init overwrites every
	 * stored field.
	 */
	private var pendingSpeak = false
	private var pendingText = ""
	private var pendingRate: Float = 1.0f
	private var pendingPitch: Float = 1.0f
	private var pendingVolume: Float = 1.0f
	private var pendingLang: String = ""
	/**
	 * Incremented before each utterance, so ids run utts_1, utts_2 and so on; the listener ignores
	 * the id.
	 */
	private var utteranceId = 0

	private var onSpeakStart: (() -> Unit)? = null
	private var onSpeakDone: (() -> Unit)? = null
	private var onSpeakError: ((msg: String) -> Unit)? = null

	fun init(context: Context) {
		// Repeated calls do nothing while an engine exists. After shutdown clears it, the next
		// call creates a new one. An engine that failed to start is shut down first.
		if (initFailed) shutdown()
		if (tts != null) return
		tts = TextToSpeech(context) { status ->
			if (status == TextToSpeech.SUCCESS) {
				isInit = true
				// Tries the device default locale first and falls back to US English when the
				// engine lacks data for it or does not support it.
				val result = tts?.setLanguage(Locale.getDefault())
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
					console.log("TTS: Language not supported, using US English")
					tts?.setLanguage(Locale.US)
				}
				tts?.setAudioAttributes(AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build())
				// The listener is installed before the stored request is replayed, so that
				// request's start and done events reach the callbacks.
				setupListener()
				if (pendingSpeak) {
					processPending()
				}
			} else {
				console.log("TTS: Init failed with status: $status")
				// isInit stays false here. The stored request fails, and later speak calls fail until
				// the next init replaces the engine.
				initFailed = true
				if (pendingSpeak) {
					pendingSpeak = false
					onSpeakError?.invoke("Initialization failed")
				}
			}
		}
	}

	private fun setupListener() {
		tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
			override fun onStart(utteranceId: String) {
				onSpeakStart?.invoke()
			}
			override fun onDone(utteranceId: String) {
				onSpeakDone?.invoke()
			}
			@Deprecated("Deprecated in Java")
			override fun onError(utteranceId: String) {
				onSpeakError?.invoke("speak error")
			}
			override fun onError(utteranceId: String, errorCode: Int) {
				onSpeakError?.invoke("speak error code: $errorCode")
			}
		})
	}

	private fun processPending() {
		pendingSpeak = false
		val text = pendingText
		if (text.isEmpty()) return
		doSpeak(text)
	}

	/**
	 * Takes rate, pitch, volume and language from the pending fields rather than parameters, so
	 * callers must store them first. An empty lang keeps the engine's current language, and
	 * QUEUE_FLUSH drops anything already queued.
	 */
	private fun doSpeak(text: String) {
		val engine = tts ?: return
		if (pendingLang.isNotEmpty()) {
			val locale = parseLocale(pendingLang)
			engine.setLanguage(locale)
		}
		engine.setSpeechRate(pendingRate)
		engine.setPitch(pendingPitch)
		val params = Bundle()
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, pendingVolume)
		utteranceId++
		engine.speak(text, TextToSpeech.QUEUE_FLUSH, params, "utts_$utteranceId")
	}

	fun speak(text: String, rate: Float = 1.0f, pitch: Float = 1.0f, volume: Float = 1.0f,
			  lang: String = "", onDone: (() -> Unit)? = null,
			  onError: ((msg: String) -> Unit)? = null, onStart: (() -> Unit)? = null) {
		this.onSpeakDone = onDone
		this.onSpeakError = onError
		this.onSpeakStart = onStart
		if (text.isEmpty()) {
			onSpeakError?.invoke("text is empty")
			return
		}
		// A failed engine rejects the request at once; otherwise the request waits for the init
		// callback.
		if (!isInit) {
			if (initFailed) {
				onSpeakError?.invoke("Initialization failed")
				return
			}
			pendingSpeak = true
			pendingText = text
			pendingRate = rate
			pendingPitch = pitch
			pendingVolume = volume
			pendingLang = lang
			return
		}
		pendingRate = rate
		pendingPitch = pitch
		pendingVolume = volume
		pendingLang = lang
		// Speech already in progress is stopped before the new text is spoken.
		if (isSpeaking()) {
			tts?.stop()
		}
		doSpeak(text)
	}

	fun stop() {
		tts?.stop()
	}

	// The engine has no pause, so speech is stopped instead
	fun pause() {
		tts?.stop()
	}

	/**
	 * Does nothing, since pause already stopped speech and nothing is left to continue.
	 */
	fun resume() {
	}

	fun isSpeaking(): Boolean {
		// Reports false when no engine exists.
		return tts?.isSpeaking ?: false
	}

	/**
	 * Clears both flags, so the next init builds a fresh engine.
	 */
	fun shutdown() {
		tts?.stop()
		tts?.shutdown()
		tts = null
		isInit = false
		initFailed = false
	}

	/**
	 * "zh-CN" splits into Locale("zh", "CN"), and a two-letter code such as "fr" becomes
	 * Locale("fr"). Other strings go through the name table, so "chinese" gives SIMPLIFIED_CHINESE
	 * and an unlisted name such as "english" gives the default locale.
	 */
	private fun parseLocale(lang: String): Locale {
		if (lang.contains("-")) {
			val parts = lang.split("-")
			if (parts.size >= 2) {
				return Locale(parts[0], parts[1])
			}
			return Locale(lang)
		}
		if (lang.length == 2) {
			return Locale(lang)
		}
		return when (lang.lowercase()) {
			"zh-cn", "chinese" -> Locale.SIMPLIFIED_CHINESE
			"zh-tw" -> Locale.TAIWAN
			"en" , "en-us" -> Locale.US
			"en-gb" -> Locale.UK
			"ja" , "japanese" -> Locale.JAPANESE
			"ko" , "korean" -> Locale.KOREAN
			"fr" , "french" -> Locale.FRENCH
			"de" , "german" -> Locale.GERMAN
			else -> Locale.getDefault()
		}
	}
}
