/*
 * Tracks one app-wide request for an internet-capable cellular network. requestCellular registers
 * a system callback once and records the granted network, a state code and how long the grant
 * took. Availability is passed on through NetworkContext so that waiting wrapped callbacks receive
 * it. release unregisters the callback and forgets the network.
 */
package com.g.gysdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.getui.gtc.base.GtcProvider;

public final class NetworkState {

    private static final NetworkState instance = new NetworkState();


    /**
     * 0 not requested, 1 requesting, 2 available, 3 lost or unavailable, 4 released.
     */
    private int state = 0;

    private Network network;

    private long availableTime;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback callback;


    /**
     * Written by NetworkCallbackManager's wrappers, not by this class.
     */
    public static long connectCost;

    private NetworkState() {


    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        // Joins state, availableTime and connectCost with dashes; state 2, 350 ms and cost 120
        // give 2-350-120.
        builder.append(state).append("-").append(availableTime).append("-").append(connectCost);
        return builder.toString();
    }

    public int getState() {
        return state;
    }

    public Network getNetwork() {
        return network;
    }

    public void release() {
        try {
            // Does nothing unless a request is registered. Clearing callback lets requestCellular
            // register again.
            if (connectivityManager != null && callback != null) {
                state = 4;
                connectivityManager.unregisterNetworkCallback(callback);
                callback = null;
                network = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static NetworkState getInstance() {
        return instance;
    }

    public void requestCellular(final Context context) {
        try {
            // Allows only one outstanding request; repeated calls return at once.
            if (this.callback != null) {
                return;
            }

            // A null context falls back to GtcProvider's context.
            connectivityManager = (ConnectivityManager) (context == null ? GtcProvider.context() : context).getSystemService(Context.CONNECTIVITY_SERVICE);
            // Skips the request when the active network is already available cellular,
            // leaving state unchanged.
            if (isCellularActive(connectivityManager)) {
                return;
            }

            final long startTime = System.currentTimeMillis();
            state = 1;
            // internet-capable cellular network
            NetworkRequest request = (new NetworkRequest.Builder()).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
            callback = new ConnectivityManager.NetworkCallback() {
                public void onAvailable(Network network) {
                    try {
                        NetworkState.this.network = network;
                        state = 2;
                        // Milliseconds from the request to the grant.
                        availableTime = System.currentTimeMillis() - startTime;
                        // Lets NetworkCallbackManager replay this network to callbacks registered
                        // before it arrived.
                        NetworkContext.notifyNetworkAvailable();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }

                public void onLost(Network network) {
                    // The stored network is kept, but notifyIfAvailable offers it only while state
                    // is 2.
                    state = 3;
                }

                public void onUnavailable() {
                    state = 3;
                }
            };
            connectivityManager.requestNetwork(request, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when the active network is mobile and available; any exception counts as false.
     */
    private static boolean isCellularActive(ConnectivityManager manager) {
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isAvailable();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
