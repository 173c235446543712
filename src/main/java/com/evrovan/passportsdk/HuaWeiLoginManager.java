/*
 * Signs a user in through a third-party provider by sending an access token, taken from an extra
 * entity given at construction, to the passport server, then caches the returned account locally.
 * One shared instance holds the credentials. login posts a signed request; its success callback
 * stores the account, sgid, open id and raw user-info JSON in preferences. getUserInfo and
 * getThirdPartOpenId then read those stored values back. logout signs a request with the stored
 * sgid, wipes the local copies and sends it.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.passportsdk.entity.BaseExtraEntity;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HuaWei Login.
 */
@NBSInstrumented
public class HuaWeiLoginManager extends LoginManagerBase{
    /**
     * The one shared instance. getInstance creates it on first use and destroy clears it, so the
     * next getInstance builds a fresh one.
     */
    private static HuaWeiLoginManager mInstance;

    private Context mContext;
    private String mClientId;
    private String mClientSecret;
    private String mMobileAppId;
    /**
     * Supplies the access token, uid and uniqname that login sends, so every login uses the values
     * fixed when the instance was created.
     */
    private BaseExtraEntity mExtraEntity;
    /**
     * Computed once here and reused by both login and logout, so both requests carry the same
     * instance_id.
     */
    private String mInstanceId;


    private HuaWeiLoginManager(Context context,String mobile_appId, String clientId, String clientSecret, BaseExtraEntity extentity) {
        super(clientId, clientSecret, context);
        // Keeps the application context rather than the caller's context, so the long-lived
        // singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        mClientId = clientId;
        mClientSecret = clientSecret;
        mExtraEntity = extentity;
        mMobileAppId = mobile_appId;
        mInstanceId = MobileUtil.getInstanceId(mContext);
        // The secret is logged as "***" so it does not appear in logs.
        Logger.i("HuaWeiLoginMananger", String.format("[HuaWeiLoginMananger] mContext=%s, mClientId=%s, mClientSecret=%s, mobileAppId=%s, mInstanceId=%s", 
        		mContext, mClientId, "***", mobile_appId, mInstanceId));
    }

    /**
     * The arguments are used only when no instance exists yet; later calls return the existing
     * instance with its original credentials. synchronized prevents two threads from each creating
     * one.
     */
    public static synchronized HuaWeiLoginManager getInstance(Context context,String mobile_appId, String clientId, String clientSecret, BaseExtraEntity extraEntity) {
        if (mInstance == null) {
            mInstance = new HuaWeiLoginManager(context, mobile_appId, clientId, clientSecret, extraEntity);
        }
        return mInstance;
    }

    
    
    
    @Override
    public void destroy() {
    	Logger.i("HuaWeiLoginMananger", "[destroy] [call] mContext=" + mContext + ", mInstance=" + mInstance );
        // After this, logout returns early because its context check fails.
        mContext = null;
        mInstance = null;
    }
    
    /**
     * get the OpenId after finishing login
     */
    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(mContext);
        Logger.i("HuaWeiLoginMananger", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    /**
     * get the UserInfo after finishing login
     */
    @Override
    public void getUserInfo(IResponseUIListener listener) {
        String userInfo = PreferenceUtil.getUserinfo(mContext);
        Logger.i("HuaWeiLoginMananger", "[getUserInfo] [call] userInfo=" + userInfo);
        if(userInfo != null && !TextUtils.isEmpty(userInfo)){
            try {
                listener.onSuccess(NBSJSONObjectInstrumentation.init(userInfo));
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT,"用户信息格式不正确");
            }
        }else{
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT,"没有用户信息");
        }
    }
    
    

    /**
     * {@inheritDoc} login
     */
    @Override
    public void login(Activity activity, String scopes, final IResponseUIListener listener,  boolean withThirdId) {
    	Logger.i("HuaWeiLoginMananger", "##login## [login] [call] activity=" + activity.getLocalClassName() + ", getThirdUser=" + withThirdId);
        // The wrapper listener stores the login result locally before it forwards the result to
        // the caller's listener. Failures are passed through unchanged.
        HttpRequest request = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_AUTH_HUAWEI, 11, 0,
                new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try{
                        	Logger.i("HuaWeiLoginMananger", "[login.onSuccess] [login sg passport] result=" + result );
                        	// The sgid is stored only when the response contains one, so a
                        	// response without it leaves any earlier stored sgid in place.
                        	AccountCache.getInstance(mContext).saveAccount(result, false);
                            if(result.has("sgid")){
                                PreferenceUtil.setSgid(mContext, result.getString("sgid"));
                            }
                            String jsonString = NBSJSONObjectInstrumentation.toString(result);
                            // The stored open id is the uid from the extra entity, not a value
                            // read from the server response.
                            PreferenceUtil.setThirdPartOpenId(mContext, mExtraEntity.getUid());
                            PreferenceUtil.setUserinfo(mContext, jsonString);
                            listener.onSuccess(result);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                    	Logger.i("HuaWeiLoginMananger", "[login.onFail] [login sg passport] errCode=" + errCode + ", errMsg=" + errMsg );
                        listener.onFail(errCode, errMsg);
                    }
                });

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", mExtraEntity.getAccessToken());
        params.put("client_id", mClientId);
        params.put("expires_in", "7776000");
        params.put("instance_id", mInstanceId);
        params.put("isthird", "1");
        params.put("openid", mExtraEntity.getUid());
        // The code is computed from the six entries put so far plus the secret. uniqname and
        // third_appid are added afterwards, so they are not part of its input. Reordering these
        // puts changes the signature.
        params.put("code", CommonUtil.getParamsMD5(params, mClientSecret));
        params.put("uniqname", mExtraEntity.getUniqname());
        params.put("third_appid", mMobileAppId);
        request.addParams(params);
        request.execute();
    }
    
    

    /**
     * {@inheritDoc} logout
     */
    @Override
    public void logout() {
        // Guards against a call after destroy, which set mContext to null.
        if(mContext == null){
        	Logger.i("HuaWeiLoginMananger", "##logout## [logout] [call] [fail, because context is null]" );
            return;
        }
        HttpRequest request = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11,
                0, null);
        // The sgid is read before removeSgid further down, so the logout request still carries the
        // session being ended.
        String sgid = PreferenceUtil.getSgid(mContext);
        Logger.i("HuaWeiLoginMananger", "##logout## [logout] [call] sgid=" + sgid + ", clientId=" + mClientId );
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("client_id", mClientId);
        param.put("instance_id", mInstanceId);
        param.put("sgid", sgid);
        param.put("code", CommonUtil.getParamsMD5(param, mClientSecret));
        request.addParams(param);
        // Local account data is cleared before the request runs. The request has a null listener,
        // so the server's answer is never reported and the local state is gone whatever it
        // returns.
        AccountCache.getInstance(mContext).clear();
        // delete the information of user
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
        request.execute();
    }

}
