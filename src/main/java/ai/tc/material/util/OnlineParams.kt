/*
 * Reads remotely supplied configuration that putValue stores as raw strings in a multi-process
 * MMKV store, and parses the JSON values with fastjson again on every read, with no caching. The
 * ad flag getters read fields of the "ad_config_switch" object and fall back to fixed defaults
 * when the key is missing, empty or unparsable. getConfigObject, and getAdConfig and
 * getSplashPosId through it, return no object while isAdEnabled is false, so all of them depend on
 * "ad_config_switch".enable.
 */
package ai.tc.material.util

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV

/**
 * @Description: 配置管理
 */
object OnlineParams {
    /**
     * Multi-process mode lets the app's other processes read the values written here.
     */
    private val mKv = MMKV.mmkvWithID("online_params_cache", MMKV.MULTI_PROCESS_MODE)

    private val paramsLiveData = MutableLiveData<String?>()

    /**
     * 是否投放广告
     */
    fun isAdEnabled(): Boolean {
        return getJsonObject("ad_config_switch")?.getBooleanValue("enable")
            ?: false
    }

    /**
     * 是否开启 adSave 开关
     */
    fun isAdSaveEnabled(): Boolean{
        return getJsonObject("ad_config_switch")?.getBooleanValue("adSave")
            ?: false
    }

    /**
     * 是否使用AD模式
     */
    fun isAdModelEnabled(): Boolean {
        return getJsonObject("ad_config_switch")?.run {
            // Both fields must be true, and a missing or unparsable object yields false.
            getBooleanValue("enable") && getBooleanValue("adModel")
        } ?: false
    }

    /**
     * 广告展示形式，未配置时为 1
     */
    fun getFeedMode(): Int {
        getJsonObject("ad_config_switch")?.run {
            // containsKey separates an absent key, which returns 1, from a present one;
            // getIntValue turns a null value into 0.
            if (containsKey("feed_mode")){
                return getIntValue("feed_mode")
            }
        }
        return 1
    }

    /**
     * 闪屏默认广告位id
     */
    fun getSplashPosId(): String {
        // With ads disabled getConfigObject gives null, so the fixed fallback id is returned.
        getConfigObject("ad_config_splash")?.run {
            val s = getString("csj_default_posid")
            if (!s.isNullOrEmpty()) return s
        }
        return "891513435"
    }

    /**
     * 用户token
     */
    fun getUserToken(): String {
        return getString("user_token") ?: ""
    }

    /**
     * 是否投放“关闭”广告，未配置时为 true
     */
    fun isCloseEnabled(): Boolean {
        // The default is true only when the whole object is absent; a present object without
        // "closeEnable" gives false.
        return getJsonObject("ad_config_switch")
            ?.getBooleanValue("closeEnable") ?: true
    }

    /**
     * water_config 是否启用
     */
    fun isWaterEnabled(): Boolean {
        return getJsonObject("water_config")
            ?.getBooleanValue("enable") ?: false
    }

    /**
     * 获取版本升级信息
     */
    fun getAppUpgradeConfig(): JSONObject? {
        return getJsonObject("app_upgrade")
    }

    /**
     * 用户是否同意协议
     */
    fun isPrivacyAgreed(): Boolean {
        return mKv.decodeBool("agree_privacy", false)
    }

    fun getAdConfig(childKey: String, defaultValue: String? = null): JSONObject? {
        return getConfigObject("ad_config_" + childKey, defaultValue)
    }

    /**
     * The defaultValue JSON is parsed only when the stored key is empty or unparsable, e.g.
     * getAdConfig("splash") reads "ad_config_splash".
     */
    fun getConfigObject(key: String, defaultValue: String? = null): JSONObject? {
        if (!isAdEnabled()) return null
        val jo = getJsonObject(key)
        return when {
            jo != null -> jo
            defaultValue.isNullOrEmpty() -> null
            else -> runCatching { JSON.parseObject(defaultValue) }.getOrNull()
        }
    }

    /**
     * 获取 filter_vip_guide 配置数组
     */
    fun getFilterVipGuideArray(): JSONArray? {
        val s = getString("filter_vip_guide")
        return if (s.isNullOrEmpty()) null
        else runCatching { JSON.parseArray(s) }.getOrNull()
    }

    fun getJsonObject(key: String): JSONObject? {
        val s = getString(key)
        return when {
            // runCatching swallows parse errors, so malformed JSON reads the same as a missing
            // key.
            s.isNullOrEmpty() -> null
            else -> runCatching { JSON.parseObject(s) }.getOrNull()
        }
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return mKv.decodeString(key, defaultValue)
    }

    fun putValue(key: String, value: String) {
        println("okhttp  result item $key  $value")
        mKv.encode(key, value)
    }

}
