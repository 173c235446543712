/*
 * Sends a provider's sign-in credentials to the passport server, stores the answer as the
 * signed-in account, and later reads or ends that session. Subclasses get the credentials from
 * their provider SDK and then call loginPassport. Its success handler writes the account cache,
 * sgid, user info text and open id before telling the caller, so the caller's listener can already
 * read them. logout and getUserInfo work from those same stored values. Once a subclass's destroy
 * sets mContext to null, logout does nothing.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Weibo and WeChat sign-ins. As in QQLoginManager, the provider's credentials go to
 * the passport server (connect/sso/afterauth/&lt;provider&gt;), signed with the client secret; its
 * answer (sgid, userid, uniqname, avatars) is kept as the signed-in account until logout.
 */
public abstract class ThirdPartLoginManager extends LoginManagerBase {
    private final String mClientId;
    private final String mClientSecret;
    private final String mInstanceId;
    protected final String mMobileAppId;
    protected Context mContext;

    protected ThirdPartLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        mContext = context.getApplicationContext();
        mMobileAppId = mobileAppId;
        mClientId = clientId;
        mClientSecret = clientSecret;
        // The instance id is read once per manager and sent with every request it makes.
        mInstanceId = MobileUtil.getInstanceId(mContext);
    }

    /**
     * Sends the provider's credentials to url. The signature covers them with client_id,
     * instance_id and isthird, in key order; third_appid is added after signing.
     *
     * @param openId the provider's id of the user, kept as the third-party open id; null when the
     *               provider gave none (the passport answer's "openid" is kept then)
     */
    protected void loginPassport(String url, final String openId, Map<String, String> credentials,
                                 final IResponseUIListener listener) {
        // The TreeMap iterates in key order. For WeChat's auth code the signed order is auth_code,
        // client_id, instance_id, isthird.
        Map<String, String> signed = new TreeMap<String, String>(credentials);
        signed.put("client_id", mClientId);
        signed.put("instance_id", mInstanceId);
        signed.put("isthird", "0");
        // Copying into a LinkedHashMap keeps that sorted order for the request, and code and then
        // third_appid are placed after the signed keys.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(signed);
        params.put("code", CommonUtil.getParamsMD5(signed, mClientSecret));
        params.put("third_appid", mMobileAppId);
        HttpRequest req = new HttpRequest(mContext, url, 11, 0, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Logger.i("ThirdPartLoginManager", "[loginPassport.onSuccess] result=" + json);
                // A sign-in through a provider is always stored with the registered flag false.
                AccountCache.getInstance(mContext).saveAccount(json, false);
                PreferenceUtil.setSgid(mContext, json.optString("sgid"));
                PreferenceUtil.setUserinfo(mContext, json.toString());
                // For Weibo the uid from the SDK is kept. WeChat passes null, so the server's
                // "openid" is kept instead, or "" when the answer has none, as optString gives.
                PreferenceUtil.setThirdPartOpenId(mContext, openId != null ? openId : json.optString("openid"));
                listener.onSuccess(json);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("ThirdPartLoginManager", "[loginPassport.onFail] errCode=" + errCode + ", errMsg=" + errMsg);
                // Nothing is stored on failure, so an earlier session's values stay as they were.
                listener.onFail(errCode, errMsg);
            }
        });
        req.setParams(params);
        req.execute();
    }

    /**
     * Ends the passport session (mapp/logout) and clears the kept account whatever the answer.
     */
    @Override
    public void logout() {
        if (mContext == null) {
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", mClientId);
        params.put("instance_id", mInstanceId);
        // The sgid is copied into the parameters here, before its stored copy is removed below, so
        // the logout request still names the session it ends.
        params.put("sgid", PreferenceUtil.getSgid(mContext));
        params.put("code", CommonUtil.getParamsMD5(params, mClientSecret));
        HttpRequest req = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        req.setParams(params);
        // Local state is wiped before the request is even sent, so the user counts as signed out
        // at once.
        AccountCache.getInstance(mContext).clear();
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
        req.execute();
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        // Answers from the stored text only, with no network call. Empty text gives
        // ERR_CODE_USERINFO_NO_CONTENT (-5), and text that is not JSON gives
        // ERR_CODE_RESULT_FORMAT (-3).
        String userInfo = PreferenceUtil.getUserinfo(mContext);
        if (TextUtils.isEmpty(userInfo)) {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
            return;
        }
        try {
            listener.onSuccess(new JSONObject(userInfo));
        } catch (JSONException e) {
            listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
        }
    }

    @Override
    public String getThirdPartOpenId() {
        // Returns the open id saved by the last successful sign-in; logout removes it.
        return PreferenceUtil.getThirdPartOpenId(mContext);
    }
}
