/*
 * Sends a member's profile changes to the server. When the server answers with code 200, the new
 * name and photo are mirrored into the cached family and current user, and then a ProfileSuccess
 * event is posted on the bus. The request runs on the io scheduler and its callbacks on the
 * Android main thread, so the cache update and the event happen on the main thread.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ProfileSuccess;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileInfo {


	public static Subscription updateProfile(Member member){

		RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
		Map<String, String> params = new HashMap<>();

		// name is always put, even when null or blank, while the optional fields below are added
		// only when they are not blank.
		params.put("name", member.name);
		if(!StringUtils.isBlank(member.photo))
			params.put("photo", member.photo);
		if(!StringUtils.isBlank(member.role_name))
			params.put("role_name", member.role_name);

		// Uses whatever token LoginRepository holds at the time of the call.
		params.put("token", LoginRepository.getInstance().getToken());

		if(!StringUtils.isBlank(member.user_id))
			params.put("user_id", member.user_id);
		if(!StringUtils.isBlank(member.permission))
			params.put("permission", member.permission);
		if(!StringUtils.isBlank(member.portrait_id))
			params.put("portrait_id", member.portrait_id);

		// The returned Subscription lets the caller unsubscribe, which stops these callbacks from
		// running once the caller no longer needs them.
		Subscription subscription = requestService.updateProfile(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only MyHttpException supplies a message for the toast; other errors are
                        // just printed.
                        if(e instanceof MyHttpException){
                            MyHttpException myHttpException =  (MyHttpException)e;
                            String msg = myHttpException.msg;
                            ViewUtils.showToast(msg);
                        }
                        e.printStackTrace();

                    }
                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Any other code is silently ignored, with no cache change and no event.
                        // The cache is updated before the event is posted, so listeners read the
                        // new values.
                        if(stringHttpResult.getCode() == 200){
                            updateLocalMemeberInfo(member);
                            RxBus.getDefault().post(new ProfileSuccess());
                        }
                    }
                });

		return subscription;
	}


	/**
	 * Updates the first member in the current family whose user_id matches, copying only name and
	 * photo, then does the same for the current user when the ids match. role_name, permission and
	 * portrait_id stay unchanged locally.
	 */
	public static void updateLocalMemeberInfo(Member member){
        R1UserManager r1UserManager =  R1UserManager.getInstance();
        Family currentFamily = r1UserManager.getCurrentFamily();
        R1UserManager.R1User currentUserInfo = r1UserManager.currentUser;
            if(currentFamily != null && currentFamily.members != null && currentFamily.members.size() > 0){
                 for (int i = 0;i < currentFamily.members.size() ; i++){
                     Member memberTmp = currentFamily.members.get(i);
                     if (memberTmp.user_id.equals(member.user_id)){
                        memberTmp.name = member.name;
                         memberTmp.photo = member.photo;
                         break;
                     }
                 }
            }
            if(member.user_id != null && member.user_id.equals(currentUserInfo.userId)){
                 currentUserInfo.userIcon = member.photo;
                 currentUserInfo.userName = member.name;
            }
	}
}
