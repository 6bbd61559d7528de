/*
 * Robolectric tests for OkHttpFactory's two download paths: a listener-based call and a suspend
 * overload launched in GlobalScope. Both stream a 3000-byte body from MockWebServer into a file,
 * report progress and completion to a DownloadListener, and start an APK install intent. They
 * differ in target folder and in whether onStart is reported, as the failure test shows.
 */
package com.mt.net.factory

import ai.tc.material.clearFileProviderRoots
import ai.tc.material.idleUntil
import android.content.Intent
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class OkHttpFactoryTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Records listener events in order as strings, so tests can compare whole event sequences.
     */
    class Recorder : DownloadListener {
        val events = mutableListOf<String>()
        var path: String? = null
        override fun onStart() { events += "start" }
        override fun onProgress(current: Long, total: Long) { events += "$current/$total" }
        override fun onComplete(path: String) { this.path = path; events += "complete" }
        override fun onFail() { events += "fail" }
    }

    @Before
    fun setUp() = clearFileProviderRoots()

    /**
     * Waits for completion. It expects the event just before "complete" to be the final 3000/3000
     * progress, the file to sit in dir with all 3000 bytes, and the install to be launched as a
     * VIEW intent with the APK MIME type.
     */
    private fun assertSavedAndInstalled(rec: Recorder, dir: File) {
        idleUntil { "complete" in rec.events }
        assertEquals("3000/3000", rec.events[rec.events.size - 2])
        val file = File(rec.path!!)
        assertEquals(dir, file.parentFile)
        assertEquals(3000L, file.length())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun downLoadSavesReportsAndInstalls() {
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(3000))))
        val rec = Recorder()
        // The listener-based overload saves into getExternalFilesDir(null) under the URL's last
        // path segment.
        OkHttpFactory.instance.downLoad(server.url("/app.apk").toString(), rec, app)
        assertSavedAndInstalled(rec, app.getExternalFilesDir(null)!!)
        assertEquals("start", rec.events.first())
        assertTrue(rec.path!!.endsWith("app.apk"))
    }

    @Test
    fun suspendDownLoadSavesIntoDownloadFolder() {
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(3000))))
        val rec = Recorder()
        // The suspend overload takes context before listener and saves into filesDir/download.
        GlobalScope.launch { OkHttpFactory.instance.downLoad(server.url("/x").toString(), app, rec) }
        assertSavedAndInstalled(rec, File(app.filesDir, "download"))
        val saved = File(rec.path!!).canonicalPath
        // No entry in /proc/self/fd may resolve to the saved file, which shows the write stream
        // was closed; entries that cannot be resolved are skipped.
        assertTrue(File("/proc/self/fd").listFiles()!!.none { runCatching { it.canonicalPath }.getOrNull() == saved })
    }

    @Test
    fun failedDownloadsReachOnFail() {
        val url = server.url("/app.apk").toString()
        // The server is shut down first, so both downloads fail. Only the listener-based one
        // reports start before fail.
        server.shutdown()
        val first = Recorder()
        val second = Recorder()
        OkHttpFactory.instance.downLoad(url, first, app)
        GlobalScope.launch { OkHttpFactory.instance.downLoad(url, app, second) }
        idleUntil { "fail" in first.events && "fail" in second.events }
        assertEquals(listOf("start", "fail"), first.events)
        assertEquals(listOf("fail"), second.events)
    }
}
