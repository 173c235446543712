/*
 * Turns a typed or scanned device code into the next onboarding screen. bindRequest sends the code
 * with the login token and BIND_VERSION on the io scheduler. On the main thread, a 200 answer with
 * data goes to handleBindRequest, which checks the answer's flags in a fixed order and calls
 * exactly one jump method on the view. In the "continue" case it stores the type and udid in the
 * shared BindDeviceConfirm singleton, and the direct-bind case clears that type. Every request's
 * subscription joins one CompositeSubscription, which unsubscribe cancels.
 */
package com.evrovan.teemo.r1.business.inital.adddevice;

import com.evrovan.teemo.r1.bean.datasource.BindDeviceConfirm;
import com.evrovan.teemo.r1.bean.datasource.BindRequest;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.tcp.data.LogOutAction;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddDevicePresenter implements AddDeviceContract.Presenter {

    private static final String TAG = AddDevicePresenter.class.getSimpleName();

    /**
     * Bind protocol version sent with each bind request; this client understands the "continue"
     * answer that leads to the device-user screens.
     */
    public static final int BIND_VERSION = 2;

    /**
     * errnum values for BindFailActivity (indexes of R.array.binderrtitle / binderrmsg).
     */
    public static final int ERR_OFFLINE = 0;
    public static final int ERR_EXPIRED = 1;
    public static final int ERR_HALTED = 2;
    public static final int ERR_BIND_FAILED = 4;

    private AddDeviceContract.View mView;
    /**
     * Once unsubscribe has run, this composite stays unsubscribed, and any subscription added to
     * it later is unsubscribed at once, so the presenter cannot be reused after the view lets go
     * of it.
     */
    private CompositeSubscription compositeSubscription;

    public AddDevicePresenter(AddDeviceContract.View view) {
        this.mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public AddDeviceContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    /**
     * POST /timo/bind/request.do (code, token, bind_version).
     */
    @Override
    public void bindRequest(final String code) {
        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        // subscribeOn runs the network call on the io scheduler, and observeOn brings the
        // callbacks back to the main thread, which the toasts and view jumps need.
        Subscription subscription = requestService.bindRequest(code, LoginRepository.getInstance().getToken(), BIND_VERSION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<BindRequest>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // MyHttpException carries the server's own message in msg, which is shown
                        // instead of the exception text. Other failures, such as network errors,
                        // show getMessage(), which may be null for some exceptions.
                        if (e instanceof MyHttpException) {
                            ViewUtils.showToast(((MyHttpException) e).msg);
                        } else {
                            ViewUtils.showToast(e.getMessage());
                        }
                        LogUtils.d(TAG, "bindRequest error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<BindRequest> result) {
                        // Answers with any other code, or without data, are dropped silently:
                        // there is no toast and no jump.
                        if (result.getCode() == 200 && result.getData() != null) {
                            handleBindRequest(result.getData(), code);
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * An expired or halted device cannot be bound. A device already bound belongs to a family:
     * the user's own family is only shown (JumpType 2), any other one is applied to (JumpType 1).
     * A free device must be online; the server's "continue" answer then leads to choosing the
     * device's user, with the device's udid kept for the bind confirmation. Without "continue" the
     * server has bound the device at once to the device user binded_user_id, whose profile is
     * then filled in (/baby/profile/update.do, as the type is no longer "continue").
     */
    void handleBindRequest(BindRequest request, String code) {
        LogUtils.d(TAG, "bindRequest binded:" + request.binded + ",need_apply:" + request.need_apply
                + ",online:" + request.timo_online);
        // The checks run in this order, so an expired device is reported even if it is also
        // halted, bound or offline. For example, timo_expired 0, timo_halted 0, binded 0 and
        // timo_online 0 gives ERR_OFFLINE, whatever whetherContinue holds.
        if (request.timo_expired == 1) {
            getView().jump2BindFail(ERR_EXPIRED);
        } else if (request.timo_halted == 1) {
            getView().jump2BindFail(ERR_HALTED);
        } else if (request.binded == 1) {
            String familyId = R1UserManager.getInstance().currentUser.familyId;
            // Family ids are compared as text: family_id 57 matches only a familyId of exactly
            // "57". A missing family, or a user without a familyId, counts as another family and
            // leads to JumpType 1.
            boolean ownFamily = request.family != null && familyId != null
                    && familyId.equals(String.valueOf(request.family.family_id));
            getView().jump2FindFamily(ownFamily ? 2 : 1, request, code);
        } else if (request.timo_online == 0) {
            getView().jump2BindFail(ERR_OFFLINE);
        } else if (request.whetherContinue != null) {
            // The singleton outlives this screen, so its type and udid stay set until they are
            // written again. The direct-bind branch below sets the type to null so that an earlier
            // "continue" is not carried into that flow.
            BindDeviceConfirm confirm = BindDeviceConfirm.getInstance();
            confirm.setType("continue");
            confirm.setUdid(request.whetherContinue.udid);
            getView().jump2SelectDeviceUser(findSelectableBabys(request), request.product_version);
        } else if (request.binded_user_id != 0) {
            BindDeviceConfirm.getInstance().setType(null);
            Member member = new Member();
            member.user_id = String.valueOf(request.binded_user_id);
            member.name = request.baby_name;
            member.photo = request.baby_photo;
            getView().jump2DeviceUserInfo(member, request.product_version);
        } else {
            getView().jump2BindFail(ERR_BIND_FAILED);
        }
    }

    /**
     * The members of the answer's family whose ids are listed in continue.selecting_user_ids
     * (comma separated): the babies the device can be bound to.
     */
    private ArrayList<Member> findSelectableBabys(BindRequest request) {
        ArrayList<Member> babys = new ArrayList<>();
        String ids = request.whetherContinue.selecting_user_ids;
        // When no ids are given, or the family has no members, the view gets an empty list rather
        // than null.
        if (StringUtils.isBlank(ids) || request.family == null || request.family.members == null) {
            return babys;
        }
        // The regex drops spaces around each comma and the outer trim handles the ends, so " 12 ,
        // 34" gives ["12", "34"]. A member appears once for each time it occurs in the family,
        // however often its id is listed.
        List<String> idList = Arrays.asList(ids.trim().split("\\s*,\\s*"));
        for (Member member : request.family.members) {
            if (member.user_id != null && idList.contains(member.user_id.trim())) {
                babys.add(member);
            }
        }
        return babys;
    }

    @Override
    public void logout() {
        // On success, LogOutAction is posted on RxBus before the view is told, so bus listeners
        // see the logout first. A failure only prints the trace and shows a toast, and posts
        // nothing on the bus.
        Subscription subscription = LoginRepository.getInstance().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ViewUtils.showToast("退出登录失败");
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        RxBus.getDefault().post(new LogOutAction());
                        getView().showLogoutSuccess();
                    }
                });
        compositeSubscription.add(subscription);
    }
}
