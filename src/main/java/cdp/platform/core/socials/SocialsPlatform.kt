package cdp.platform.core.socials

enum class SocialsPlatform {
    Wechat,
    WechatCircle,
    QQ,
    Alipay
}
