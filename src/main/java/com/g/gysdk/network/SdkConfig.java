package com.g.gysdk.network;

import android.content.Context;

import com.getui.gtc.base.GtcProvider;

public class SdkConfig {
    /**
     * The user id that CacheEntry puts in place of {GYUID}; null until the SDK has one.
     */
    public static String gyUid;

    public static Context getContext() {
        // Looked up on every call; this class keeps no Context of its own.
        return GtcProvider.context();
    }
}
