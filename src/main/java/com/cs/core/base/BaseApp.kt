/*
 * The companion keeps the Application passed to init; each getter returns it and throws if init
 * never ran.
 */
package com.cs.core.base

import android.app.Application
import android.content.Context

open class BaseApp : Application() {

    companion object {
        private lateinit var app: Application

        fun init(app: Application) {
            this.app = app
        }

        fun getApp(): Application = app

        fun getContext(): Context = app

        fun instance(): Application = app
    }
}
