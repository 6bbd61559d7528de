package ai.tc.material.net

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.mt.base.BaseReportModule
import com.mt.net.helper.apiCallToResponse
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends the events to the stats server: held from preInit, sent from init (after consent) on,
 * with the channel and each event's name, params and time.
 */
class StatsReportModule : BaseReportModule() {
    private val pending = mutableListOf<JSONObject>()
    private var channel = "default_channel"
    private var ready = false

    override fun preInit(context: Application, channel: String) {
        this.channel = channel
    }

    override fun init(context: Application, channel: String) {
        this.channel = channel
        ready = true
        send()
    }

    override fun report(name: String, keyValue: HashMap<String, String>?) {
        val event = JSONObject()
        event["name"] = name
        event["params"] = keyValue ?: emptyMap<String, String>()
        event["time"] = System.currentTimeMillis()
        synchronized(pending) { pending.add(event) }
        if (ready) send()
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun send() {
        val events = synchronized(pending) { pending.toList().also { pending.clear() } }
        if (events.isEmpty()) return
        val body = JSONObject()
        body["channel"] = channel
        body["events"] = events
        GlobalScope.launch { apiCallToResponse { apiService.uploadStats(body) } }
    }
}
