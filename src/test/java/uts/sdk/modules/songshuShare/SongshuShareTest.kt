/*
 * Tests the share module under Robolectric by checking the callbacks it fires and the chooser
 * intent it starts. setUp gives each test a new activity as the host. share() clears calls and
 * records each callback with its label, in order. assertFail expects a fail-then-complete pair
 * that carries a single object. The cases cover explicit and derived MIME types, bad paths, a path
 * outside the provider's roots and a missing activity.
 */
package uts.sdk.modules.songshuShare

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SongshuShareTest {
	/**
	 * Holds the label and result of each callback in call order; share() empties it first, so a
	 * check sees only the latest call.
	 */
	private val calls = mutableListOf<Pair<String, Any?>>()
	private lateinit var activity: Activity

	@Before
	fun setUp() {
		activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		UTSAndroid.hostActivity = activity
	}

	private fun share(filePath: String, mime: String? = null, title: String? = null) {
		calls.clear()
		shareFileByJs(ShareFileOptionsJSONObject().also {
			it.filePath = filePath
			it.mime = mime
			it.title = title
			it.success = UTSCallback { res -> calls.add("success" to res) }
			it.fail = UTSCallback { res -> calls.add("fail" to res) }
			it.complete = UTSCallback { res -> calls.add("complete" to res) }
		})
	}

	private fun assertFail(errCode: Int, errMsg: String) {
		assertEquals(listOf("fail", "complete"), calls.map { it.first })
		// fail and complete must receive the very same object, not two equal ones.
		assertSame(calls[0].second, calls[1].second)
		val fail = calls[0].second as ShareFileFail
		assertEquals("songshu-share", fail.errSubject)
		assertEquals(errCode, fail.errCode)
		assertEquals(errMsg, fail.errMsg)
	}

	private fun file(dir: File, name: String, text: String) = File(dir, name).apply { writeText(text) }

	@Test
	fun sharesFileThroughChooser() {
		val pdf = file(activity.filesDir, "report.pdf", "%PDF")
		// An explicit MIME type is used as given, while the empty string leads to application/pdf,
		// taken from the .pdf name.
		for ((mime, type) in listOf("text/plain" to "text/plain", "" to "application/pdf")) {
			share(pdf.path, mime, "Send")
			assertEquals(listOf("success", "complete"), calls.map { it.first })
			assertEquals("shareFile:ok", (calls[1].second as ShareFileSuccess).errMsg)
			// nextStartedActivity removes the intent from the shadow's list, so each pass of the
			// loop reads its own chooser.
			val chooser = shadowOf(activity).nextStartedActivity
			assertEquals(Intent.ACTION_CHOOSER, chooser.action)
			assertEquals("Send", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
			val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
			assertEquals(Intent.ACTION_SEND, send.action)
			assertEquals(type, send.type)
			// A file under filesDir appears under the provider's files path with its name kept.
			assertEquals(Uri.parse("content://uts.sdk.modules.songshuShare.songshu_share_file_provider/files/report.pdf"),
				send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
			// The receiving app can read the content URI only through this grant.
			assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
		}
	}

	@Test
	fun rejectsBadFiles() {
		// Codes by case: an empty path gives 9020003 and a missing file gives 9020002.
		share("")
		assertFail(9020003, "share:fail 参数不合法")
		share(File(activity.filesDir, "missing.txt").path)
		assertFail(9020002, "share:fail 文件不存在")
		// A zero-byte file passes the existence check but is reported at the system-share stage
		// with 9020001.
		share(file(activity.filesDir, "empty.txt", "").path)
		assertFail(9020001, "share:fail 系统分享失败：file does not exist")
		// None of the three calls started a chooser.
		assertNull(shadowOf(activity).nextStartedActivity)
	}

	@Test
	fun reportsWhySystemShareFailed() {
		// dataDir lies outside the paths the provider serves, so the provider's exception message
		// is passed on after the prefix.
		share(file(activity.dataDir, "outside.txt", "x").path)
		assertEquals(9020001, (calls[0].second as ShareFileFail).errCode)
		assertTrue((calls[0].second as ShareFileFail).errMsg.startsWith("share:fail 系统分享失败：Failed to find configured root"))

		// With no host activity, the share fails with the same code and a fixed message.
		UTSAndroid.hostActivity = null
		share(file(activity.filesDir, "a.txt", "x").path)
		assertFail(9020001, "share:fail 系统分享失败：activity is null")
	}
}
