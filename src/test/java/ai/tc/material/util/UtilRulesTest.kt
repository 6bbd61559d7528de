/*
 * Pins the rules of small utilities: version-string packing, MD5 and hex output, the string
 * helpers, and how ProcessHelper tells the main process from others.
 */
package ai.tc.material.util

import ai.tc.material.upgrade.parseVersionCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.cs.core.base.BaseApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {

    @Test
    fun parseVersionCodeRules() {
        // The three parts pack as major*1000000 + minor*1000 + patch, so 1.2.30 gives 1000000 +
        // 2000 + 30 = 1002030.
        assertEquals(1002030, parseVersionCode("1.2.30"))
        assertEquals(1002003, parseVersionCode("1.2.3.4"))
        // Fewer than three parts, a part that is not a number, or null gives -1.
        assertEquals(-1, parseVersionCode("1.2"))
        assertEquals(-1, parseVersionCode("1.x.3"))
        assertEquals(-1, parseVersionCode(null))
    }

    @Test
    fun md5AndHexRules() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Helper.hashString("abc"))
        // hashString answers "" for empty text, while hashBytes hashes an empty array normally;
        // null bytes also give "".
        assertEquals("", Md5Helper.hashString(""))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Helper.hashBytes(ByteArray(0)))
        assertEquals("", Md5Helper.hashBytes(null))
        // Each byte becomes two lowercase hex digits read unsigned: -1 gives ff and 10 gives 0a.
        assertEquals("ff0a", StringUtils.bytesToHex(byteArrayOf(-1, 10)))
        assertEquals("", StringUtils.bytesToHex(ByteArray(0)))
    }

    @Test
    fun stringRules() {
        // Within 10 characters, six head characters plus the ellipsis plus "xyz" make exactly 10.
        assertEquals("abcdef…xyz", StringUtils.ellipsize("abcdefghij", "xyz", -1, 10))
        // A limit of 3 cannot hold the four-character suffix, so the head is dropped and the
        // result runs past the limit.
        assertEquals("…xyzw", StringUtils.ellipsize("ab", "xyzw", -1, 3))
        assertEquals("a,b", StringUtils.joinNonNull(",", "a", null, "b", null))
        assertEquals("a", StringUtils.joinNonNull(",", null, "a"))
        assertEquals("x", StringUtils.firstNotBlank(" ", "x"))
        assertTrue(StringUtils.containsWrapped("a|b|", "|", "c", "b"))
        assertTrue(StringUtils.isNullOrNullString("NULL"))
        // The "null" check ignores case but not surrounding spaces.
        assertFalse(StringUtils.isNullOrNullString(" null "))
        assertTrue(StringUtils.isNullOrDisplayNull("-"))
        // "-" counts as a displayed null, but "Null" does not.
        assertFalse(StringUtils.isNullOrDisplayNull("Null"))
    }

    @Test
    fun mainProcessIsTheOneWithoutColon() {
        // ProcessHelper reads the app through BaseApp, so it must be initialised first.
        BaseApp.init(RuntimeEnvironment.getApplication())
        assertTrue(ProcessHelper.isCurrentProcess(null))
        val name = ProcessHelper.processName
        try {
            // A name with a colon marks a secondary process: the null query fails, while naming
            // the base package matches.
            ProcessHelper.processName = "ai.tc.material:push"
            assertFalse(ProcessHelper.isCurrentProcess(null))
            assertTrue(ProcessHelper.isCurrentProcess("ai.tc.material"))
        } finally {
            // Restoring the name keeps later tests in the run from seeing the changed process
            // name.
            ProcessHelper.processName = name
        }
    }
}
