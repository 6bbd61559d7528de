/*
 * Robolectric tests for the network helpers. NetworkContext is a singleton built from
 * GtcProvider's context, so it is reset by reflection and the provider is set up again before each
 * test. Through that context, the connectivity service is a NetworkCallbackManager proxy that
 * shares network callbacks with NetworkState's cellular request. The state codes seen here are 1
 * after the request, 2 once a network is available, 3 after it is lost and 4 after release. A last
 * test covers CacheEntry templating and expiry.
 */
package com.g.gysdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.getui.gtc.base.GtcProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    /**
     * Counts onAvailable calls, so a test can tell whether the proxy replayed an already available
     * network to a late caller.
     */
    static class Counting extends ConnectivityManager.NetworkCallback {
        final AtomicInteger available = new AtomicInteger();

        public void onAvailable(Network network) {
            available.incrementAndGet();
        }
    }

    @Before
    public void resetContext() throws Exception {
        // Clears the static singleton so getInstance rebuilds it from the provider set up on the
        // next line.
        Field instance = NetworkContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(GtcProvider.class);
    }

    @Test
    public void cellularRequestServesCallbacksOnceAndReleases() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager system = shadowOf(app.getSystemService(ConnectivityManager.class));
        // With no active network, requestCellular has to wait for a callback.
        system.setActiveNetworkInfo(null);
        Context context = NetworkContext.getInstance();
        ConnectivityManager proxy = (ConnectivityManager) context.getSystemService("connectivity");
        assertTrue(proxy instanceof NetworkCallbackManager);
        NetworkRequest request = new NetworkRequest.Builder().build();
        Counting early = new Counting();
        proxy.requestNetwork(request, early);

        NetworkState state = NetworkState.getInstance();
        // The second request changes nothing: the system holds two callbacks, early's and the
        // state's, so a repeated request registers no extra one.
        state.requestCellular(app);
        state.requestCellular(app);
        assertEquals(1, state.getState());
        assertEquals(2, system.getNetworkCallbacks().size());

        Network network = ShadowNetwork.newInstance(7);
        system.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The callback list is copied before iterating, so a callback that registers or
        // unregisters while handling does not disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(system.getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
        assertEquals(2, state.getState());
        assertSame(network, state.getNetwork());
        // The early caller is told once. The late caller, registered after the network came up,
        // gets onAvailable at once with no further system event.
        assertEquals(1, early.available.get());
        Counting late = new Counting();
        proxy.requestNetwork(request, late, 1000);
        assertEquals(1, late.available.get());
        assertTrue(state.describe().startsWith("2-"));
        assertTrue(NetworkState.connectCost > 0);

        // Removing the early callback through the proxy still leaves two system callbacks
        // registered.
        proxy.unregisterNetworkCallback(early);
        assertEquals(2, system.getNetworkCallbacks().size());
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(system.getNetworkCallbacks())) {
            callback.onLost(network);
        }
        // Losing the network moves the state to 3. release moves it to 4 and leaves one system
        // callback.
        assertEquals(3, state.getState());
        state.release();
        assertEquals(4, state.getState());
        assertEquals(1, system.getNetworkCallbacks().size());
        proxy.unregisterNetworkCallback(late);
    }

    @Test
    public void plainContextWhereNoConnectivityService() {
        // This context returns no system services and is its own application context;
        // NetworkContext must then hand back that same object instead of a proxy.
        Context plain = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public Object getSystemService(String name) {
                return null;
            }

            public Context getApplicationContext() {
                return this;
            }
        };
        new GtcProvider().attachInfo(plain, null);
        assertSame(plain, NetworkContext.getInstance());
    }

    @Test
    public void cacheEntryTemplateAndExpiry() {
        CacheEntry entry = new CacheEntry();
        // With no content, or with {GYUID} while gyUid is null, resolveTemplate answers false.
        // With "u1" it answers true and substitutes the id. An entry saved 8 days ago
        // (8×24×3600×1000 = 691,200,000 ms) is expired; one saved now is not.
        assertFalse(entry.resolveTemplate());
        entry.setContent("id={GYUID}");
        SdkConfig.gyUid = null;
        assertFalse(entry.resolveTemplate());
        SdkConfig.gyUid = "u1";
        assertTrue(entry.resolveTemplate());
        assertEquals("id=u1", entry.getContent());
        entry.setSavedTime(System.currentTimeMillis());
        assertFalse(entry.isExpired());
        entry.setSavedTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        assertTrue(entry.isExpired());
    }
}
