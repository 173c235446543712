/*
 * Holds the behaviour shared by every login provider: reading the stored sgid, fetching user info
 * from the server, and checking an sgid with the server. Both network calls sign their request the
 * same way. They take an MD5 of the instance id, client id, client secret and a millisecond
 * timestamp, and send the same timestamp as "ct". requestUserInfo also caches the fetched user
 * info in preferences, the same store that subclasses read in getUserInfo.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * LoginManagerImplBase
 */
public abstract class LoginManagerBase implements ILoginManager {
    /**
     * These are the base class's own copies. Subclasses keep separate fields with the same names,
     * so a subclass destroy that nulls its own mContext leaves this one set.
     */
    private Context mContext;
    private String mClientId;
    private String mClientSecret;

    public LoginManagerBase(String clientId, String clientSecret, Context context) {
        mClientId = clientId;
        mClientSecret = clientSecret;
        // Stores the application context, so the base class never holds the caller's activity.
        mContext = context.getApplicationContext();
    }

    /**
     * get sgid after finishing login
     */
    @Override
    public String getSgid() {
        String sgid = PreferenceUtil.getSgid(mContext);
        Logger.i("LoginManagerImpl", "[getSgid] [call] sgId=" + sgid);
        return sgid;
    }
    
    
    /**
     * Requests the user info from the server and caches it.
     */
    @Override
    public void requestUserInfo(String[] scopes, final IResponseUIListener listener) {
        Logger.i("LoginManagerImpl", "[requestUserInfo] [call]" );
        // Caches the fetched user info as a JSON string before passing it on. A null result is not
        // cached but is still forwarded to the caller.
        IResponseUIListener listener2_sub = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.i("LoginManagerImpl", "[requestUserInfo.onSuccess] result=" + result );
                if(result != null){
                    PreferenceUtil.setUserinfo(mContext, NBSJSONObjectInstrumentation.toString(result));
                }
                listener.onSuccess(result);
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("LoginManagerImpl", "[requestUserInfo.onFail] errCode=" + errCode + ",errMsg=" + errMsg );
                listener.onFail(errCode,errMsg);
            }
        };

        HttpRequest request = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_GETUSERINFO, 11, 0, listener2_sub);
        // One timestamp feeds both "ct" and the code, so the server can recompute the same
        // signature.
        long currentTimeMillis = System.currentTimeMillis();
        request.addParam("sgid", getSgid());
        request.addParam("client_id", mClientId);
        request.addParam("ct", currentTimeMillis + "");
        // Example: instance id "i", client id "c", secret "s" and time 12345 give MD5("ics12345").
        request.addParam("code",CommonUtil.String2MD5( MobileUtil.getInstanceId(mContext) + mClientId + mClientSecret + currentTimeMillis));
        String fields = FieldsJoiner.join(scopes);
        // "fields" is sent only when the joined scopes are non-empty; otherwise the parameter is
        // left out.
        if(!TextUtils.isEmpty(fields)){
            request.addParam("fields", fields);
        }
        request.execute();
    }
    
    
    
    
    @Override
    public void verifySgid(String sgid, final IResponseUIListener listener) {
        IResponseUIListener listener2 = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.i("LoginManagerImpl", "[verifySgid.onSuccess] result=" + result.toString() );

                if(result == null || TextUtils.isEmpty(result.toString())){
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "返回结果格式错误");
                }

                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("LoginManagerImpl", "[verifySgid.onFail] errCode=" + errCode + ", errMsg=" + errMsg);
                if (listener != null) {
                    listener.onFail(errCode,errMsg);
                }
            }
        };
        // A null or empty sgid falls back to the one stored at login.
        if(TextUtils.isEmpty(sgid)){
            sgid = getSgid();
        }
        Logger.i("LoginManagerImpl", "[verifySgid] [call] sgid=" + sgid );
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(MobileUtil.getInstanceId(mContext)).append(mClientId)
                .append(mClientSecret).append(Long.toString(currentTimeMillis));
        // Signed the same way as requestUserInfo: MD5 of instance id, client id, secret and
        // timestamp, concatenated in that order.
        String code = CommonUtil.String2MD5(stringBuilder.toString());
        HttpRequest request = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_VERIFY_SGID, 11,
                0, listener2);
        request.addParam("sgid", sgid);
        request.addParam("client_id", mClientId);
        request.addParam("ct", Long.toString(currentTimeMillis));
        request.addParam("code", code);
        Logger.d("LoginManagerImpl", "[verifySgid] sgid=" + sgid);
        request.execute();
    }
}
