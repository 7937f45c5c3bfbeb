package com.mi.appfinder.launcher.privacy;

/**
 * 用于描述 APP 层的加密域名管理器
 */
public interface IGlobalEncryptController {

    /**
     * 获取信任服务器域名
     *
     * @param originUrl 原始的域名
     * @param iv        加密IV
     * @return 返回信任域名
     */
    String getGlobalPrivacyHost(String originUrl, String iv);
}
