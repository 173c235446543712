/*
 * Presenter for the family screen. It loads the current user's first family through
 * UserRepository, pads that family's member list with invite entries for unfilled roles, and hands
 * the result to the view. It also loads pending join applications from the local store, and
 * reloads them when an "applyBind" or "applyDealed" notice arrives on RxBus. It handles agreeing
 * to an application and removing a member over HTTP. Work runs on the io scheduler and results
 * arrive on the Android main thread, and most subscriptions go into one CompositeSubscription, so
 * subscribe should be paired with unsubscribe.
 */
package com.evrovan.teemo.r1.business.home.mine.family;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.datasource.source.local.JoinFamilyApplyLocalSource;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FamilyInfoPresenter implements FamilyContract.Presenter {
    /**
     * Receives every result from this presenter; because of observeOn, its methods are called on
     * the main thread.
     */
    private FamilyContract.View mView;
    /**
     * Holds the bus and request subscriptions; clear() in unsubscribe cancels them but leaves the
     * composite usable, so a later subscribe can add new ones.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Role name to "already filled" flag. addInvitePlaceHolder resets all eight roles to false
     * (initRolePlaceHolder), then sets a role to true when a member holds it.
     */
    private Map<String, Boolean> role_placeholer = new HashMap<>();

    public FamilyInfoPresenter(FamilyContract.View view) {
        this.mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public FamilyContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // Seeds the map with all eight role keys; addInvitePlaceHolder resets it again on each
        // call anyway.
        initRolePlaceHolder();
        Subscription subscription = RxBus.getDefault().toObservable(UserInfo.class)
                .map(new Func1<UserInfo, Family>() {
                    @Override
                    public Family call(UserInfo userInfo) {
                        // Only the first family is used. A null or empty families list maps to
                        // null, which onNext ignores.
                        return userInfo.families == null || userInfo.families.isEmpty()
                                ? null : userInfo.families.get(0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Family>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Family family) {

                    }
                });
        compositeSubscription.add(subscription);

        // Join-application notices posted on the bus are routed to handleApplyNotification on the
        // main thread.
        subscription = RxBus.getDefault().toObservable(NoticeTcpMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NoticeTcpMessage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(NoticeTcpMessage applyOrRmJionFamily) {
                        handleApplyNotification(applyOrRmJionFamily);
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Either notice type triggers a full reload of the application list from the local store, and
     * any other type is ignored. notice_type must be non-null, since equals is called on it.
     */
    public void handleApplyNotification(final NoticeTcpMessage noticeTcpMessage) {
        if (noticeTcpMessage.notice_type.equals("applyBind")) {
            getApplys();
        } else if (noticeTcpMessage.notice_type.equals("applyDealed")) {
            getApplys();
        }
    }

    /**
     * HashMap.put replaces existing entries, so repeated calls keep exactly eight keys and only
     * reset their flags.
     */
    public void initRolePlaceHolder(){
        role_placeholer.put("爸爸",false);
        role_placeholer.put("妈妈",false);
        role_placeholer.put("爷爷",false);
        role_placeholer.put("奶奶",false);
        role_placeholer.put("姥姥",false);
        role_placeholer.put("姥爷",false);
        role_placeholer.put("姑姑",false);
        role_placeholer.put("舅舅",false);
    }
    @Override
    public void unsubscribe() {
        // clear() unsubscribes each held subscription but, unlike unsubscribe(), keeps the
        // composite open for reuse.
        compositeSubscription.clear();
    }

    @Override
    public void getFamily() {
        // Fetches the user once; on success, the padded member list and the family id go to
        // showMembers, and errors are only printed.
        Subscription subscription = UserRepository.getInstance()
                .getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (userInfo != null && userInfo.families != null && !userInfo.families.isEmpty()) {
                            // Only the first family is shown. A null userInfo or one with no
                            // family skips the view update entirely.
                            Family family = userInfo.families.get(0);
                            List<Member> members = addInvitePlaceHolder(family.members);
                            mView.showMembers(family.id, members);
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void getApplys() {
        JoinFamilyApplyLocalSource localSource = new JoinFamilyApplyLocalSource(MyApplication.getInstance());
        // Queries by the logged-in user id, turned into a string by concatenation, and by the
        // family id held in R1UserManager.currentUser, which must already be set.
        localSource
                .getApplyList(LoginRepository.getInstance().getUserId() + "", R1UserManager.getInstance().currentUser.familyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<NoticeTcpMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<NoticeTcpMessage> applyOrRmJionFamilies) {
                        // Passes the whole list read from the local store to the view on the main
                        // thread.
                        getView().showApplys(applyOrRmJionFamilies);
                    }
                });
    }

    @Override
    public void deleteMember(String familyId, String userId) {
        // On success the view is told through showDeleteSuccess; errors are only printed, so the
        // view gets no failure call.
        Subscription subscription = UserRepository.getInstance()
                .removeMember(familyId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        mView.showDeleteSuccess();
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void agreeJoinFamily(final NoticeTcpMessage applyOrRmJionFamily) {
        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        // Sends agree "1", the application's id, permission "1,2" (the same string
        // MemberInfoFragment writes for its super privilege option) and the login token.
        Map<String, String> params = new HashMap<>();
        params.put("agree", "1");
        params.put("applybind_id", applyOrRmJionFamily.applybind_id);
        params.put("permission", "1,2");
        params.put("token", LoginRepository.getInstance().getToken());
        Subscription subscription = requestService.agreeejoinFamily(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only MyHttpException is handled; any other error is dropped without
                        // feedback.
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException) e;
                            // For code 1023, the local copy of the application is removed if still
                            // present and the list is reloaded; the server message is then toasted
                            // for every MyHttpException code.
                            if (myHttpException.code == 1023) {
                                JoinFamilyApplyLocalSource localSource = new JoinFamilyApplyLocalSource(MyApplication.getInstance());
                                if (localSource.isApplyIdExists(applyOrRmJionFamily.applybind_id)) {
                                    localSource.deleteApply(applyOrRmJionFamily.applybind_id);
                                    getApplys();
                                }
                            }
                            String msg = myHttpException.msg;
                            ViewUtils.showToast(msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Only code 200 counts as success: the application is deleted from the
                        // local store and the list is reloaded, so it drops out of the view.
                        if (stringHttpResult.getCode() == 200) {
                            JoinFamilyApplyLocalSource localSource = new JoinFamilyApplyLocalSource(MyApplication.getInstance());
                            localSource.deleteApply(applyOrRmJionFamily.applybind_id);
                            getApplys();
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Marks which of the eight roles a member holds, then appends one invite entry (user_id
     * "invite", role_type 2) for each unheld role, plus a final invite entry with a ninth fixed
     * role name. The given list itself is modified and returned, and a null list becomes a new
     * one. Example: members holding 爸爸 and 妈妈 get six role invites plus the extra one appended,
     * while a null list returns nine entries.
     */
    public List<Member> addInvitePlaceHolder(List<Member> raw_members) {
        initRolePlaceHolder();
        if(raw_members != null){
            // A member whose role_name matches none of the eight leaves the flags alone, and two
            // members with the same role set one flag, so duplicates don't change the invite
            // entries.
            for(int i = 0; i < raw_members.size();i++){
                Member member = raw_members.get(i);
                if(member.role_name.equals("爸爸")){
                    role_placeholer.put("爸爸",true);
                }else if(member.role_name.equals("妈妈")){
                    role_placeholer.put("妈妈",true);
                }else if(member.role_name.equals("爷爷")){
                    role_placeholer.put("爷爷",true);
                }else if(member.role_name.equals("奶奶")){
                    role_placeholer.put("奶奶",true);
                }else if(member.role_name.equals("姥姥")){
                    role_placeholer.put("姥姥",true);
                }else if(member.role_name.equals("姥爷")){
                    role_placeholer.put("姥爷",true);
                }else if(member.role_name.equals("姑姑")){
                    role_placeholer.put("姑姑",true);
                }else if(member.role_name.equals("舅舅")){
                    role_placeholer.put("舅舅",true);
                }
            }
        }else{
            raw_members = new ArrayList<>();
        }
        // Invite entries follow HashMap key order, which is not the insertion order used in
        // initRolePlaceHolder, so this code doesn't fix the order in which roles appear.
        for(String key: role_placeholer.keySet()){
            if(!role_placeholer.get(key)){
                Member member = new Member();
                member.user_id = "invite";
                member.role_name = key;
                member.role_type = 2;
                raw_members.add(member);
            }
        }
        // Added unconditionally, so the returned list always ends with this entry.
        Member member = new Member();
        member.user_id = "invite";
        member.role_name = "其他成员";
        member.role_type = 2;
        raw_members.add(member);
        return raw_members;
    }
}
