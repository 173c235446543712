/*
 * Shows who the join request went to and listens on the RxBus until the admin answers. Both
 * listeners live in one CompositeSubscription that onDestroy ends, so an answer that arrives after
 * the user leaves is never handled. Approval chains two steps: the notice listener starts a
 * one-shot UserInfo listener, then asks for a user info refresh, and only the next UserInfo opens
 * the home screen.
 */
package com.evrovan.teemo.r1.business.inital.waitact2joinfamily;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Waits for the family's admin to deal with the join application sent from FindFamilyActivity
 * (extras "baby_name", "baby_photo", both possibly null). The answer comes as a TCP notice
 * "applyDealed": agree 1 refreshes the user info, and the UserInfo event that follows opens the
 * home screen; any other answer says the application was refused and closes this screen.
 */
public class JoinFamilyApplyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = JoinFamilyApplyActivity.class.getSimpleName();

    /**
     * Created with the activity and emptied only in onDestroy; waitUserInfo adds to it each time
     * an approval arrives.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private String baby_name;
    private String baby_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinfamilyapply);
        Intent intent = getIntent();
        baby_name = intent.getStringExtra("baby_name");
        baby_photo = intent.getStringExtra("baby_photo");
        initView();
        registerRxBus();
    }

    private void initView() {
        TextView tv_nav_title = (TextView) findViewById(R.id.activity_base_title_tv);
        tv_nav_title.setText("申请加入家庭");
        findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);

        SimpleDraweeView baby_headpic = (SimpleDraweeView) findViewById(R.id.baby_headpic);
        // With no photo the view keeps its layout default.
        if (!TextUtils.isEmpty(baby_photo)) {
            SimpleDraweeViewUtils.show(baby_headpic, baby_photo);
        }
        TextView tv_apply_tips = (TextView) findViewById(R.id.tv_apply_tips);
        // Example: baby_name "Tom" gives 已向Tom的家发送申请，请等待管理员同意, while a null or empty name gives
        // 已向家庭发送申请….
        String family = TextUtils.isEmpty(baby_name) ? "家庭" : baby_name + "的家";
        tv_apply_tips.setText("已向" + family + "发送申请，请等待管理员同意");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }

    private void registerRxBus() {
        // Every NoticeTcpMessage on the bus comes through here for the activity's whole life;
        // other notice types are dropped below.
        Subscription dealed = RxBus.getDefault().toObservable(NoticeTcpMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NoticeTcpMessage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(NoticeTcpMessage notice) {
                        if (!"applyDealed".equals(notice.notice_type)) {
                            return;
                        }
                        LogUtils.d(TAG, "applyDealed agree:" + notice.agree);
                        // Only agree 1 counts as approval; 0, 2 or any other value is reported as
                        // refused.
                        if (notice.agree == 1) {
                            ViewUtils.showToast("管理员已同意您的申请");
                            // The listener is attached before the refresh is requested, so a
                            // UserInfo posted by the refresh cannot slip past before anyone
                            // listens.
                            waitUserInfo();
                            UserRepository.getInstance().updateUserInfo();
                        } else {
                            ViewUtils.showToast("管理员拒绝了您的申请");
                            finish();
                        }
                    }
                });
        compositeSubscription.add(dealed);
    }

    /**
     * take(1): the first user info after the admin agreed, i.e. the refreshed one, leads home
     * once.
     */
    private void waitUserInfo() {
        // take(1) sits before observeOn, so only one event is ever queued to the main thread.
        Subscription userInfo = RxBus.getDefault().toObservable(UserInfo.class).take(1)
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
                    public void onNext(UserInfo info) {
                        jump2Home();
                    }
                });
        compositeSubscription.add(userInfo);
    }

    private void jump2Home() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task first, so back from home cannot return to this
        // waiting screen or the join flow under it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing also runs onDestroy, which ends both listeners.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
            case R.id.btn_back:
                // Leaving only closes the screen; the request stays sent, and the listeners are
                // dropped with the activity.
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the two back buttons; returning true stops the default
        // handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Ends both bus listeners, so a late notice or user info cannot start the home screen from
        // a destroyed activity.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
