package com.mt.base

/**
 * A page that keeps its own once-only event record.
 */
interface ReportInterface {
    /**
     * Both the vararg entries and their values may be null.
     */
    fun reportEventOnce(name: String, onceKey: String, vararg value: Pair<String, String?>?)
}
