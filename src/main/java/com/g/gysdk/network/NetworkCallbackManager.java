/*
 * Wraps each caller's network callback, remembers it, and feeds it the cellular network that
 * NetworkState may already hold. requestNetwork stores the pair of original and wrapper in
 * callbackMap, offers the current network at once, then registers the wrapper with the superclass.
 * unregisterNetworkCallback looks the wrapper up again, so the object that was registered is the
 * one removed. When NetworkState later reports availability, replayCachedCallbacks pushes the
 * network to every wrapper still in the map.
 */
package com.g.gysdk.network;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
class NetworkCallbackManager extends ConnectivityProxy {
    /**
     * Keys are the callers' callbacks and values are the wrappers actually registered. The map is
     * concurrent because replays are triggered from NetworkState's system callback while callers
     * may register or unregister.
     */
    private final Map<ConnectivityManager.NetworkCallback, ConnectivityManager.NetworkCallback> callbackMap = new ConcurrentHashMap<>();

    public NetworkCallbackManager(ConnectivityManager connectivityManager) {
        super(connectivityManager);
    }

    private ConnectivityManager.NetworkCallback wrapCallback(final ConnectivityManager.NetworkCallback target) {
        final long startTime = System.currentTimeMillis();
        return new ConnectivityManager.NetworkCallback() {
            // Needed because both the system and notifyIfAvailable can call onAvailable on the
            // same wrapper.
            private final AtomicBoolean notified = new AtomicBoolean(false);

            public void onAvailable(Network network) {
                // only the first availability is forwarded
                if (!notified.getAndSet(true)) {
                    long cost = System.currentTimeMillis() - startTime;
                    // This is the time from wrapping to the first availability. A delivery within
                    // 0 ms is stored as 1, so after any delivery the field never reads as its
                    // initial 0.
                    NetworkState.connectCost = cost > 0L ? cost : 1L;
                    SdkLogger.log(".preLogin onAvailable cost:" + cost);
                    target.onAvailable(network);
                }

            }

            public void onBlockedStatusChanged(Network network, boolean blocked) {
                target.onBlockedStatusChanged(network, blocked);
            }

            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                target.onCapabilitiesChanged(network, capabilities);
            }

            public void onLinkPropertiesChanged(Network network, LinkProperties properties) {
                target.onLinkPropertiesChanged(network, properties);
            }

            public void onLosing(Network network, int maxMsToLive) {
                target.onLosing(network, maxMsToLive);
            }

            public void onLost(Network network) {
                target.onLost(network);
            }

            public void onUnavailable() {
                target.onUnavailable();
            }
        };
    }

    public void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        requestNetwork(request, callback, 0);
    }

    public void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        if (callback != null) {
            // Callers pass their own callback, but the wrapper is what was registered. Removing
            // the entry also stops later replays. A null or unknown callback is passed on
            // unchanged.
            ConnectivityManager.NetworkCallback wrapped = callbackMap.remove(callback);
            if (wrapped != null) {
                callback = wrapped;
            }
        }

        super.unregisterNetworkCallback(callback);
    }

    public void replayCachedCallbacks() {
        for (ConnectivityManager.NetworkCallback callback : callbackMap.values()) {
            notifyIfAvailable(callback, false);
        }

    }

    public void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, int timeoutMs) {
        // A callback already in the map is not wrapped again and reaches the superclass as given.
        if (callback != null && !callbackMap.containsKey(callback)) {
            ConnectivityManager.NetworkCallback wrapped = wrapCallback(callback);
            callbackMap.put(callback, wrapped);
            // Delivers an already held network before registration. The wrapper's flag keeps the
            // later system delivery from reaching the target a second time.
            notifyIfAvailable(wrapped, true);
            callback = wrapped;
        }

        // The timeout overload needs API 26 (O). On older devices, or for a timeout of 0 or less,
        // the request is made without a timeout.
        if (timeoutMs <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.requestNetwork(request, callback);
        } else {
            super.requestNetwork(request, callback, timeoutMs);
        }

    }

    private void notifyIfAvailable(ConnectivityManager.NetworkCallback callback, boolean checkAvailable) {
        try {
            // Skips wrappers whose callback has since been unregistered.
            if (!callbackMap.containsValue(callback)) {
                return;
            }

            NetworkState state = NetworkState.getInstance();
            Network network = state.getNetwork();
            // State 2 means NetworkState holds an available network. The extra isAvailable check
            // runs only on first registration, since replays follow NetworkState's own
            // onAvailable.
            if (state.getState() == 2 && network != null && (!checkAvailable || getNetworkInfo(network).isAvailable())) {
                callback.onAvailable(network);
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }

    }
}
