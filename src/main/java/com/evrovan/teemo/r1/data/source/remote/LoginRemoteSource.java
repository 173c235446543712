/*
 * Logs out the current device. It clears the push device token locally, then builds the logout
 * request from the current login token and the device udid.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.push.PushActionManager;

import rx.Observable;

public class LoginRemoteSource {

	private static String TAG = LoginRemoteSource.class.getSimpleName();

	public Observable<HttpResult> logout(String udid) {
		// The push token is cleared as soon as logout() is called, before the returned Observable
		// is subscribed and whatever the server later answers.
		PushActionManager.getInstance().cleanDeviceToken();
		String token = LoginRepository.getInstance().getToken();
		return getRequestService().logout(token, udid);
	}

	public RequestService getRequestService() {
		return HttpManager.getDefaultInstance().getDefaultService();
	}
}
