/*
 * Handles passport registration as a singleton. It offers field-format checks that return numeric
 * codes with matching messages, SMS verification code requests, phone registration over HTTP and a
 * UI flow through RegistActivity. Phone registration posts the client id, username, password and
 * captcha, and on success caches the account, sgid and user info before calling the listener. The
 * UI flow keeps its listener in mListener. Its result comes back either through
 * dealRegisterResult, which uses that stored listener, or through the static onActivityResultData,
 * which takes a listener as an argument.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.passportsdk.activity.RegistActivity;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RegistManager {
	/**
	 * Passed by registOnUI to RegistActivity.startForResult.
	 */
	public static final int REQUEST_CODE = 5000;
	private static RegistManager mInstance;
	private String mClientId, mClientSecret;
	private Context mContext;
	private IResponseUIListener mListener;

	/**
	 * Codes returned by formatCheck, each mapped to text by getErrorMsg; a valid value gives -1,
	 * not 0.
	 */
	public static final int ERROR_ACC_NULL = 0x14;
	public static final int ERROR_ACC_LENGTH = 0x15;
	public static final int ERROR_ACC_START = 0x16;
	public static final int ERROR_ACC_CONTENT = 0x17;
	public static final int ERROR_PSW_NULL = 0x1e;
	public static final int ERROR_PSW_LENGTH = 0x1f;
	public static final int ERROR_VERIFYCODE_NULL = 0x28;

	public enum FormatCheckType {
		EMAIL, PHONE, VERIFYCODE, PASSWORD
	}

	public enum AccountType {
		PHONE, EMAIL
	}

	private RegistManager(Context context, String clientId, String clientSecret) {
		// Keeps only the application context, so the singleton does not hold a caller's activity.
		mContext = context.getApplicationContext();
		mClientId = clientId;
		mClientSecret = clientSecret;
		Logger.i("RegistManager",
				String.format("[RegistManager] mContext=%s, mClientId=%s,", mContext, mClientId));
	}

	/**
	 * Only RESULT_OK with a non-empty "result" extra that parses as JSON reaches onSuccess. A
	 * missing intent or an empty extra gives ERR_CODE_RESULT_FORMAT, bad JSON gives -8, and any
	 * other result code counts as ERR_CODE_LOGIN_CANCEL. A null listener ends the call silently.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
		Logger.d("RegistManager", "[onActivityResultData] [return register result by onActivityResultData listener]");
		if (listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "result is null");
				return;
			}
			String result = data.getStringExtra("result");
			if (TextUtils.isEmpty(result)) {
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "result is null");
			} else {
				try {
					Logger.i("RegistManager", "[onActivityResultData] [register sg passport] result=" + result);
					listener.onSuccess(NBSJSONObjectInstrumentation.init(result));
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFail(-8, "json data error");
				}
			}
		} else {
			listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "user cancel");
		}
	}

	/**
	 * The arguments matter only on first creation; later calls return the existing instance,
	 * whatever credentials they pass.
	 */
	public static synchronized RegistManager getInstance(Context context, String clientId, String clientSecret) {
		if (mInstance == null) {
			mInstance = new RegistManager(context, clientId, clientSecret);
		}
		return mInstance;
	}

	/**
	 * Clears the context and the singleton; the next getInstance builds a fresh manager with no
	 * stored listener.
	 */
	public void destroy() {
		Logger.i("RegistManager",
				String.format("[destroy] [call] mContext=%s, mListener=%s", mContext, mListener));
		mContext = null;
		mInstance = null;
	}

	/**
	 * 校验输入项的格式
	 * 
	 * @param formatCheckType
	 *            校验类型(EMAIL,PHONE,VERIFYCODE,PASSWORD)
	 * @param value
	 *            输入值
	 * @return -1：数据合法；其他值：错误码
	 */
	public int formatCheck(FormatCheckType formatCheckType, String value) {
		int result = -1;
		switch (formatCheckType) {
		case EMAIL:
			result = checkEmail(value);
			break;
		case PHONE:
			result = checkPhone(value);
			break;
		case PASSWORD:
			result = checkPassword(value);
			break;
		case VERIFYCODE:
			result = checkVerifyCode(value);
			break;
		}
		return result;
	}

	/** 检查邮箱账号格式 **/
	private int checkEmail(String email) {
		return -1;
	}

	/** 检查手机号码格式 **/
	private int checkPhone(String phone) {
		// A value passes only if it is exactly 11 ASCII digits. null gives ERROR_ACC_NULL, any
		// other length gives ERROR_ACC_LENGTH, and "1234567890a" gives ERROR_ACC_CONTENT at its
		// first non-digit.
		int result = -1;

		if (phone == null) {
			result = ERROR_ACC_NULL;
		} else if (phone.length() != 11) {
			result = ERROR_ACC_LENGTH;
		} else {
			for (int i = 0; i < phone.length(); i++) {
				char a = phone.charAt(i);
				if (a < '0' || a > '9') {
					result = ERROR_ACC_CONTENT;
					break;
				}
			}
		}

		return result;
	}

	/** 检查密码格式 **/
	private int checkPassword(String password) {
		// Only length is checked, 6 to 16 characters inclusive: "abc12" (5) gives ERROR_PSW_LENGTH
		// and "abc123" passes. The characters themselves are not examined.
		int result = -1;

		if (password == null) {
			result = ERROR_PSW_NULL;
		} else if ((password.length() < 6) || (password.length() > 16)) {
			result = ERROR_PSW_LENGTH;
		}

		return result;
	}

	/** 检查验证码格式 **/
	private int checkVerifyCode(String code) {
		int result = -1;

		// Only null is rejected; an empty string passes.
		if (code == null) {
			result = ERROR_VERIFYCODE_NULL;
		}

		return result;
	}

	/** 根据错误码获取错误文字说明 **/
	public String getErrorMsg(int errorCode) {
		// Unknown codes, including the valid result -1, give an empty string; ERROR_ACC_LENGTH and
		// ERROR_ACC_CONTENT share one message.
		String msg = "";
		switch (errorCode) {
		case ERROR_ACC_NULL:
			msg = "账号为空";
			break;
		case ERROR_ACC_LENGTH:
			msg = "账号不满足11位手机号码";
			break;
		case ERROR_ACC_START:
			msg = "个性账号首字符不为小写字母";
			break;
		case ERROR_ACC_CONTENT:
			msg = "账号不满足11位手机号码";
			break;
		case ERROR_PSW_NULL:
			msg = "密码为空";
			break;
		case ERROR_PSW_LENGTH:
			msg = "密码位数不满足6--16";
			break;
		case ERROR_VERIFYCODE_NULL:
			msg = "验证码为空";
			break;
		default:
			msg = "";
			break;
		}
		return msg;
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param type
	 *            帐号类型
	 * @param account
	 *            目标帐号
	 * @param checkCode
	 *            验证码，为空时不发送
	 * @param token
	 *            验证令牌，为空时不发送
	 * @param listener
	 *            请求结果监听
	 */
	public void sendSmsCode(AccountType type, String account, String checkCode, String token,
			IResponseUIListener listener) {
		Logger.i("RegistManager", "[sendSmsCode] [call] account=" + account + ",checkCode=" + checkCode + ",token="
				+ token);
		switch (type) {
		case EMAIL:
			sendEmailCode(account, checkCode, token, listener);
			break;
		case PHONE:
			sendPhoneCode(account, checkCode, token, listener);
			break;
		}
	}

	/**
	 * 使用邮箱注册，预留(暂时不用)
	 */
	private void registFromEmail(String email, String password, String smsCode, final IResponseUIListener listener) {

	}

	/**
	 * 使用手机号码注册
	 * 
	 * @param phone
	 *            手机号码
	 * @param password
	 *            密码
	 * @param smsCode
	 *            短信验证码
	 * @param listener
	 *            注册结果监听，可为null
	 */
	private void registFromPhone(String phone, String password, String smsCode, final IResponseUIListener listener) {
		// Wraps the caller's listener so the account, sgid and user info are cached before success
		// is reported; the caller's listener may be null.
		HttpRequest req = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_WAP_REGIST,
				11, 0, new IResponseUIListener() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							Logger.i("RegistManager", "[registFromPhone.onSuccess] [register sg passport] result="
									+ json.toString());
							AccountCache.getInstance(mContext).saveAccount(json, true);
							if (json.has("sgid")) {
								PreferenceUtil.setSgid(mContext, json.getString("sgid"));
							}
							String userInfo = json instanceof JSONObject ? NBSJSONObjectInstrumentation
									.toString((JSONObject) json) : json.toString();
							PreferenceUtil.setUserinfo(mContext, userInfo);
							if (listener != null) {
								listener.onSuccess(json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null) {
								Logger.i("RegistManager",
										"[registFromPhone.onFail] [register sg passport] exception=" + e.getMessage());
								listener.onFail(-8,
										"json data error");
							}
						}
					}

					@Override
					public void onFail(int errCode, String errMsg) {
						Logger.i("RegistManager", "[registFromPhone.onFail] [register sg passport] errCode=" + errCode
								+ ",errMsg=" + errMsg);
						if (listener != null) {
							listener.onFail(errCode, errMsg);
						}
					}
				});

		req.addParam("client_id", mClientId);
		req.addParam("username", phone);
		req.addParam("password", password);
		req.addParam("captcha", smsCode);
		req.addParam("v", "0");
		req.execute();
	}

	/**
	 * 打开注册UI界面
	 * 
	 * @param type
	 *            注册帐号类型(手机号或邮箱)
	 * @param activity
	 *            源activity
	 * @param listener
	 *            注册结果监听
	 */
	public void registOnUI(AccountType type, Activity activity, IResponseUIListener listener) {
		// With a null activity nothing starts and the listener is not stored.
		Logger.i("RegistManager", "##regist## [registOnUI] [call] activity="
				+ (activity != null ? activity.getLocalClassName() : null));
		if (activity != null) {
			mListener = listener;
			// The result comes back to the activity's onActivityResult under REQUEST_CODE;
			// mListener is kept for dealRegisterResult.
			RegistActivity.startForResult(activity, mClientId, mClientSecret, REQUEST_CODE);
		}
	}

	/**
	 * 注册，暂时只支持手机号码注册
	 * 
	 * @param type
	 *            注册帐号类型(手机号或邮箱)
	 * @param account
	 *            帐号
	 * @param password
	 *            密码
	 * @param smsCode
	 *            短信验证码
	 * @param listener
	 *            注册结果监听
	 */
	public void regist(AccountType type, String account, String password, String smsCode,
			IResponseUIListener listener) {
		Logger.i("RegistManager", "##regist## [regist] [call] account=" + account + ", smsCode=" + smsCode);
		switch (type) {
		case EMAIL:
			registFromEmail(account, password, smsCode, listener);
			break;
		case PHONE:
			registFromPhone(account, password, smsCode, listener);
			break;
		}
	}

	private void sendEmailCode(String mEmail, String checkCode, String token, IResponseUIListener listener) {

	}

	/**
	 * @param listener
	 *            请求结果监听
	 */
	private void sendPhoneCode(String phone, String checkCode, String token, IResponseUIListener listener) {
		// The caller's listener gets the server reply directly, with nothing cached; captcha and
		// token are added only when non-empty.
		HttpRequest req = new HttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_GETVERIFYCODE,
				11, 0, listener);
		req.addParam("client_id", mClientId);
		req.addParam("mobile", phone);
		if (!TextUtils.isEmpty(checkCode))
			req.addParam("captcha", checkCode);
		if (!TextUtils.isEmpty(token))
			req.addParam("token", token);
		req.execute();
	}

	/**
	 * Delivers a UI registration result to the listener stored by registOnUI. A null result
	 * becomes onFail with -8, and with no stored listener the result is only logged.
	 */
	public void dealRegisterResult(JSONObject result) {
		if (mListener == null) {
			Logger.e("RegistManager", "[dealRegisterResult] [fail, listener is null]");
		} else {
			Logger.d("RegistManager", "[dealRegisterResult] [return register result by dealRegisterResult listener]");
			if (result != null) {
				mListener.onSuccess(result);
			} else {
				mListener.onFail(-8, "json data error");
			}
		}
	}

	/**
	 * True once registOnUI has stored a listener with a non-null activity; destroy does not reset
	 * it on this object.
	 */
	public boolean isSetUiListener() {
		return mListener != null;
	}
}
