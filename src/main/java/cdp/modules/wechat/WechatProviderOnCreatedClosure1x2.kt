package cdp.modules.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.IWXAPI

class WechatProviderOnCreatedClosure1x2(val api: IWXAPI, val appId: String)
    :BroadcastReceiver() {
        /**
         * Behaves exactly like the 1x1 receiver: each broadcast calls registerApp again with the
         * stored app id.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            api.registerApp(appId)
        }
}
