/*
 * Queries details of an emoji package and of a single emoji. Each request carries the token, the
 * R1APP device type and the item's id, and the payload is unwrapped from the HttpResult.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.EmojiBean;
import com.evrovan.teemo.r1.data.source.remote.data.EmojiPackageBean;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class EmojiRemoteDataSource {
	
	private static final String TAG = "EmojiRemoteDataSource";
	
	/**
	 * Holds no state; every request is built from the arguments and the login token.
	 */
	public EmojiRemoteDataSource() {
		
	}

	public Observable<EmojiPackageBean> getEmojiPackBean(EmojiPackageBean bean) {
		Map<String, String> params = new HashMap<>();
		params.put("token", LoginRepository.getInstance().getToken());
		// Concatenating with an empty string turns the enum's numeric value into its decimal
		// string form.
		params.put("device_type", Constants.ProductionVersionType.R1APP.getValue() + "");
		params.put("package", bean.getPackage_id() + "");
		// Version is sent only when it is positive. A version of 3 adds "version"="3", while 0 or
		// a negative value omits the key entirely.
		if(bean.getVersion()>0){
			params.put("version", bean.getVersion() + "");
		}
		
		return getRequestService().getEmojiInfo(params)
				.map(new Func1<HttpResult<EmojiPackageBean>, EmojiPackageBean>() {
					@Override
					public EmojiPackageBean call(HttpResult<EmojiPackageBean> httpResult) {
						// Emits the package bean from the response, which may be null.
						EmojiPackageBean packageBean = httpResult.getData();
						return packageBean;
					}
				});
	}
	
	public Observable<EmojiBean> getEmojiInfo(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("token", LoginRepository.getInstance().getToken());
		params.put("device_type", Constants.ProductionVersionType.R1APP.getValue() + "");
		// The id is put into the map exactly as given.
		params.put("id", id);
		return getRequestService().getEmoji(params)
				.map(new Func1<HttpResult<EmojiBean>, EmojiBean>() {
					@Override
					public EmojiBean call(HttpResult<EmojiBean> httpResult) {
						return httpResult.getData();
					}
				});
	}

	public RequestService getRequestService() {
		return HttpManager.getDefaultInstance().getDefaultService();
	}
}
