/*
 * Checks OnlineParams, whose values live in the multi-process MMKV store online_params_cache. The
 * ad switches and the splash id fall back to defaults without config and follow the JSON stored
 * under ad_config_switch and ad_config_splash. Text that does not parse makes getConfigObject and
 * getFilterVipGuideArray answer null.
 */
package ai.tc.material.util

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OnlineParamsTest {

    @Before
    fun setUp() {
        // MMKV must be initialised before any OnlineParams call.
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun switchesDefaultWithoutConfig() {
        assertFalse(OnlineParams.isAdEnabled())
        assertFalse(OnlineParams.isAdModelEnabled())
        assertTrue(OnlineParams.isCloseEnabled())
        assertEquals(1, OnlineParams.getFeedMode())
        assertEquals("891513435", OnlineParams.getSplashPosId())
        // The same call answers the parsed object once a switch config is stored, as the next test
        // shows.
        assertNull(OnlineParams.getConfigObject("x", "{\"a\":1}"))
    }

    @Test
    fun switchesAndConfigObjectsFollowStoredConfig() {
        OnlineParams.putValue("ad_config_switch", "{\"enable\":true,\"adModel\":true,\"feed_mode\":3}")
        OnlineParams.putValue("ad_config_splash", "{\"csj_default_posid\":\"p1\"}")
        assertTrue(OnlineParams.isAdModelEnabled())
        // isCloseEnabled turns false once this config is stored, although the config has no close
        // key.
        assertFalse(OnlineParams.isCloseEnabled())
        assertEquals(3, OnlineParams.getFeedMode())
        assertEquals("p1", OnlineParams.getSplashPosId())
        assertEquals(1, OnlineParams.getConfigObject("x", "{\"a\":1}")!!.getIntValue("a"))
        // Text that is not JSON, or no text at all, gives null rather than an empty object.
        assertNull(OnlineParams.getConfigObject("x", "not json"))
        assertNull(OnlineParams.getConfigObject("x"))
    }

    @Test
    fun valuesAreSharedThroughTheStoreAndParsed() {
        OnlineParams.putValue("filter_vip_guide", "[1,2]")
        assertEquals(2, OnlineParams.getFilterVipGuideArray()!!.size)
        // A second handle on the same MMKV id sees the written value, and a write through it is
        // what OnlineParams reads next.
        val other = MMKV.mmkvWithID("online_params_cache", MMKV.MULTI_PROCESS_MODE)
        assertEquals("[1,2]", other.decodeString("filter_vip_guide", null))
        other.encode("filter_vip_guide", "bad")
        // Text that is not a JSON array gives null, not an empty array.
        assertNull(OnlineParams.getFilterVipGuideArray())
        // An absent key answers the default passed in.
        assertEquals("dflt", OnlineParams.getString("none", "dflt"))
    }
}
