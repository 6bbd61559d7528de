/*
 * Subclasses ConnectivityManager around an existing instance. The constructor reads the wrapped
 * manager's private context and service fields by reflection to feed the superclass constructor.
 * The four methods declared here forward to the wrapped manager, while any other inherited method
 * runs on the superclass using those copied fields.
 */
package com.g.gysdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import java.lang.reflect.Field;

/**
 * A ConnectivityManager built on the system one it is given; the calls that the SDK makes are
 * handed on to that manager.
 */
class ConnectivityProxy extends ConnectivityManager {
    private final ConnectivityManager manager;

    public ConnectivityProxy(ConnectivityManager manager) {
        super((Context) fieldOf(manager, "mContext"), (IConnectivityManager) fieldOf(manager, "mService"));
        this.manager = manager;
    }

    /**
     * The field is looked up on ConnectivityManager itself. A missing name or a refused access
     * becomes an IllegalStateException, which aborts construction of the proxy.
     */
    private static Object fieldOf(ConnectivityManager manager, String name) {
        try {
            Field field = ConnectivityManager.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(manager);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void requestNetwork(NetworkRequest request, NetworkCallback callback) {
        manager.requestNetwork(request, callback);
    }

    public void requestNetwork(NetworkRequest request, NetworkCallback callback, int timeoutMs) {
        manager.requestNetwork(request, callback, timeoutMs);
    }

    public void unregisterNetworkCallback(NetworkCallback callback) {
        manager.unregisterNetworkCallback(callback);
    }

    public NetworkInfo getNetworkInfo(Network network) {
        return manager.getNetworkInfo(network);
    }
}
