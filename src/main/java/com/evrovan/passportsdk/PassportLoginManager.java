/*
 * Provides a single process-wide entry point for passport account actions: fetching a captcha
 * image, logging in by password or SMS code, sending that SMS code, logging out, and reading or
 * refreshing the cached user profile. getInstance creates one instance holding the application
 * context, client credentials, a default captcha token and the device instance id, and these feed
 * every request. Endpoints are read from PassportInternalConstant at call time, and results arrive
 * through IResponseUIListener. A successful login stores the sgid and user JSON in PreferenceUtil
 * and AccountCache. getSgid, getUserInfo and requestUserInfo read that state back, and logout
 * clears it.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.http.ImageDownloadTask;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PassportLoginManager {
    /**
     * Application context taken in the constructor. destroy sets it to null, so this instance has
     * no context afterwards.
     */
    private Context context;
    private String clientId;
    private String clientSecret;
    /**
     * Default captcha token: the MD5 of the creation time in milliseconds. getCheckCode and login
     * both fall back to it, so a captcha fetched with a null token is checked against the same
     * token when login also gets null.
     */
    private String token;
    /**
     * Device id read once at construction and signed into logout. requestUserInfo reads its own
     * copy instead.
     */
    private String instanceId;

    private static PassportLoginManager instance = null;

    private PassportLoginManager(Context context, String clientId, String clientSecret){
        // The application context is stored rather than the caller's, so the singleton does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.token = CommonUtil.String2MD5(System.currentTimeMillis() + "");
        this.instanceId = MobileUtil.getInstanceId(this.context);
        Logger.i("PassportLoginManager", String.format("[PassportLoginManager] mContext=%s, mClientId=%s, mToken=%s, mInstanceId=%s",
                this.context, this.clientId, this.token, this.instanceId));
    }

    /**
     * 获取单例对象
     *
     * @param context      应用上下文
     * @param clientId     应用ID
     * @param clientSecret 应用密钥
     * @return 单例对象
     */
    public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        // Only the first call uses its arguments. Later calls return the existing instance even if
        // they pass a different clientId or clientSecret, until destroy clears it.
        if (PassportLoginManager.instance == null) {
            PassportLoginManager.instance = new PassportLoginManager(context, clientId, clientSecret);
        }
        return PassportLoginManager.instance;
    }

    /**
     * 销毁实例
     */
    public void destroy() {
        Logger.i("PassportLoginManager", "[destroy] [call] mContext=" + this.context + ", mInstance=" + instance);
        this.context = null;
        // Clearing the static field lets the next getInstance build a fresh manager. Callers still
        // holding this object keep a manager whose context is null.
        PassportLoginManager.instance = null;
    }

    /**
     * 获取验证码
     *
     * @param token 验证码令牌可为空
     * @param callbackDownload 验证码图片下载回调
     */
    public void getCheckCode(String token, ImageDownloaderListener callbackDownload) {
        Logger.i("PassportLoginManager", "[getCheckCode] [call] token=" + token);
        // A null token falls back to the instance token. An empty string is used as given.
        if (token == null) {
            token = this.token;
        }

        // The image is requested from GETLOGINCODE plus "?token=" and the token; for example,
        // token abc gives captcha?token=abc. The third argument is the failure message handed to
        // the task.
        ImageDownloadTask task = new ImageDownloadTask(
                PassportInternalConstant.PASSPORT_URL_GETLOGINCODE + "?token=" + token,
                callbackDownload, "下载验证码失败!");
        task.start(0);
    }

    /**
     * 已登录用户sgId
     *
     * @return sgId
     */
    public String getSgid() {
        String s = PreferenceUtil.getSgid(context);
        Logger.i("PassportLoginManager", "[getSgid] [call] sgId=" + s);
        return s;
    }

    /**
     * 获取当前登录用户的UserInfo信息
     * @param callback 数据回调
     */
    public void getUserInfo(IResponseUIListener callback) {
        String userInfo = PreferenceUtil.getUserinfo(context);
        Logger.i("PassportLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
        // When nothing is cached, as before any login or after logout, the result is reported as
        // ERR_CODE_USERINFO_NO_CONTENT.
        if (TextUtils.isEmpty(userInfo)) {
            callback.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
            return;
        }
        try {
            // The cached string is whatever login, loginBySmsCode or requestUserInfo stored. If it
            // fails to parse, the error goes to onFail as ERR_CODE_RESULT_FORMAT instead of being
            // thrown.
            JSONObject json = NBSJSONObjectInstrumentation.init(userInfo);
            callback.onSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
        }
    }

    /**
     * 通过通行证账号和密码登录
     *
     * @param account      搜狗通行证用户名
     * @param password     密码
     * @param checkCode    验证码
     * @param token        验证码token
     * @param callbackUI   登录结果回调
     */
    public void login(final String account, final String password, String checkCode,
                              String token, final IResponseUIListener callbackUI) {
        Logger.i("PassportLoginManager", "##login## [login] [call] account=" +
                account + ", checkCode=" + checkCode + ", token=" + token);

        HttpRequest request = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_WAP_LOGIN,
                11, 0, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.i("PassportLoginManager", "[login.onSuccess] [login passport by account password] " +
                        "result=" + result.toString());
                try {
                    //移除头像字段
                    result.remove("avatarurl");
                    // The account is cached first, then the sgid and the full user JSON are
                    // stored. All three use the result after avatarurl was removed, so none of
                    // them keeps the avatar.
                    AccountCache.getInstance(context).saveAccount(result, false);

                    if (result.has("sgid")) {
                        PreferenceUtil.setSgid(context, result.getString("sgid"));
                    }
                    PreferenceUtil.setUserinfo(context, result.toString());
                    if (callbackUI != null) {
                        callbackUI.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    if (callbackUI != null) {
                        callbackUI.onFail(-8, e.getMessage());
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("PassportLoginManager", "[login.onFail] [login passport by account] errCode=" +
                        errCode + ", errMsg=" + errMsg);
                if (callbackUI != null) {
                    callbackUI.onFail(errCode, errMsg);
                }
            }

        });

        request.addParam("client_id", clientId);
        request.addParam("username", account);
        // Only the MD5 of the password is sent. A null password throws NullPointerException here,
        // before any request goes out.
        request.addParam("password", CommonUtil.String2MD5(password.toString()));
        request.addParam("ru","http://www.evrovan.com");
        request.addParam("v","0");
        // Both branches add the token. A null token is replaced by the instance token, so it
        // matches a captcha fetched by getCheckCode with a null token.
        if (token == null) {
            token = this.token;
            request.addParam("token", "" + token);
        }else{
            request.addParam("token", "" + token);
        }
        // The captcha is added whenever it is non-null, so an empty string is still sent.
        if (checkCode != null) {
            request.addParam("captcha", "" + checkCode);
        }
        request.send();
    }


    /**登录接口(短信验证码登录)
     * @param callbackUI 登录结果回调
     * @param account  用户手机号
     * @param smsCode  短信验证码
     */
    public void loginBySmsCode(final String account, final String smsCode, final String checkCode,String token, final IResponseUIListener callbackUI) {
        Logger.i("PassportLoginManager", "##login## [loginBySmsCode] [call] account=" +
                account + ",smsCode=" + smsCode + ",checkCode=" + checkCode + ",token=" + token);

        // Follows the same storing path as login, but against the SMS-code endpoint.
        HttpRequest request = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_SMSCODE_LOGIN,
                11, 0, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.i("PassportLoginManager", "[loginBySmsCode.onSuccess] [login passport by sms code] " +
                        "result=" + result.toString());
                try {
                    //移除头像字段
                    result.remove("avatarurl");
                    AccountCache.getInstance(context).saveAccount(result, false);

                    if (result.has("sgid")) {
                        PreferenceUtil.setSgid(context, result.getString("sgid"));
                    }
                    PreferenceUtil.setUserinfo(context, result.toString());
                    if (callbackUI != null) {
                        callbackUI.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    if (callbackUI != null) {
                        callbackUI.onFail(-8, e.getMessage());
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("PassportLoginManager", "[loginBySmsCode.onFail] [login passport by sms code] errCode=" +
                        errCode + ",errMsg=" + errMsg);
                if (callbackUI != null) {
                    callbackUI.onFail(errCode, errMsg);
                }
            }

        });

        request.addParam("mobile", account);
        request.addParam("smsCode", smsCode);
        request.addParam("v", "0");
        request.addParam("client_id", clientId);
        // Unlike login, empty values are skipped here, and a missing token is not replaced by the
        // instance token, so in that case no token is sent at all.
        if (!TextUtils.isEmpty(checkCode)) {
            request.addParam("captcha", checkCode);
        }
        if (!TextUtils.isEmpty(token)) {
            request.addParam("token", token);
        }
        request.send();
    }

    /**
     * 注销(退出登录)
     *
     * 
     * 参数         必选 类型及范围 说明
     * sgid          true  string          登录后返回的sgid，必传
     * instance_id  true  string          手机设备标识
     * client_id    true  string          应用标识
     * code         true  string          由params和client_secret计算的MD5
     */
    public void logout() {
        String apiMethodName = PassportInternalConstant.PASSPORT_URL_LOGOUT;
        // No listener is given, so the server's reply is reported to no one.
        HttpRequest request = new HttpRequest(context, apiMethodName, 11, 0, null);
        // The sgid has to be read here, before removeSgid below clears it.
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i("PassportLoginManager", "##logout## [logout] [call] sgid=" + sgid);

        // LinkedHashMap keeps the insertion order client_id, instance_id, sgid for the signature.
        HashMap<String, String> params=new LinkedHashMap<String,String>();
        params.put("client_id", clientId);
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);
        // The code is computed from the three parameters and clientSecret before it is added, so
        // it is not part of its own input. The secret itself is never put into the parameters.
        String code=CommonUtil.getParamsMD5(params,clientSecret);
        params.put("code", code);
        request.addParams(params);
        // Local account state is cleared before the request is sent and regardless of its outcome,
        // so the user is logged out locally even if the server call fails.
        AccountCache.getInstance(context).clear();

        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        request.send();
    }
    /**请求用户信息
     *
     * 参数          必选 类型及范围 说明
     * sgid          true  string          登录后返回的sgid，必传
     * client_id    true  string          应用标识
     * ct            true  long             当前毫秒时间戳
     * code         true  string          MD5(instance_id+client_id+client_secret+ct)
     */
    public void requestUserInfo(final IResponseUIListener listener) {
        Logger.i("PassportLoginManager", "[requestUserInfo] [call]");

        // Wraps the caller's listener so that a fetched profile is cached before being forwarded.
        // listener must be non-null, because both paths call it directly.
        IResponseUIListener callbackUI = new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject result) {
                PreferenceUtil.setUserinfo(context, result.toString());
                listener.onSuccess(result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                listener.onFail(errCode, errMsg);
            }

        };
        HttpRequest request = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_GETUSERINFO,
                11, 0, callbackUI);
        long ct = System.currentTimeMillis();
        // Sends the sgid cached by an earlier login.
        request.addParam("sgid", getSgid());
        request.addParam("client_id", clientId);
        request.addParam("ct", "" + ct);
        // This local variable shadows the instanceId field and is read fresh from MobileUtil.
        String instanceId = MobileUtil.getInstanceId(context);
        // The signature is the MD5 of instanceId, clientId, clientSecret and ct concatenated as
        // strings. For example, "i1", "c", "s" and ct 1000 hash "i1cs1000". ct is also sent as its
        // own parameter.
        request.addParam("code", CommonUtil.String2MD5(instanceId + clientId + clientSecret + ct));
        request.send();
    }

    /**
     * 发送登录短信验证码
     * @param account  请输入接收验证码的手机号
     * @param checkCode 请输入验证码
     * @param token 验证码token
     * @param callbackUI 请求结果回调
     */
    public void sendSmsCode(final String account, String checkCode,final String token, final IResponseUIListener callbackUI) {
        Logger.i("PassportLoginManager", "[sendSmsCode] [call] account=" + account + ", checkCode=" + checkCode + ", token=" + token);
        // The caller's listener is passed straight through, so nothing is cached on success.
        HttpRequest request = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_SEND_SMSCODE_LOGIN,
                11, 0, callbackUI);
        request.addParam("mobile", account);
        request.addParam("client_id", clientId);
        // An empty captcha or token is left out, as in loginBySmsCode.
        if (!TextUtils.isEmpty(checkCode)) {
            request.addParam("captcha", checkCode);
        }
        if (!TextUtils.isEmpty(token)) {
            request.addParam("token", token);
        }
        request.send();
    }

}
