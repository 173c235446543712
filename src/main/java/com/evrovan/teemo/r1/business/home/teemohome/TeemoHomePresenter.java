/*
 * Turns bus events and repository results into calls on the home view. subscribe() registers nine
 * RxBus listeners, each observed on the Android main thread, and adds each one to a shared
 * CompositeSubscription. getDevices() adds its fetch to the same set, and unsubscribe() cancels
 * them all. Device lists from both the TeemoStatus bus and the repository pass through
 * filterBindedDevice first, so showDevices only ever gets a non-empty filtered list and anything
 * else becomes showEmpty.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginResponse;
import com.evrovan.teemo.r1.bean.datasource.TeemoStatus;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.tcp.data.AppStoreItemUpdate;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.CancelHomeTcpMsg;
import com.evrovan.teemo.r1.bus.message.MakeCallDelay;
import com.evrovan.teemo.r1.bus.message.RedPointChange;
import com.evrovan.teemo.r1.bus.message.RefreshHomeVideoRegion;
import com.evrovan.teemo.r1.bus.message.TeemoScrollUp;
import com.evrovan.teemo.r1.datasource.repository.TeemoRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 首页的presenter层
 */
public class TeemoHomePresenter implements TeemoHomeContract.Presenter {

	/**
	 * Resolves to "TeemoHomePresenter"; besides tagging logs, it is the argument updateUserInfo
	 * passes to the repository and the only OP_TAG value the UserInfo listener accepts.
	 */
	private static final String TAG = TeemoHomePresenter.class.getSimpleName();

	private TeemoHomeContract.View mView;
	/**
	 * Collects every subscription made by subscribe() and getDevices(), so one clear() in
	 * unsubscribe() stops all pending view callbacks.
	 */
	private CompositeSubscription mSubscriptions;

	public TeemoHomePresenter(TeemoHomeContract.View mView) {
		this.mView = mView;
		mSubscriptions = new CompositeSubscription();
	}

	@Override
	public TeemoHomeContract.View getView() {
		return mView;
	}

	@Override
	public void subscribe() {
		// Pushed TeemoStatus values are filtered in map, before observeOn, so only the filtered
		// list is delivered on the main thread.
		Subscription rxSubScription = RxBus.getDefault().toObservable(TeemoStatus.class)
				.map(new Func1<TeemoStatus, List<DeviceBean>>() {
					@Override
					public List<DeviceBean> call(TeemoStatus teemoStatus) {
						return filterBindedDevice(teemoStatus.timos);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<DeviceBean>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Only a 401 reaches the view; other errors are just printed, and after
						// onError this listener gets no further events until it is subscribed
						// again.
						if (e instanceof MyHttpException) {
							MyHttpException myHttpException = (MyHttpException) e;
							if (myHttpException.code == 401) {
								mView.toLogin();
							}
						}
						e.printStackTrace();
					}

					@Override
					public void onNext(List<DeviceBean> devices) {
						// filterBindedDevice never returns null, so the case that leads to
						// showEmpty is an empty list, e.g. a status whose devices all belong to
						// unbound members.
						if (devices != null && devices.size() > 0) {
							LogUtils.d(TAG + "_Video_Call", " receive TeemoStatus,and showDevices()");
							mView.showDevices(devices);
						}else{
							mView.showEmpty();
						}
					}
				});
		mSubscriptions.add(rxSubScription);

		Subscription userSubScription = RxBus.getDefault().toObservable(UserInfo.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserInfo>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(UserInfo userInfo) {
						LogUtils.d(TAG + "_Video_Call", " receive UserInfo -  OP_TAG:" + userInfo.OP_TAG);
						// Only a UserInfo whose OP_TAG is exactly "TeemoHomePresenter" triggers a
						// device reload; user info posted with any other tag is ignored.
						if (userInfo != null && TAG.equals(userInfo.OP_TAG)) {
							getDevices();
						}
					}
				});
		mSubscriptions.add(userSubScription);


		Subscription appItemUpdateSubs = RxBus.getDefault().toObservable(AppStoreItemUpdate.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<AppStoreItemUpdate>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onNext(AppStoreItemUpdate appStoreItemUpdate) {
						// The update's content is not read; any app store item update just makes
						// the view recheck its red point.
						getView().checkRedpoint();
					}
				});
		mSubscriptions.add(appItemUpdateSubs);


		// A device page posts RedPointChange once it has fetched its friend requests and app
		// updates, so the gear's red point follows the fetched counts too.
		Subscription friendApplySubs = Observable.<Object>merge(RxBus.getDefault().toObservable(FriendApplyEvent.class),
						RxBus.getDefault().toObservable(RedPointChange.class))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Object>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					// Both streams are merged as Object, so this one handler serves both event
					// types and ignores the value.
					@Override
					public void onNext(Object friendApplyEvent) {
						getView().checkRedpoint();
					}
				});
		mSubscriptions.add(friendApplySubs);

		Subscription homeVideoRegionSubs = RxBus.getDefault().toObservable(RefreshHomeVideoRegion.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<RefreshHomeVideoRegion>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(RefreshHomeVideoRegion refreshHomeVideoRegion) {
						// No payload is read; the view decides what to refresh.
						getView().refreshHomeVideoRegion();
					}
				});
		mSubscriptions.add(homeVideoRegionSubs);


		Subscription msgCallSubs = RxBus.getDefault().toObservable(MakeCallDelay.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<MakeCallDelay>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onNext(MakeCallDelay makeCallDelay) {
						getView().makeCallDelay(makeCallDelay);
					}
				});
		mSubscriptions.add(msgCallSubs);

		// Unlike the other listeners, this one subscribes on the computation scheduler, but the
		// view is still updated on the main thread.
		Subscription scrollSubs = RxBus.getDefault().toObservable(TeemoScrollUp.class)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<TeemoScrollUp>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// This is the only listener that shows an error message to the user, as a
						// toast.
						e.printStackTrace();
						LogUtils.d(TAG, "updateNarBarState - onError :" + e.getLocalizedMessage());
						ViewUtils.showToast(e.getMessage());
					}

					@Override
					public void onNext(TeemoScrollUp isExpand) {
						getView().updateNarBarState(isExpand);
					}
				});
		mSubscriptions.add(scrollSubs);

		Subscription killOffSubs = RxBus.getDefault().toObservable(TcpLoginResponse.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<TcpLoginResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(TcpLoginResponse response) {
						// Only error_code 402, which the log text marks as the account being
						// logged in on another device, reaches the view; other TCP login responses
						// are ignored.
						if (response.error_code == 402) {
							LogUtils.d(TAG, "test KillOff - show 用户已在别的设备登录 from tcp 64 - 402 error");
							getView().loginUserKillOff();
						}

					}
				});
		mSubscriptions.add(killOffSubs);

		Subscription cancelMsgSubs = RxBus.getDefault().toObservable(CancelHomeTcpMsg.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<CancelHomeTcpMsg>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(CancelHomeTcpMsg cancelHomeTcp) {
						getView().cancelOnekeyHomeTcp();
					}
				});
		mSubscriptions.add(cancelMsgSubs);

	}

	@Override
	public void unsubscribe() {
		// clear() unsubscribes everything but leaves the composite reusable, unlike its
		// unsubscribe(), so subscribe() and getDevices() can add to it again later.
		mSubscriptions.clear();
	}

	@Override
	public void getDevices() {
        Subscription subscription = TeemoRepository.getInstance().getTeemoStatus()
                .map(new Func1<TeemoStatus, List<DeviceBean>>() {
                    @Override
                    public List<DeviceBean> call(TeemoStatus teemoStatus) {
                        List<DeviceBean> devices = new ArrayList<>();
                        // A null status maps to an empty list rather than an error, so the view
                        // ends up in showEmpty.
                        if(teemoStatus != null){
                            devices = filterBindedDevice(teemoStatus.timos);
                        }
                        LogUtils.d(TAG, "test data filterBindedDevice:" + ((devices != null) ? devices.size() : 0));
                        return devices;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DeviceBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
						LogUtils.d(TAG, "test data getDevices onError:" + e.getLocalizedMessage());
						// A 401 sends the user to login and a 1002 shows the empty state; any
						// other error, HTTP or not, leaves the view as it was.
						if (e instanceof MyHttpException) {
							MyHttpException myHttpException = (MyHttpException) e;
							if (myHttpException.code == 401) {
								mView.toLogin();//logout
							} else if (myHttpException.code == 1002) {
								mView.showEmpty();
							}
						}
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<DeviceBean> devices) {
                        LogUtils.d(TAG, "test data onNext:" + ((devices != null) ? devices.size() : 0));
                        if (devices != null && devices.size() > 0) {
                            mView.showDevices(devices);
                        }else{
                            mView.showEmpty();
                        }
                    }
                });
        mSubscriptions.add(subscription);
	}

	@Override
	public void updateUserInfo() {
		// Returns without reloading anything itself; devices are reloaded only if a UserInfo with
		// OP_TAG equal to TAG later arrives through the listener set up in subscribe().
		UserRepository.getInstance().updateUserInfo(TAG);
	}


	/**
	 * Returns a new list in input order, never null; null or empty input gives an empty list. A
	 * device is kept only if R1UserManager finds a member for its user_id and that member passes
	 * the check below, e.g. binded "1" with role_type 2 is dropped, as is a device with no
	 * matching member.
	 */
	public List<DeviceBean> filterBindedDevice(List<DeviceBean> devices){
		List<DeviceBean> bindedDevices = new ArrayList<>();
		if (devices != null && devices.size() > 0) {
			for (int i = 0; i < devices.size(); i++) {
				DeviceBean deviceBean = devices.get(i);
				// 只保留已绑定且角色类型为3的成员对应的设备
				Member member = R1UserManager.getInstance().findMemberById(deviceBean.user_id);
				if (member != null && member.binded.equals("1") && member.role_type == 3) {
					bindedDevices.add(deviceBean);
				}
			}
		}
		return bindedDevices;
	}
}
