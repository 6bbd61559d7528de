package com.mt.net.factory

interface DownloadListener {
    fun onStart()

    fun onProgress(current: Long, total: Long)

    // path of the saved file
    fun onComplete(path: String)

    /**
     * No cause is passed, so the listener learns only that it failed.
     */
    fun onFail()
}
