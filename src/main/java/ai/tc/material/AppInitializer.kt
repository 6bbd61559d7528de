/*
 * Runs startup in two phases gated on privacy consent. init stores the App, reads the consent flag
 * into canInit and runs every step. Each step returns early or does less while canInit is false,
 * so before consent only reporting pre-init and a basic device record happen. agreePrivacy sets
 * the flag and replays the gated steps through onAgreed. Because the steps dereference app with
 * !!, init must run before agreePrivacy.
 */
package ai.tc.material

import ai.tc.material.util.DeviceIdStore
import ai.tc.material.util.MdidManager
import ai.tc.material.util.OnlineParams
import ai.tc.material.util.ProcessHelper
import android.app.Activity
import android.os.Build
import cdp.modules.alipay.AlipaySocialsProvider
import cdp.modules.tencent.TencentProvider
import cdp.modules.wechat.WechatProvider
import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform
import com.alibaba.fastjson.JSONObject
import com.cs.core.base.BaseApp
import com.mt.base.Report
import com.tencent.mmkv.MMKV

/**
 * 应用初始化
 */
object AppInitializer {
    /**
     * Set only by init. The later steps use app!!, so calling them before init throws.
     */
    var app: App? = null

    //是否可以初始化
    var canInit = false

    /**
     *  保存设备信息
     */
    fun saveDeviceInfo() {
        //如果不是主进程 不初始化
        if (!ProcessHelper.isCurrentProcess(null)) {
            // When ProcessHelper.isCurrentProcess(null) is false, no device record is written.
            return
        }
        val config = JSONObject()
        //未同意前,只保存基本数据
        if (!canInit) {
            // Before consent, only screen, model, OS version, brand, channel, device id, app
            // version and package name are collected.
            config.put("screen", DeviceIdStore.getScreen())
            config.put("model", Build.MODEL)
            config.put("osv", Build.VERSION.RELEASE)
            config.put("brand", Build.BRAND)
            config.put("channel", DeviceIdStore.getChannel())
            config.put("deviceId", DeviceIdStore.getDeviceId())
            config.put("app_version", "1.0.0")
            config.put("bundle", BaseApp.getApp().packageName)
        } else {
            // After consent, the record also holds oaid, Android id, imei, mac, imsi, ipv6 and
            // user agent, plus "pnc" as an empty string.
            config.put("oaid", DeviceIdStore.getOaid())
            config.put("aid", DeviceIdStore.getAndroidId(app!!))

            config.put("imei", DeviceIdStore.getImei())
            config.put("mac", DeviceIdStore.getMac())
            config.put("imsi", DeviceIdStore.getImsi())

            config.put("screen", DeviceIdStore.getScreen())
            config.put("model", Build.MODEL)
            config.put("pnc", "")
            config.put("osv", Build.VERSION.RELEASE)
            config.put("brand", Build.BRAND)
            config.put("channel", DeviceIdStore.getChannel())
            config.put("deviceId", DeviceIdStore.getDeviceId())
            config.put("app_version", "1.0.0")

            config.put("ipv6", DeviceIdStore.getIpv6())
            config.put("ua", DeviceIdStore.getUserAgent())
            config.put("bundle", BaseApp.getApp().packageName)
        }
        val phoneInfo = config.toString()
        // This overwrites any earlier record, so after agreePrivacy the fuller record replaces the
        // basic one stored at launch.
        OnlineParams.putValue("phone_info", phoneInfo)
    }

    /**
     *  初始化一些东西
     */
    fun init(app: App) {
        MMKV.initialize(app)
        this.app = app
        //是否可以初始化
        canInit = OnlineParams.isPrivacyAgreed()
        //初始化 mdid
        initMdid()
        //保存设备信息
        saveDeviceInfo()
        // init model
        Report.initModel(app)
        //初始化协议
        initAgreement()
        //分享相关
        initSocials()

        //打点相关 预初始化
        initReport()

        onReady()
    }

    /**
     * 初始化各种协议
     */
    private fun initAgreement() {
        if (!canInit) {
            return
        }
        ProcessHelper.isCurrentProcess(null)
    }

    /**
     * Repeats the gated steps once canInit is true. It passes false to initReport because init
     * already ran the pre-init at launch.
     */
    private fun onAgreed(
        activity: Activity,
    ) {
        initMdid()
        saveDeviceInfo()
        initSocials()
        initReport(false)
        initAgreement()
        onReady()
    }

    fun agreePrivacy(
        activity: Activity,
    ) {
        // This must come before onAgreed, because every gated step checks canInit and would
        // otherwise return at once.
        canInit = true
        onAgreed(activity)
    }

    private fun initMdid() {
        if (!canInit) {
            return
        }
        val oaidCert = OnlineParams.getString("oaid_cert")
        // The oaid certificate comes from online params. DeviceIdStore is initialised after
        // MdidManager and needs the stored app.
        MdidManager.getInstance().init(true, oaidCert)
        DeviceIdStore.init(app!!)
    }

    fun onReady() {
    }

    private fun initSocials() {
        if (!canInit) {
            return
        }
        // Each provider is registered with the app and then added to Socials under its platform
        // key: WeChat, QQ and Alipay.
        WechatProvider().apply {
            register(app!!, true)
            Socials.addProvider(SocialsPlatform.Wechat, this)
        }
        TencentProvider().apply {
            register(app!!, true)
            Socials.addProvider(SocialsPlatform.QQ, this)
        }
        AlipaySocialsProvider().apply {
            register(app!!, true)
            Socials.addProvider(SocialsPlatform.Alipay, this)
        }
    }

    /**
     * Example: at launch without consent, init calls this with the default true, so only
     * Report.preInit runs. Later, agreePrivacy calls it with false, so only Report.init runs. If
     * app is still null, nothing runs.
     */
    private fun initReport(needPreInit: Boolean = true) {
        if (app == null) {
            return
        }
        if (needPreInit) Report.preInit(app!!, DeviceIdStore.getChannel())
        if (!canInit) {
            return
        }
        Report.init(app!!, DeviceIdStore.getChannel())
    }

}
