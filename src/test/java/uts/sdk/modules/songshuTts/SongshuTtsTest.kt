/*
 * Tests the text-to-speech module against Robolectric's shadow engine, playing the engine by
 * calling its init and utterance listeners by hand. setUp shuts down the module's shared engine
 * and clears isInitialized, so no test sees another's engine. speak() records each callback in
 * calls but does not clear it between calls. assertFail expects fail then complete, both carrying
 * one object. The cases cover success with language and volume, empty text, init and synthesis
 * errors, requests made before init, and stop, pause and resume.
 */
package uts.sdk.modules.songshuTts

import android.app.Activity
import android.os.Looper
import android.speech.tts.TextToSpeech
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class SongshuTtsTest {
	private val calls = mutableListOf<Pair<String, Any?>>()

	@Before
	fun setUp() {
		// The old engine is shut down before the flag is reset, and the host is set before any
		// test creates an engine.
		HybridTts.shutdown()
		isInitialized = false
		UTSAndroid.hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
	}

	/**
	 * Reads the newest engine created, so after a restart it points at the new one.
	 */
	private fun engine() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

	private fun speak(text: String, lang: String? = null, volume: Number? = null) {
		speakByJs(SpeakOptionsJSONObject().also {
			it.text = text
			it.lang = lang
			it.volume = volume
			it.success = UTSCallback { res -> calls.add("success" to res) }
			it.fail = UTSCallback { res -> calls.add("fail" to res) }
			it.complete = UTSCallback { res -> calls.add("complete" to res) }
		})
	}

	private fun assertFail(errCode: Int, errMsg: String) {
		assertEquals(listOf("fail", "complete"), calls.map { it.first })
		assertSame(calls[0].second, calls[1].second)
		val fail = calls[0].second as TtsFail
		assertEquals("songshu-tts", fail.errSubject)
		assertEquals(errCode, fail.errCode)
		assertEquals(errMsg, fail.errMsg)
	}

	@Test
	fun speakReachesEngineAndSucceeds() {
		// ensureInit creates the engine, so init can be reported before speak; other tests call
		// speak first and report init afterwards.
		ensureInit()
		engine().onInitListener.onInit(TextToSpeech.SUCCESS)
		speak("你好", lang = "zh-CN", volume = 0.5)
		shadowOf(Looper.getMainLooper()).idle()
		assertEquals("你好", engine().lastSpokenText)
		// zh-CN is split at the hyphen into language zh and country CN.
		assertEquals(Locale("zh", "CN"), engine().currentLanguage)
		// A volume of 0.5 reaches the engine as 0.5f in the speak params.
		assertEquals(0.5f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
		// success and complete each receive a SpeakResult carrying speak:ok.
		assertEquals(listOf("success", "complete"), calls.map { it.first })
		assertEquals("speak:ok", (calls[0].second as SpeakResult).errMsg)
		assertEquals("speak:ok", (calls[1].second as SpeakResult).errMsg)
	}

	@Test
	fun emptyTextFailsWithoutSpeaking() {
		speak("")
		// Init is reported after the request, yet the empty text still fails with 9010002 and
		// nothing is spoken.
		engine().onInitListener.onInit(TextToSpeech.SUCCESS)
		assertFail(9010002, "speak:fail text is empty")
		assertNull(engine().lastSpokenText)
	}

	@Test
	fun engineErrorsFail() {
		speak("a")
		val failed = ShadowTextToSpeech.getLastTextToSpeechInstance()
		// An init error fails the pending request with 9010001.
		engine().onInitListener.onInit(TextToSpeech.ERROR)
		assertFail(9010001, "speak:fail TTS engine not available")
		// The next speak releases the failed engine and starts a new one.
		calls.clear()
		speak("b")
		assertTrue(shadowOf(failed).isShutdown)
		engine().onInitListener.onInit(TextToSpeech.SUCCESS)
		assertEquals(listOf("b"), engine().spokenTextList)

		// Resets the module and clears calls, since speak() does not, before the second case: an
		// error on a running utterance.
		setUp()
		calls.clear()
		ensureInit()
		engine().onInitListener.onInit(TextToSpeech.SUCCESS)
		speak("b")
		// utts_1 is the id this test expects for that utterance; ERROR_SYNTHESIS is reported as
		// the same 9010001 failure as a failed init.
		engine().utteranceProgressListener.onError("utts_1", TextToSpeech.ERROR_SYNTHESIS)
		assertFail(9010001, "speak:fail TTS engine not available")
	}

	@Test
	fun onlyLatestRequestBeforeInitIsSpoken() {
		speak("first")
		speak("second")
		// Nothing goes to the engine before init, and the second request replaces the first.
		assertTrue(engine().spokenTextList.isEmpty())
		engine().onInitListener.onInit(TextToSpeech.SUCCESS)
		assertEquals(listOf("second"), engine().spokenTextList)
	}

	@Test
	fun stopAndPauseStopTheEngine() {
		ensureInit()
		engine().onInitListener.onInit(TextToSpeech.SUCCESS)
		speak("a")
		stopByJs()
		assertTrue(engine().isStopped)
		assertFalse(isSpeakingByJs())

		speak("b")
		pauseByJs()
		// Pause stops the engine just as stop does; the spoken list ends as a and b, so resume
		// makes no further speak call here.
		assertTrue(engine().isStopped)
		resumeByJs()
		assertEquals(listOf("a", "b"), engine().spokenTextList)
	}
}
