/*
 * Runs QQ sign-in as a lazily created singleton. login stores a result listener and a QQ callback
 * in static fields, then starts QQAssistActivity. When QQ completes, the callback from
 * getQQListener takes openid, access_token and expires_in out of the QQ response and primes the
 * shared Tencent instance with them. It then posts those values, signed with the client secret,
 * plus the remaining response fields to the passport auth URL. A successful reply is cached as
 * account, sgid, user info and login type "1", which getUserInfo later reads and logout clears;
 * destroy nulls the shared static state.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class QQLoginManager extends LoginManagerBase implements IOtherSettingManager {
	public static final int REQUEST_CODE = 60000;
	/**
	 * The one shared instance, created by getInstance and nulled by destroy, so a getInstance
	 * after destroy builds a new manager.
	 */
	private static QQLoginManager mInstance;
	private String mClientId;
	private String mClientSecret;
	private Context mContext;
	private String mInstanceId;
	/**
	 * These three are static so staticGetQQListener and other static entry points can reach them
	 * without an instance; login overwrites them on each call and destroy nulls them.
	 */
	public static IUiListener mQQListener;
	public static IResponseUIListener mListener;
	public static Tencent mTencent;
	/**
	 * Set by login from isSupportSSOLogin; getUserInfo demands a valid Tencent session only when
	 * this is true, and it is false until the first login.
	 */
	private boolean mSupportSso;
	private String mMobileAppId;

	/**
	 * QQ登录接口使用第三方方式，需要传入第三方appId
	 * 
	 * @param mobileAppId
	 *            第三方appId
	 */
	protected QQLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
		super(clientId, clientSecret, context);
		mClientId = clientId;
		mClientSecret = clientSecret;
		// Keeps only the application context, so the long-lived singleton does not hold a caller's
		// activity.
		mContext = context.getApplicationContext();
		mInstanceId = MobileUtil.getInstanceId(mContext);
		mMobileAppId = mobileAppId;

		Logger.i("QQLoginManager", String.format(
				"[QQLoginManager] mContext=%s, mClientId=%s, mobileAppId=%s, mInstanceId=%s",
				mContext, mClientId, mMobileAppId, mInstanceId));
		// Replaces the static mTencent; only the first getInstance gets here, because later calls
		// return the cached instance.
		mTencent = Tencent.createInstance(mMobileAppId, mContext);
	}

	public static LoginManagerFactory.ProviderType getProviderType() {
		return LoginManagerFactory.ProviderType.QQ;
	}

	/**
	 * Restores the manager from a Bundle written by saveInstanceState; if any of the three keys is
	 * missing or empty it returns null and creates nothing.
	 */
	public static ILoginManager getInstance(Context context, Bundle bundle) {
		String mobileAppId = bundle.getString("mobileAppId");
		String clientId = bundle.getString("clientId");
		String clientSecret = bundle.getString("clientSecret");
		if (TextUtils.isEmpty(mobileAppId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
			return null;
		}
		return getInstance(context, mobileAppId, clientId, clientSecret);
	}
	
	/**
	 * The arguments matter only on first creation; once an instance exists, a different app id or
	 * different credentials are ignored until destroy clears it.
	 */
	public static synchronized ILoginManager getInstance(Context context, String mobileAppId, String clientId, String clientSecret) {
		if (mInstance == null) {
			mInstance = new QQLoginManager(context, mobileAppId, clientId, clientSecret);
		}
		return mInstance;
	}
	
	/**
	 * Writes nothing when no instance exists, so restoring from that Bundle later makes
	 * getInstance(Context, Bundle) return null.
	 */
	public static void saveInstanceState(Bundle outState) {
		if (mInstance != null) {
			outState.putString("mobileAppId", mInstance.mMobileAppId);
			outState.putString("clientId", mInstance.mClientId);
			outState.putString("clientSecret", mInstance.mClientSecret);
		}
	}
	
	/**
	 * No listener call happens when getResultFromIntent returns null. With ERR_CODE_OK the result
	 * string must parse as JSON, otherwise the listener gets ERR_CODE_QQ_INFO_NULL; any other
	 * resultCode is passed on with the string as the message.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
		String result = QQAssistActivity.getResultFromIntent(resultCode, data);
		if (result != null) {
			if (resultCode == PassportConstant.ERR_CODE_OK) {
				JSONObject obj;
				try {
					obj = NBSJSONObjectInstrumentation.init(result);
				} catch (Exception e) {
					listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
					return;
				}
				listener.onSuccess(obj);
			} else {
				listener.onFail(resultCode, result);
			}
		}
	}

	/**
	 * Hands each outcome to QQAssistActivity.finishWithResult; a success travels as JSON text
	 * under ERR_CODE_OK, which onActivityResultData parses back into an object.
	 */
	public static IResponseUIListener getDefaultListener() {
		return new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject result) {
				QQAssistActivity.finishWithResult(PassportConstant.ERR_CODE_OK, result.toString());
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				QQAssistActivity.finishWithResult(errCode, errMsg);
			}
		};
	}
	
	/**
	 * Prefers the callback stored by login. With no stored callback but a live instance it builds
	 * a default one with skipAssist true, and it returns null when neither exists.
	 */
	public static IUiListener staticGetQQListener() {
		if (mQQListener != null) {
			return mQQListener;
		} else if (mInstance != null) {
			return mInstance.getDefaultQQListener();
		} else {
			return null;
		}
	}

	public IUiListener getDefaultQQListener() {
		// This callback leaves closing the assist screen to others and reports through
		// finishWithResult, with isThirdUser false.
		return getQQListener(false, true, getDefaultListener());
	}

	/**
	 * 获取处理QQ授权结果的监听
	 * 
	 * @param isThirdUser
	 *            是否作为第三方用户登录
	 * @param skipAssist
	 *            是否跳过辅助界面
	 * @param listener
	 *            用户设置的监听
	 * @return QQ授权回调
	 */
	public IUiListener getQQListener(final boolean isThirdUser, final boolean skipAssist,
			final IResponseUIListener listener) {
		// Each of the three callbacks first closes the assist screen unless skipAssist is set, so
		// the screen goes away on cancel, error and success alike.
		return new IUiListener() {

			@Override
			public void onCancel() {
				if (!skipAssist) {
					QQAssistActivity.closeAssist();
				}
				Logger.i("QQLoginManager", "[getQQListener.onCancel] [login cancel]");
				// A null listener is allowed; the event is then only logged.
				if (listener != null)
					listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
			}

			@Override
			public void onComplete(Object response) {
				if (!skipAssist) {
					QQAssistActivity.closeAssist();
				}

				if (listener == null) {
					Logger.i("QQLoginManager", "[getQQListener.onComplete] listener is null");
					return;
				}

				try {
					if (response == null) {// 用户信息为空，返回失败
						Logger.i("QQLoginManager", "[getQQListener.onComplete] [qq info is null]");
						listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
					} else {
                        JSONObject jsonObj = (JSONObject)response;
						Logger.i("QQLoginManager", "[getQQListener.onComplete] result=" + jsonObj.toString());
						// A copy of the response that loses the three credential keys below; the
						// fields left in it are posted as extra parameters by loginSogouPassport.
						JSONObject passportInfo = NBSJSONObjectInstrumentation.init(jsonObj.toString());
						String openId = null, token = null, expire = null;
						if (jsonObj.has("openid")) {
							openId = jsonObj.getString("openid");
							// The open id is stored before the server call, so getThirdPartOpenId
							// returns it even if the passport login then fails.
							PreferenceUtil.setThirdPartOpenId(mContext, openId);
							passportInfo.remove("openid");
						}
						if (jsonObj.has("access_token")) {
							token = jsonObj.getString("access_token");
							passportInfo.remove("access_token");
						}
						if (jsonObj.has("expires_in")) {
							expire = jsonObj.getString("expires_in");
							passportInfo.remove("expires_in");
						}

						// The SDK session is set only when all three values are non-empty, but the
						// server call below runs either way, with null for any missing value.
						if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expire) && !TextUtils.isEmpty(token)) {
							if (mTencent != null) {
								mTencent.setAccessToken(token, expire);
								mTencent.setOpenId(openId);
							}
						}

						loginSogouPassport(openId, token, expire, isThirdUser, passportInfo, listener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SogouPlus.onException(e);
					// -8 marks a JSON read failure and -11 any other exception; both carry the
					// exception text as the message.
					listener.onFail(-8, e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					SogouPlus.onException(e);
					listener.onFail(-11, e.toString());
				}
			}

			@Override
			public void onError(UiError e) {
				if (!skipAssist) {
					QQAssistActivity.closeAssist();
				}
				Logger.e("QQLoginManager", "[getQQListener.onError] errorCode=" + e.errorCode + ", errMsg="
						+ e.errorMessage);
				// UiError's own code and message reach the listener unchanged.
				if (listener != null)
					listener.onFail(e.errorCode, e.errorMessage);
			}
		};
	}

	/**
	 * Posts the QQ credentials to the passport auth URL; server failures are passed to the
	 * caller's listener unchanged.
	 */
	private void loginSogouPassport(String openId, String accessToken, String expiresIn, boolean isThirdUser,
			final JSONObject result,
			final IResponseUIListener listener) {
		Logger.i("QQLoginManager", "[loginSogouPassport] openId=" + openId);
		HttpRequest req = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_AUTH_QQ,
				11, 0, new IResponseUIListener() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							Logger.i(
									"QQLoginManager",
									"[loginSogouPassport.onSuccess] [login sg passport] result=" + json.toString());
							// Account cache, sgid and user info are all written before
							// listener.onSuccess, so the caller can already read them inside its
							// callback.
							AccountCache.getInstance(mContext).saveAccount(json, false);

							if (json.has("sgid")) {
								PreferenceUtil.setSgid(mContext, json.getString("sgid"));
							}
							String userinfo = json instanceof JSONObject ? NBSJSONObjectInstrumentation
									.toString((JSONObject) json) : json.toString();
							PreferenceUtil.setUserinfo(mContext, userinfo);
							
							// Login type "1" is what login checks on the next call to log the
							// previous QQ session out first.
							PreferenceUtil.setLoginType(mContext, "1");
							listener.onSuccess(json);
						} catch (JSONException e) {
							e.printStackTrace();
							SogouPlus.onException(e);
							listener.onFail(-8, e.toString());
						}
					}

					@Override
					public void onFail(int errCode, String errMsg) {
						Logger.i(
								"QQLoginManager",
								"[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg="
										+ errMsg);
						listener.onFail(errCode, errMsg);
					}
				});

		// LinkedHashMap keeps insertion order, so getParamsMD5 and the request see the keys in the
		// order they are put.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String instanceId = mInstanceId;
		params.put("access_token", accessToken);
		params.put("client_id", mClientId);
		params.put("expires_in", expiresIn);
		params.put("instance_id", instanceId);
		params.put("isthird", isThirdUser ? "1" : "0");
		params.put("openid", openId);
		// The signature covers only the six entries above; code, third_appid and the extra QQ
		// fields added afterwards are outside it.
		String code = CommonUtil.getParamsMD5(params, mClientSecret);
		params.put("code", code);
		params.put("third_appid", mMobileAppId);
		// The remaining QQ fields are copied in as strings. A key whose getString fails is still
		// put, with a null value, and a key equal to an earlier one, signed ones included,
		// replaces it.
		Iterator<String> iterator = result.keys();
		while ((iterator != null) && (iterator.hasNext())) {
			String key = iterator.next();
			String value = null;
			try {
				value = result.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				SogouPlus.onException(e);
			}
			params.put(key, value);
		}
		req.setParams(params);
		req.execute();
	}

	@Override
	public void destroy() {
		Logger.i("QQLoginManager", String.format("[destroy] [call] mContext=%s, mTencent=%s, mInstance=%s", mContext,
				mTencent, mInstance));
		mContext = null;
		if (mTencent != null) {
			mTencent.releaseResource();
			mTencent = null;
		}
		mInstance = null;
		mQQListener = null;
		mListener = null;
	}

	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(mContext);
		Logger.i("QQLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		return openId;
	}

	@Override
	public boolean isSupportSSOLogin(Activity activity) {
		boolean isSupport = false;
		if (mTencent != null) {
			isSupport = mTencent.isSupportSSOLogin(activity);
		}

		Logger.i("QQLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupport);
		return isSupport;
	}

	@Override
	public boolean isInstalled(Activity activity) {
		boolean isInstalled = false;
		if (mTencent != null) {
			isInstalled = mTencent.isSupportSSOLogin(activity);
		}

		Logger.i("QQLoginManager", "[isInstalled] [call] isInstalled=" + isInstalled);
		return isInstalled;
	}

	/**
	 * 开始QQ登录操作
	 * 
	 * @param activity
	 *            源Activity
	 * @param scope
	 *            仅记录在日志中
	 * @param listener
	 *            监听登录结果的接口
	 * @param getThirdUser
	 *            是否作为第三方用户登录
	 */
	@Override
	public void login(final Activity activity, String scope, final IResponseUIListener listener, boolean getThirdUser) {
		Logger.i("QQLoginManager", String.format(
				"##login## [login] [call] activity=%s,name=%s,getThirdUser="+getThirdUser, activity.getLocalClassName(),
				scope));
		// If the last successful passport login came through here (type "1"), the old QQ session
		// is logged out before a new one starts.
		String type = PreferenceUtil.getLoginType(mContext);
		if ("1".equals(type)){
			mTencent.logout(activity);
		}
		
		// The static fields are set before startLogin, because staticGetQQListener hands out
		// mQQListener to whoever asks for the callback.
		mListener = listener;
		mSupportSso = isSupportSSOLogin(activity);
		// skipAssist is false here, so this callback closes the assist screen itself on every
		// outcome.
		mQQListener = getQQListener(getThirdUser, false, listener);
		QQAssistActivity.startLogin(activity);
	}

	@Override
	public void logout() {
		// After destroy the context is null, so nothing is cleared or sent.
		if (mContext == null) {
			Logger.i("QQLoginManager", "##logout## [logout] [call] [fail, because context is null]");
			return;
		}

		String sgid = PreferenceUtil.getSgid(mContext);
		Logger.i("QQLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + mClientId);
		// With a null listener the server's logout reply is not reported to anyone.
		HttpRequest req = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT,
				11, 0, null);
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String instanceId = mInstanceId;
		params.put("client_id", mClientId);
		params.put("instance_id", instanceId);
		params.put("sgid", sgid);
		String code = CommonUtil.getParamsMD5(params, mClientSecret);
		params.put("code", code);
		req.setParams(params);
		// Local account state is cleared before the request is executed, so it is gone whatever
		// the server answers.
		AccountCache.getInstance(mContext).clear();
		PreferenceUtil.removeThirdPartOpenId(mContext);
		PreferenceUtil.removeUserinfo(mContext);
		PreferenceUtil.removeSgid(mContext);
		req.execute();
		mTencent.logout(mContext);
		PreferenceUtil.removeLoginType(mContext);
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		// When SSO was supported at login, a missing or invalid Tencent session fails with
		// ERR_CODE_USERINFO_NOT_LOGIN. Otherwise the user info cached by the last passport login
		// is returned as JSON: an empty cache gives ERR_CODE_USERINFO_NO_CONTENT and bad JSON
		// gives ERR_CODE_RESULT_FORMAT.
		if (mSupportSso && (mTencent == null || !mTencent.isSessionValid())) {
			Logger.i("QQLoginManager", "[getUserInfo] [call] [user not login]");
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NOT_LOGIN, "请先登录");
		} else {
			String userInfo = PreferenceUtil.getUserinfo(mContext);
			Logger.i("QQLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
			if (userInfo == null || TextUtils.isEmpty(userInfo)) {
				listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
			} else {
				try {
					JSONObject json = NBSJSONObjectInstrumentation.init(userInfo);
					listener.onSuccess(json);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
				}
			}
		}
	}
}
