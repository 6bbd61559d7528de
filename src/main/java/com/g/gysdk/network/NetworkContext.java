/*
 * Supplies a context wrapper whose connectivity service is a NetworkCallbackManager, so network
 * requests made through it pass through that manager. A single instance is built lazily, with the
 * plain SDK context as the fallback.
 */
package com.g.gysdk.network;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;

public class NetworkContext extends ContextWrapper {
    private static volatile Context instance;
    private final NetworkCallbackManager networkManager;

    private NetworkContext(Context context, NetworkCallbackManager networkManager) {
        // Always wraps the application context, not a shorter-lived one.
        super(!(context instanceof Application) ? context.getApplicationContext() : context);
        this.networkManager = networkManager;
    }

    public static Context getInstance() {
        if (instance == null) {
            synchronized (NetworkContext.class) {
                if (instance == null) {
                    try {
                        Context context = SdkConfig.getContext();
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (manager != null) {
                            instance = new NetworkContext(context, new NetworkCallbackManager(manager));
                        }
                    } catch (Throwable e) {
                        SdkLogger.error("ctx", e);
                    }
                }

                // If no connectivity manager was found or construction threw, the plain context is
                // stored, so getInstance may not return a NetworkContext.
                if (instance == null) {
                    instance = SdkConfig.getContext();
                }
            }
        }

        return instance;
    }

    public static void notifyNetworkAvailable() {
        // Called when cellular becomes available. Does nothing while the instance is the fallback
        // context or still unset.
        if (instance instanceof NetworkContext) {
            NetworkContext context = (NetworkContext) instance;
            context.networkManager.replayCachedCallbacks();
        }

    }

    /**
     * Returns itself so code asking for the application context keeps the wrapper and its
     * connectivity override.
     */
    public Context getApplicationContext() {
        return this;
    }

    public Object getSystemService(String name) {
        return Context.CONNECTIVITY_SERVICE.equals(name) ? networkManager : super.getSystemService(name);
    }
}
