package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

/**
 * Replacement for the MMKV key-value store (its native library can't load on the JVM): each id is
 * a properties file under the root that initialize last set, read and written on every call, so every
 * instance of one id, in any process, reads what another wrote.
 */
class MMKV private constructor(private val id: String) {

    private val file: File
        get() = File(checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }, id)

    private fun load(): Properties {
        val props = Properties()
        if (file.exists()) {
            file.inputStream().use { props.load(it) }
        }
        return props
    }

    fun decodeString(key: String, defaultValue: String?): String? {
        synchronized(LOCK) {
            return load().getProperty(key) ?: defaultValue
        }
    }

    fun decodeBool(key: String, defaultValue: Boolean): Boolean {
        return decodeString(key, null)?.toBoolean() ?: defaultValue
    }

    fun encode(key: String, value: String?): Boolean {
        synchronized(LOCK) {
            val props = load()
            if (value == null) props.remove(key) else props.setProperty(key, value)
            file.outputStream().use { props.store(it, null) }
        }
        return true
    }

    fun getString(key: String, defaultValue: String?): String? = decodeString(key, defaultValue)

    fun putString(key: String, value: String?): MMKV {
        encode(key, value)
        return this
    }

    // values are written at once
    fun apply() {}

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        private val LOCK = Any()
        private var rootDir: File? = null

        @JvmStatic
        fun initialize(context: Context): String {
            val root = File(context.filesDir, "mmkv")
            root.mkdirs()
            rootDir = root
            return root.absolutePath
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String?): MMKV = mmkvWithID(mmapID, SINGLE_PROCESS_MODE)

        /**
         * The mode is ignored in this stub. MMKV locks across processes in MULTI_PROCESS_MODE, but
         * LOCK here guards one process only.
         */
        @JvmStatic
        fun mmkvWithID(mmapID: String?, mode: Int): MMKV {
            checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }
            return MMKV(mmapID ?: "mmkv.default")
        }
    }
}
