/*
 * Holds the passport server endpoints as mutable static strings that the rest of the SDK reads
 * when it builds requests. At class load, every URL is built by appending a path to a base chosen
 * by PUBLIC_ONLINE. refConfigUrl later rebuilds that base and overwrites most endpoints with
 * values stored in UrlConfigPrefs, so stored URLs only take effect once it has run. Fields it does
 * not assign keep their class-load value.
 */
package com.evrovan.passportsdk;

import android.content.Context;

import com.evrovan.passportsdk.prefs.UrlConfigPrefs;

public class PassportInternalConstant {
	/**
	 * Chooses between the online hosts and DEV_IP. It is read only where the base URLs are
	 * computed, at class load and in refConfigUrl, so changing it later has no effect until
	 * refConfigUrl runs.
	 */
	public static boolean PUBLIC_ONLINE = true;
	public static boolean DEBUG = false;
	
	/**通行证上线地址*/
	public static String HTTPS_ONLINE_IP = "https://account.evrovan.com/";
	/**通行证移动站地址*/
	public static String HTTP_ONLINE_IP = "https://m.account.evrovan.com/";
	/**
	 * Used as the base for both the HTTPS root and the mobile-site root whenever PUBLIC_ONLINE is
	 * false.
	 */
	public static String DEV_IP = "http://sdkdev.passport.sjs.upd.nop.vm.sogou-op.org:8090/";
    /**
     * 接口根地址*/
    public static String HTTPS_PASSPORT_BASE_URL = PUBLIC_ONLINE ? HTTPS_ONLINE_IP : DEV_IP;
    /**
     * 移动站接口根地址*/
    public static String HTTP_PASSPORT_BASE_URL = PUBLIC_ONLINE ? HTTP_ONLINE_IP : DEV_IP;
    /**
     * qq登陆后回调接口
    */ 
    public static String PASSPORT_URL_AUTH_QQ = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/qq";
    /**
     * 新浪微博登陆后回调接口
     */
    public static String PASSPORT_URL_AUTH_WEIBO = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/sina";
    /**
     * 微信登陆后回调接口
     */
    public static String PASSPORT_URL_AUTH_WEIXIN = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/weixin";
    /**
     * 小米登陆后回调接口
     */
    public static String PASSPORT_URL_AUTH_MI = HTTPS_PASSPORT_BASE_URL + "connect/sso/afterauth/xiaomi";
    /**
     * 其他第三方登陆接口前缀
     */
    public static String PASSPORT_URL_AUTH_OTHER = HTTPS_PASSPORT_BASE_URL +"connect/sso/afterauth/";
    /**
     * 华为登陆后回调地址
     */
    public static String PASSPORT_URL_AUTH_HUAWEI = PASSPORT_URL_AUTH_OTHER+"huawei";
    /**
     *  第三方wap登录 拼接顺序：connect/login?type=wap&provider=平台&client_id=应用的client_id
     */
    public static String HTTPS_PASSPORT_WAP_URL=HTTPS_PASSPORT_BASE_URL+"connect/login?type=wap&provider=";
    /*
     * qq wap回调
     * */
    public static String PASSPORT_URL_WAP_QQ = HTTPS_PASSPORT_WAP_URL+"qq&client_id=";
    /*
     *新浪登录 wap回调
     * */
    public static String PASSPORT_URL_WAP_WEIBO =HTTPS_PASSPORT_WAP_URL+"sina&client_id=";
    /*
     * 人人
     * */
    public static String PASSPORT_URL_WAP_REN = HTTPS_PASSPORT_WAP_URL+"renren&client_id=";
    /*
     * 百度
     * */
    public static String PASSPORT_URL_WAP_BAIDU = HTTPS_PASSPORT_WAP_URL+"baidu&client_id=";
    
    /**
     * app注销接口
     */
    public static String PASSPORT_URL_LOGOUT = HTTPS_PASSPORT_BASE_URL + "mapp/logout";
    /**
     * wap登录接口
     */
    public static String PASSPORT_URL_WAP_LOGIN = HTTPS_PASSPORT_BASE_URL + "wap/login";
    /**
     * 获取验证码
     */
    public static String PASSPORT_URL_GETVERIFYCODE = HTTPS_PASSPORT_BASE_URL+"web/sendsms";
    /**
     * 注册接口 wap版
     */
    public static String PASSPORT_URL_WAP_REGIST = HTTPS_PASSPORT_BASE_URL+"wap/reguser";
    /**
     * wap找回密码
     */
    public static String PASSPORT_URL_WAP_FINDPSW = HTTPS_PASSPORT_BASE_URL+"wap/findpwd";
    /**
     * web获取验证码 根据token显示
     */
    public static String PASSPORT_URL_GETLOGINCODE= HTTPS_PASSPORT_BASE_URL+"captcha";

    /**
     * 上报地址
     */
    public static String PASSPORT_URL_REPORT=HTTPS_PASSPORT_BASE_URL+"mapp/stat/report";
   /**
    * 获取动态配置接口
    */
    public static String PASSPORT_URL_DYNASTIC_CONFIG = HTTPS_PASSPORT_BASE_URL +"mapp/conf/fetch";
    
    /*
     *获取用户信息接口
     **/
    public static String PASSPORT_URL_GETUSERINFO=HTTPS_PASSPORT_BASE_URL+"mapp/userinfo/getuserinfo";
    
    /**
     *  检查应用接口
     */
    public static String PASSPORT_URL_SSO_CHECKAPP=HTTPS_PASSPORT_BASE_URL+"mapp/sso/checkapp";
    
    /*
     * 换取sgid接口
     */
    public static String  PASSPORT_URL_SSO_SWAPSGID = HTTPS_PASSPORT_BASE_URL+"mapp/sso/swapsgid";

    /**
     * 验证SGID有效性
     */
    public static final String PASSPORT_URL_VERIFY_SGID = HTTPS_PASSPORT_BASE_URL + "session/verify_sid";

    /**
    * wap登录首页
    **/

    public static String  PASSPORT_URL_WAP_LOGIN_INDEX= HTTPS_PASSPORT_BASE_URL+"wap/index";

    /**
     * 退出登录
     */
    public static String  PASSPORT_URL_WAP_LOGOUT= HTTPS_PASSPORT_BASE_URL+"wap/logout_redirect";

    /**发送登录短信验证码*/
    public static String PASSPORT_URL_SEND_SMSCODE_LOGIN = HTTPS_PASSPORT_BASE_URL+"wap/smsCodeLogin/sendSms";

    /**使用短信验证码登录*/
    public static String PASSPORT_URL_SMSCODE_LOGIN = HTTPS_PASSPORT_BASE_URL+"wap/smsCode/login";


    /**找回密码*/
    public static String PASSPORT_URL_SEND_SMSCODE_FIND_PWD = HTTPS_PASSPORT_BASE_URL+"wap/findpwd/sendsms";

    /**
     * refConfigUrl does not reassign this field, nor the other find-password and SMS-code
     * endpoints around it, so they keep the base that was in force at class load.
     */
    public static String PASSPORT_URL_CHECK_SMSCODE_FIND_PWD = HTTPS_PASSPORT_BASE_URL+"wap/findpwd/checksms";

    public static String PASSPORT_URL_RESET_PASSWORD = HTTPS_PASSPORT_BASE_URL+"wap/findpwd/reset";
    
    public static String PASSPORT_URL_VERIFY_EMAIL_ACCOUNT=HTTPS_PASSPORT_BASE_URL+"wap/findpwd/check";
    
    public static String PASSPORT_URL_SEND_EMAIL = HTTPS_PASSPORT_BASE_URL+"wap/findpwd/sendemail";

	/**
	 * Rebuilds the HTTPS base from PUBLIC_ONLINE, then replaces the endpoint fields with the URLs
	 * that UrlConfigPrefs holds for this context. It does not refresh HTTP_PASSPORT_BASE_URL, the
	 * MI callback, the final verify-SGID URL, the WAP index and logout URLs, or the SMS and
	 * find-password endpoints.
	 */
	public static void refConfigUrl(Context context) {
		HTTPS_PASSPORT_BASE_URL = PUBLIC_ONLINE ? HTTPS_ONLINE_IP : DEV_IP;

        UrlConfigPrefs urlConfig = UrlConfigPrefs.getInstance(context);

        PASSPORT_URL_AUTH_QQ = urlConfig.getAuthQqUrl();
        PASSPORT_URL_AUTH_WEIBO = urlConfig.getAuthWeiboUrl();
        PASSPORT_URL_AUTH_WEIXIN = urlConfig.getAuthWeixinUrl();
        PASSPORT_URL_AUTH_OTHER = urlConfig.getAuthOtherUrl();
        // Must come after PASSPORT_URL_AUTH_OTHER is assigned, because the Huawei callback is that
        // prefix plus "huawei". Placed earlier, it would keep the old prefix.
        PASSPORT_URL_AUTH_HUAWEI = PASSPORT_URL_AUTH_OTHER + "huawei";
        PASSPORT_URL_LOGOUT = urlConfig.getLogoutUrl();
        PASSPORT_URL_WAP_LOGIN = urlConfig.getWapLoginUrl();
        PASSPORT_URL_GETVERIFYCODE = urlConfig.getVerifyCodeUrl();
        PASSPORT_URL_WAP_REGIST = urlConfig.getWapRegisterUrl();
        PASSPORT_URL_GETLOGINCODE = urlConfig.getLoginCodeUrl();
        PASSPORT_URL_WAP_FINDPSW = urlConfig.getWapFindPasswordUrl();
        PASSPORT_URL_REPORT=urlConfig.getReportUrl();
        PASSPORT_URL_GETUSERINFO = urlConfig.getUserInfoUrl();
        PASSPORT_URL_SSO_SWAPSGID = urlConfig.getSwapSgidUrl();
        PASSPORT_URL_SSO_CHECKAPP = urlConfig.getCheckAppUrl();
        // The stored connect-login URL carries no query, so the wap query is appended here. For
        // example, a stored value U gives U + "?type=wap&provider=qq&client_id=" for QQ, and
        // callers append the client id. The four provider URLs below must be rebuilt after this
        // line.
        HTTPS_PASSPORT_WAP_URL = urlConfig.getWapConnectLoginUrl()+"?type=wap&provider=";
        PASSPORT_URL_WAP_QQ= HTTPS_PASSPORT_WAP_URL+"qq&client_id=";
        PASSPORT_URL_WAP_WEIBO= HTTPS_PASSPORT_WAP_URL+"sina&client_id=";
        PASSPORT_URL_WAP_REN = HTTPS_PASSPORT_WAP_URL+"renren&client_id=";
        PASSPORT_URL_WAP_BAIDU = HTTPS_PASSPORT_WAP_URL+"baidu&client_id=";
        // Built from the base recomputed at the top of this method rather than read from the
        // preferences, so it follows PUBLIC_ONLINE.
        PASSPORT_URL_DYNASTIC_CONFIG = HTTPS_PASSPORT_BASE_URL +"mapp/conf/fetch";
    }
}
