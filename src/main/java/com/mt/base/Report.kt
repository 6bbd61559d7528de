/*
 * Fans analytics events out to report modules discovered at runtime. initModel must run first: it
 * reads the application's manifest meta-data, instantiates each class named under a key prefixed
 * with REPORT_MODULE_, and stores them in a shared list. init, preInit and reportEvent then
 * forward to every module in that list. reportEventOnce skips repeats using an in-memory key list
 * that the shown code never clears. reportEventOnceForPage hands off to a context that implements
 * ReportInterface, and otherwise uses the global key list.
 */
package com.mt.base

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

const val REPORT_MODULE = "REPORT_MODULE_"

object Report {
    private val reportModule = arrayListOf<BaseReportModule>()

    /**
     * Holds name concatenated with onceKey, so a null onceKey is stored as the text "null".
     */
    private val mAnalyticsList = arrayListOf<String>()

    private var context: Application? = null

    @JvmStatic
    private fun getApplicationMetaData(context: Context): Bundle? {
        return try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun initModel(context: Application) {
        this.context = context
        // Clearing first makes a repeat call replace the module set instead of adding duplicates;
        // if there is no meta-data, the list stays empty and every report call does nothing.
        reportModule.clear()
        val metaData = getApplicationMetaData(context) ?: return
        // Instantiate every module class named by a manifest meta-data entry with the REPORT_MODULE prefix
        for (c in metaData.keySet()) {
            if (TextUtils.isEmpty(c) || !c.startsWith(REPORT_MODULE)) {
                continue
            }
            val name = metaData.getString(c)
            if (TextUtils.isEmpty(name)) {
                continue
            }
            try {
                // The named class needs a no-argument constructor and must extend
                // BaseReportModule; any failure is logged, that entry is skipped, and the other
                // modules still load.
                val instance = Class.forName(name!!).newInstance() as BaseReportModule
                reportModule.add(instance)
            } catch (e: Throwable) {
                Log.e("初始化", c, e)
            }
        }
    }

    /**
     * Only modules already loaded by initModel receive this call.
     */
    fun init(context: Application, channel: String) {
        reportModule.forEach {
            it.init(context, channel)
        }
    }

    fun preInit(context: Application, channel: String) {
        reportModule.forEach {
            it.preInit(context, channel)
        }
    }

    @JvmStatic
    fun reportEvent(name: String, value: Map<String, String>?) {
        // With no modules loaded, the event is not logged either.
        if (reportModule.isEmpty()) {
            return
        }
        if (value.isNullOrEmpty()) {
            reportModule.forEach {
                it.report(name, null)
            }
            Log.i("Report-APP", "event:$name")
        } else {
            // Entries with empty values are dropped, so {a="1", b=""} reaches modules as {a="1"};
            // exceptions from one module are swallowed so the rest still get the event, unlike in
            // the no-parameter branch above.
            val formatMap = hashMapOf<String, String>()
            value.forEach {
                if ((it.value ?: "").isNotEmpty()) {
                    formatMap[it.key] = it.value
                }
            }
            Log.i("Report-APP", "event:$name    params:$formatMap")
            reportModule.forEach {
                try {
                    it.report(name, formatMap)
                } catch (e: Throwable) {
                }
            }
        }
    }

    @JvmStatic
    fun reportEvent(name: String, vararg value: Pair<String, String?>?) {
        if (reportModule.isEmpty()) {
            return
        }
        if (value.isEmpty()) {
            reportModule.forEach {
                it.report(name, null)
            }
            Log.i("Report-APP", "event:$name")
        } else {
            // Unlike the Map overload, null values become empty strings and are kept, so ("a" to
            // null) is sent as a="".
            val map = hashMapOf<String, String>()
            for (pair in value) {
                map[pair!!.first] = pair.second ?: ""
            }
            Log.i("Report-APP", "event:$name    params:$map")
            reportModule.forEach {
                try {
                    it.report(name, map)
                } catch (e: Throwable) {
                }
            }
        }
    }

    @JvmStatic
    fun reportEventOnce(name: String, onceKey: String?, vararg value: Pair<String, String?>?) {
        if (mAnalyticsList.contains("$name$onceKey")) {
            return
        }
        // The key is recorded before reporting, so it counts as used even when no modules are
        // loaded and nothing is sent.
        mAnalyticsList.add("$name$onceKey")
        reportEvent(name, *value)
    }

    @JvmStatic
    fun reportEventOnceForPage(
        context: Context?,
        name: String,
        onceKey: String,
        vararg value: Pair<String, String?>?,
    ) {
        // A context implementing ReportInterface handles once-only reporting itself; otherwise the
        // global key list is used.
        if (context != null && context is ReportInterface) {
            context.reportEventOnce(name, onceKey, *value)
        } else {
            reportEventOnce(name, onceKey, *value)
        }
    }
}
