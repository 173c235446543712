/*
 * Checks an invite code with the server and tells the view how the user joins. checkInviteCode
 * sends the code with the login token on the io scheduler. On the main thread, a 200 answer with
 * data becomes a member list and a jump type for the view, while failures only show a toast. All
 * subscriptions are held in one CompositeSubscription, which unsubscribe cancels.
 */
package com.evrovan.teemo.r1.business.inital.invitecode;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.InviteCodeVerify;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InviteCodePresenter implements InviteCodeContract.Presenter {

    private static final String TAG = InviteCodePresenter.class.getSimpleName();
    private InviteCodeContract.View mView;
    /**
     * Once unsubscribed, the composite unsubscribes anything added later at once, so no check can
     * run after the view has released the presenter.
     */
    private CompositeSubscription compositeSubscription;

    public InviteCodePresenter(InviteCodeContract.View view) {
        this.mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public InviteCodeContract.View getView() {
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
     * POST /invite/validate.do; need_apply 1 means the family must accept an application
     * (JumpType 4), otherwise the code joins at once (JumpType 3).
     */
    @Override
    public void checkInviteCode(final String inviteCode) {
        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        Subscription subscription = requestService.checkInviteCodeValide(inviteCode, LoginRepository.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<InviteCodeVerify>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The server's message travels in MyHttpException.msg. Any other error
                        // shows its own message, which may be null for some exceptions.
                        if (e instanceof MyHttpException) {
                            ViewUtils.showToast(((MyHttpException) e).msg);
                        } else {
                            ViewUtils.showToast(e.getMessage());
                        }
                        LogUtils.d(TAG, "checkInviteCode error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<InviteCodeVerify> result) {
                        // Any other code, or an empty body, ends the check silently with no jump.
                        if (result.getCode() == 200 && result.getData() != null) {
                            InviteCodeVerify verify = result.getData();
                            // A fresh list is always passed, empty when the family or its members
                            // are missing, so the view never receives null.
                            ArrayList<Member> members = new ArrayList<>();
                            if (verify.family != null && verify.family.members != null) {
                                members.addAll(verify.family.members);
                            }
                            // Only exactly 1 asks for an application. Any other value, such as 0
                            // or 2, joins at once with type 3.
                            int jumpType = verify.need_apply == 1 ? 4 : 3;
                            getView().jump2FindFamily(jumpType, inviteCode, members);
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }
}
