/*
 * Robolectric tests for ShareData: building it from a loosely typed map, its equality rules, and
 * resolving image and thumbnail paths from raw bytes, a local file or nothing.
 */
package cdp.platform.core.socials.model

import android.graphics.Bitmap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareDataTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun fromMapReadsKnownKeys() {
        // An empty map gives null. The key webUrl fills url. A value of the wrong type is dropped:
        // a numeric text becomes null, and a type given as the string "2" becomes -1.
        assertNull(ShareData.fromMap(emptyMap()))
        val data = ShareData.fromMap(mapOf("type" to 2, "webUrl" to "u", "title" to "t", "text" to 3))!!
        assertEquals(listOf<Any?>(2, "u", "t", null), listOf(data.type, data.url, data.title, data.text))
        assertEquals(-1, ShareData.fromMap(mapOf("type" to "2"))!!.type)
    }

    @Test
    fun equalityComparesBytesAndSkipsTitle() {
        val a = ShareData(1, imageData = byteArrayOf(1, 2), title = "a")
        val b = ShareData(1, imageData = byteArrayOf(1, 2), title = "b")
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        assertNotEquals(a, ShareData(1, imageData = byteArrayOf(1, 3)))
        assertNotEquals(a, ShareData(1))
    }

    @Test
    fun imageAndThumbPathsFromBytesFileOrNothing() = runBlocking {
        val png = ByteArrayOutputStream()
        // A 20×20 bitmap compressed to PNG gives real image bytes for the byte-based paths.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val fromBytes = ShareData(1, imageData = png.toByteArray())
        // From bytes alone, both the image and the thumbnail are written to non-empty files.
        assertTrue(File(fromBytes.getImagePath(app)!!).length() > 0)
        assertTrue(File(fromBytes.getThumbPath(app)!!).length() > 0)
        val file = File(app.cacheDir, "local.png").apply { writeBytes(png.toByteArray()) }
        assertTrue(File(ShareData(1, image = file.path).getImagePath(app)!!).exists())
        assertTrue(File(ShareData(1, thumb = file.path).getThumbPath(app)!!).exists())
        // With no image, or with a relative path that names no file, the path lookups give null.
        assertNull(ShareData(1).getImagePath(app))
        assertNull(ShareData(1, image = "relative.png").getThumbPath(app))
    }
}
