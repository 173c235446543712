/*
 * Handles a web-view login for a third-party provider. login hands off to WebViewLoginActivity and
 * keeps the caller's listener in a public static field. Locally stored open id and user info are
 * read back from preferences. logout signs its request with signParams, which chains "key=value"
 * pairs in the map's iteration order and appends the client secret before hashing. It then clears
 * local account data and sends the request.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;

/**
 * REN REN Login.
 */
@NBSInstrumented
public class RenLoginManager extends LoginManagerBase {
    private static RenLoginManager mInstance;
    /**
     * The listener from the latest login, shared across the class. destroy sets it to null.
     */
    public static IResponseUIListener mListener;
    private Context mContext;
    private String mClientId;
    private String mClientSecret;
    /**
     * Taken from the application context once, and sent as instance_id by logout.
     */
    private String mInstanceId;

    private RenLoginManager(Context context, String appId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        mContext = context.getApplicationContext();
        mClientId = clientId;
        mClientSecret = clientSecret;
        mInstanceId = MobileUtil.getInstanceId(mContext);
        Logger.i("RenLoginManager", String.format("[RenLoginManager] mContext=%s, mClientId=%s, mClientSecret=%s, mInstanceId=%s", mContext, mClientId, "***", mInstanceId));
    }

    /**
     * lazy load mode singleton
     */
    public static synchronized ILoginManager getInstance(Context context,String appId, String clientId, String clientSecret) {
        // Returns the existing instance if there is one, so arguments passed after the first call
        // are ignored.
        if (mInstance == null) {
            mInstance = new RenLoginManager(context, appId, clientId, clientSecret);
        }
        return mInstance;
    }

    // MD5 of "key=value" pairs joined by '&', followed by the client secret
    private String signParams(HashMap<String, String> params) {

        Set<String> keySet = params.keySet();
        ArrayList<String> paramsArray = new ArrayList<String>(keySet);
        StringBuilder signValue = new StringBuilder();
        // The keys come from the map's own iteration order. logout passes a LinkedHashMap, so the
        // order there is insertion order.
        for (int i = 0, count = paramsArray.size(); i < count; i++) {
            String key = paramsArray.get(i);
            signValue.append("&" + key + "=" + params.get(key));
        }
        signValue.append("&" + mClientSecret);
        // Every pair is prefixed with '&', so removing the first character drops only the leading
        // one. Example: client_id=a, instance_id=b, sgid=c and secret s give
        // "client_id=a&instance_id=b&sgid=c&s". An empty map gives just "s".
        signValue.deleteCharAt(0);
        return CommonUtil.String2MD5(signValue.toString());
    }

    /**
     * {@inheritDoc} destroy Reference
     */
    @Override
    public void destroy() {
        Logger.i("RenLoginManager", "[destroy] [call] mContext=" + mContext + ", mInstance=" + mInstance + ", mListener=" + mListener );
        mContext = null;
        // Clears the shared listener together with the instance, so a later login stores a new
        // one.
        mListener = null;
        mInstance = null;
    }
    
    
    /**
     * get the OpenId after finishing login
     */
    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(mContext);
        Logger.i("RenLoginManager", "[getThirdPartOpenId] [call] openId=" + openId );
        return openId;
    }


    /**
     * get the UserInfo after finishing login
     */
    @Override
    public void getUserInfo(IResponseUIListener listener) {
        String userInfo = PreferenceUtil.getUserinfo(mContext);
        Logger.i("RenLoginManager", "[getUserInfo] [call] userInfo=" + userInfo );
        // Present but malformed JSON is reported as a format error; a null or empty value is
        // reported as no content.
        if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
            try {
                listener.onSuccess(NBSJSONObjectInstrumentation.init(userInfo));
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        } else {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");

        }
    }

    /**
     * {@inheritDoc} login
     */
    @Override
    public void login(Activity activity, String scopes, IResponseUIListener listener, boolean withThirdId) {
        Logger.i("RenLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName());
        mListener = listener;
        // Passes null where other providers pass an app id, so the login screen receives only the
        // client id and provider type.
        WebViewLoginActivity.startActivity(activity, mClientId, LoginManagerFactory.ProviderType.RENREN, withThirdId, null);
    }

    /**
     * {@inheritDoc} logout
     */
    @Override
    public void logout() {
        HttpRequest request = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        String sgid = PreferenceUtil.getSgid(mContext);
        Logger.i("RenLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + mClientId);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        // Uses the id cached in the constructor rather than looking it up again.
        String instanceId = mInstanceId;
        param.put("client_id", mClientId);
        param.put("instance_id", instanceId);
        param.put("sgid", sgid);
        // Signed after the three puts, so the code covers client_id, instance_id and sgid in that
        // order, followed by the secret.
        param.put("code", signParams(param));
        request.addParams(param);
        // Local account data is wiped before the request is sent. The request has a null listener,
        // so its outcome is never seen here.
        AccountCache.getInstance(mContext).clear();
        // delete the information of user
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
        request.execute();
    }
    
}
