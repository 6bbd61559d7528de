/*
 * Declares the contract each pluggable analytics backend implements to receive initialization
 * calls and named events with parameters.
 */
package com.mt.base

import android.app.Application
import java.util.HashMap

abstract class BaseReportModule {

    abstract fun report(name: String, keyValue: HashMap<String, String>?)

    abstract fun init(context: Application, channel: String = "default_channel")

    abstract fun preInit(context: Application, channel: String = "default_channel")

}
