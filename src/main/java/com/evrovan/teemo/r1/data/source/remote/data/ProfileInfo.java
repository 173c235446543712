/*
 * Sends a member's profile changes to the server and, once the server accepts them, copies the new
 * name and photo into the in-memory family and current-user state. updateProfile builds a form
 * map, runs the request on the RxJava IO scheduler and delivers the reply on the Android main
 * thread. A reply with code 200 first calls updateLocalMemeberInfo and then posts a ProfileSuccess
 * event on RxBus, so listeners see the local state already changed. A failure that is a
 * MyHttpException shows its message as a toast.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ProfileSuccess;
import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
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

    /**
     * Returns the live Subscription; if the caller unsubscribes before the reply arrives, neither
     * the local update nor the ProfileSuccess event happens.
     */
    public static Subscription updateProfile(final Member member) {
        RequestService service = HttpManager.getDefaultInstance().getDefaultService();
        Map<String, String> params = new HashMap<>();
        // name and token are always put, even when null, while the other fields are added only
        // when non-blank, so an empty optional value is omitted rather than sent.
        params.put("name", member.name);
        if(!StringUtils.isBlank(member.photo)) {
            params.put("photo", member.photo);
        }
        if(!StringUtils.isBlank(member.role_name)) {
            params.put("role_name", member.role_name);
        }
        // The token is read from LoginRepository at call time, so it is the session current when
        // the request is built.
        params.put("token", LoginRepository.getInstance().getToken());
        if(!StringUtils.isBlank(member.user_id)) {
            params.put("user_id", member.user_id);
        }
        if(!StringUtils.isBlank(member.permission)) {
            params.put("permission", member.permission);
        }
        if(!StringUtils.isBlank(member.portrait_id)) {
            params.put("portrait_id", member.portrait_id);
        }
        // Because results are observed on the main thread, the toast and the shared user-state
        // updates below run on the UI thread.
        Subscription subscription = service.updateProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only MyHttpException yields a toast; any other error, such as a network
                        // failure, is just printed.
                        if (e instanceof MyHttpException) {
                            MyHttpException mye = (MyHttpException) e;
                            String msg = mye.msg;
                            ViewUtils.showToast(msg);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Any code other than 200 in a normal reply is dropped silently, with no
                        // toast, no local update and no event.
                        if(stringHttpResult.getCode() == 200) {
                            updateLocalMemeberInfo(member);
                            RxBus.getDefault().post(new ProfileSuccess());
                        }
                    }
                });
        return subscription;
    }

    /**
     * Changes the cached Member and R1User objects in place, so every holder of those references
     * sees the new name and photo.
     */
    public static void updateLocalMemeberInfo(Member member) {
        R1UserManager userManager = R1UserManager.getInstance();
        Family currentFamily = userManager.getCurrentFamily();
        R1UserManager.R1User currentUser = userManager.currentUser;
        //更新家庭成员信息
        if (currentFamily != null && currentFamily.members != null && currentFamily.members.size() >0) {
            // The scan stops at the first member whose user_id matches, and each cached member
            // must have a non-null user_id because equals is called on it.
            for (int i = 0; i< currentFamily.members.size(); i++) {
                Member tmp = currentFamily.members.get(i);
                if (tmp.user_id.equals(member.user_id)) {
                    // Only name and photo are mirrored locally; role_name, permission and
                    // portrait_id sent by updateProfile are not.
                    tmp.name = member.name;
                    tmp.photo = member.photo;
                    break;
                }
            }
        }
        //更新当前登录人
        if (member.user_id != null && member.user_id.equals(currentUser.userId)) {
            currentUser.userIcon = member.photo;
            currentUser.userName = member.name;
        }

    }
}
