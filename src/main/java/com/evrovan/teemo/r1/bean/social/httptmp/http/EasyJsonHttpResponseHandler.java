/*
 * Parses a JSON response into a BasePageBean of T, using the Type that the subclass returns from
 * getClassType. It then turns the page's code into exactly one callback on the EasyHttpListener
 * given to the constructor. Code 200 delivers the page data, and codes 1006 and 2136 report
 * failure without a toast. Any other code, a parse that yields null, or null or blank data shows a
 * toast and then reports failure. Transport errors report code 0 and also show a toast.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.content.Context;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.social.bean.BasePageBean;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * HTTP请求回调简单处理
 * 
 * 对网络请求结果统一处理,错误码处理在此处理,Toast提示也在此处理。
 */
public abstract class EasyJsonHttpResponseHandler<T> extends JsonPackHttpResPonseHandler {
	private Context mContext;
	/** 请求成功 */
	private static final int CODE_SUCCESS = 200;
	private final static int CODE_NOT_ONLINE = 1006;
	private final static int CODE_NOT_SUPPORT = 2136;

	/**
	 * Every outcome calls httpListener without a null check, so a null listener throws
	 * NullPointerException when the response arrives.
	 */
	public EasyJsonHttpResponseHandler(Context context,
			String requestUrl, boolean ifCache, EasyHttpListener<T> httpListener) {
		super(context, requestUrl, ifCache);
		mContext = context;
		this.httpListener = httpListener;
	}

	private EasyHttpListener<T> httpListener;

	public interface EasyHttpListener<T> {
		void onSuccess(T data);

		void onFailure(int errorCode, String errorMsg);
	}

	@Override
	public void onSuccess(JSONObject data) {
		// Null or blank data shows a toast and reports failure to the listener.
		if (data != null
				&& StringUtils.isNotBlank(data.toString())) {
			// The result of JsonUtils.fromJson is used as BasePageBean<T>, so this Type should
			// describe that wrapper, not T alone.
			Type type = getClassType();
			BasePageBean<T> baseHttpPage = JsonUtils.fromJson(data.toString(), type);
			if(baseHttpPage != null){
				if (baseHttpPage.getCode() == CODE_SUCCESS) {
					httpListener.onSuccess(baseHttpPage.getData());
				} else if (baseHttpPage.getCode() == CODE_NOT_SUPPORT
						|| baseHttpPage.getCode() == CODE_NOT_ONLINE) {
					// These two codes skip the toast, so any message display is left to the
					// listener.
					httpListener.onFailure(baseHttpPage.getCode(), baseHttpPage.getMessage());
				} else {
					ViewUtils.toastShort(baseHttpPage.getMessage());
					httpListener.onFailure(baseHttpPage.getCode(), baseHttpPage.getMessage());
				}
			}else {
				// A body that fails to parse into the page bean also shows the toast and reports
				// failure to the listener.
				ViewUtils.toastLong(R.string.net_data_fail);
				// Code 0 marks a failure that did not come from a server page code.
				httpListener.onFailure(0, mContext.getString(R.string.net_data_fail));
			}
		}else {
			ViewUtils.toastLong(R.string.net_data_fail);
			httpListener.onFailure(0, mContext.getString(R.string.net_data_fail));
		}
	}

	@Override
	public void onFailure(Throwable error) {
		// The listener is told before the toast, and it gets a fixed message rather than anything
		// taken from the error.
		httpListener.onFailure(0, "网络异常");
		ViewUtils.toastLong(R.string.netfail);
	}

	public abstract Type getClassType();
}
