/*
 * Handles a browser-based login for a third-party provider. login does not make the network call
 * itself; it opens WebViewLoginActivity and parks the caller's listener in a public static field
 * that other code can reach. getUserInfo and getThirdPartOpenId read values stored in preferences.
 * isInstalled and isSupportSSOLogin always report false for this flow. logout signs a request with
 * the stored sgid, clears local account data and sends the request.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.passportsdk.activity.WebViewLoginActivity;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * QQ WapLogin.
 */
@NBSInstrumented
public class QQWapLoginManager extends LoginManagerBase implements IOtherSettingManager {
    private static QQWapLoginManager mInstance;
    /**
     * Holds the listener from the most recent login, shared across the class. destroy sets it to
     * null.
     */
    public static IResponseUIListener mListener;

    private Context mContext;
    private String mClientId;
    private String mClientSecret;
    private String mWapAppId;

    private QQWapLoginManager(Context context, String appId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        // getInstance passes the application context here, so this field never refers to an
        // activity.
        mContext = context;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mWapAppId = appId;
        Logger.i("QQWapLoginManager", String.format("[QQWapLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, wapAppId=%s", mContext, mClientId, "***", appId));
    }

    /**
     * lazy load mode singleton
     */
    public static synchronized QQWapLoginManager getInstance(Context context,String appId, String clientId, String clientSecret) {
        // The arguments are used only on the first call. Later calls return the existing instance
        // until destroy clears it.
        if (mInstance == null) {
            mInstance = new QQWapLoginManager(context.getApplicationContext(), appId, clientId, clientSecret);
        }
        return mInstance;
    }

    /**
     * {@inheritDoc} destroy Reference
     */
    @Override
    public void destroy() {
        Logger.i("QQWapLoginManager", "[destroy] [call] mContext=" + mContext + ", mInstance=" + mInstance + ", mListener=" + mListener);
        // All three references are cleared, so a later getInstance builds a new instance with
        // fresh credentials.
        mListener = null;
        mContext = null;
        mInstance = null;
    }

    /**
     * get the OpenId after finishing login
     */
    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(mContext);
        Logger.i("QQWapLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    /**
     * get the UserInfo after finishing login
     */
    @Override
    public void getUserInfo(IResponseUIListener listener) {
        // Returns error code -9 instead of reading preferences once destroy has cleared the
        // context.
        if(mContext == null){
            Logger.i("QQWapLoginManager", "[getUserInfo] [call] [fail, because context is null]");
            listener.onFail(-9, "context is null");
            return;
        }
        String userInfo = PreferenceUtil.getUserinfo(mContext);
        Logger.i("QQWapLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
        // Stored text that is present but not valid JSON is reported as a format error, not as
        // missing user info.
        if(userInfo != null && !TextUtils.isEmpty(userInfo)){
            try {
                listener.onSuccess(NBSJSONObjectInstrumentation.init(userInfo));
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        }else{
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        }
    }

    /**
     * @return false
     */
    @Override
    public boolean isInstalled(Activity activity) {
        Logger.i("QQWapLoginManager", "[isInstalled] [call] isInstalled=false");
        // Constant result: this flow does not check for an installed app.
        return false;
    }

    /**
     * @return false
     */
    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        Logger.i("QQWapLoginManager", "[isSupportSSOLogin] [call] isSupport=false" );
        return false;
    }

    /**
     * {@inheritDoc} login
     */
    @Override
    public void login(Activity activity, String scopes, IResponseUIListener listener, boolean withThirdId) {
        Logger.i("QQWapLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ",getThirdUser=" + withThirdId);
        // Saved before the activity starts, so it can be found through this static field once the
        // activity is running.
        mListener = listener;
        // Passes the provider type and the web app id, so the login screen knows which flow to
        // run.
        WebViewLoginActivity.startActivity(activity, mClientId, LoginManagerFactory.ProviderType.QQWAP, withThirdId, mWapAppId);
    }

    /**
     * {@inheritDoc} logout
     */
    @Override
    public void logout() {
        // Read before removeSgid below, so the request still carries the session being ended.
        String sgid = PreferenceUtil.getSgid(mContext);
        Logger.i("QQWapLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + mClientId);
        HttpRequest request = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11,
                0, null);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        // The instance id is looked up on each call here instead of being cached in the
        // constructor.
        String instanceId = MobileUtil.getInstanceId(mContext);
        param.put("client_id", mClientId);
        param.put("instance_id", instanceId);
        param.put("sgid", sgid);
        // The code covers only the three entries above it plus the client secret.
        param.put("code", CommonUtil.getParamsMD5(param, mClientSecret));
        request.addParams(param);
        // Local data is wiped before the request is sent. The request has no listener, so the
        // server's reply does not affect the local state.
        AccountCache.getInstance(mContext).clear();
        //delete the information of user
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
        request.execute();
    }
    
}
