/*
 * Re-registers the stored app id with the WeChat API on every broadcast, ignoring the intent's
 * contents.
 */
package cdp.modules.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.IWXAPI

class WxAppRefreshReceiver(val api: IWXAPI, val appId: String)
    :BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        api.registerApp(appId)
    }
}
