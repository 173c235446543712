/*
 * Shows a title-less, dialog-style screen with the text of a NoticeTcpMessage received in the
 * "apply" extra, and lets the user either ignore it or open JoinFamilyApplyDetailActivity to
 * review it. InitArg reads that extra and fills the content view. It runs in onCreate and again in
 * onNewIntent, so a new notice delivered to a running instance replaces the one shown.
 * agreeJoinFamily posts an approval request on an IO thread, shows errors as toasts on the main
 * thread and closes the screen on a 200 code. Its subscription is held in compositeSubscription,
 * which onDestroy unsubscribes.
 */
package com.evrovan.teemo.r1.business.inital.bindapplydialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.mine.family.joinfamilyapply.JoinFamilyApplyDetailActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ApplyBindDialogActivity extends BaseActivity {
    private TextView content;
    private static Intent intent;
    private NoticeTcpMessage applyOrRmJionFamily;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_applybind);
        // Taps outside the window do not close it; only the two buttons or the back key do.
        setFinishOnTouchOutside(false);

        // Runs after setContentView because InitArg looks up R.id.content.
        InitArg();
        TextView ignore = (TextView) findViewById(R.id.btn_ignore);
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView check = (TextView) findViewById(R.id.btn_check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去审批
                if(R1UserManager.getInstance().currentUser.isBind == 1){
                    // Reached only when the current user's isBind is 1; any other value closes the
                    // dialog without opening the review screen.
                    Intent intent = new Intent(ApplyBindDialogActivity.this,JoinFamilyApplyDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Forwards the same notice under the same "apply" key that InitArg read it
                    // from.
                    intent.putExtra("apply", applyOrRmJionFamily);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        });
    }

    /**
     * Builds the request from fixed agree and permission values, the notice's applybind_id and the
     * stored login token.
     */
    public void agreeJoinFamily(){
        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        Map<String, String> params = new HashMap<>();
        params.put("agree", "1");
        params.put("applybind_id",applyOrRmJionFamily.applybind_id);
        params.put("permission", "1,2");
        params.put("token",LoginRepository.getInstance().getToken());
        // Work runs on an IO thread, while the callbacks run on the main thread so they can show
        // toasts and call finish.
        Subscription subscription = requestService.agreeejoinFamily(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A MyHttpException supplies its own msg for the toast; any other error
                        // shows getMessage().
                        if( e instanceof MyHttpException){
                            MyHttpException myHttpException = (MyHttpException)e;
                            int code = myHttpException.code;
                            String msg = myHttpException.msg;
                            ViewUtils.showToast(msg);
                        }else{
                            ViewUtils.showToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Only a 200 code closes the dialog; any other code leaves it open with no
                        // message.
                        if(stringHttpResult.getCode() == 200){
                            finish();
                        }
                    }
                });
        // Kept so that onDestroy can cancel a request still in flight.
        compositeSubscription.add(subscription);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in InitArg would keep returning the intent that first
        // created the activity.
        setIntent(intent);
        InitArg();
    }

    /**
     * Also stores the intent in the static field, shared by every instance of this class.
     */
    private void InitArg() {
        intent = getIntent();
        applyOrRmJionFamily = (NoticeTcpMessage)intent.getSerializableExtra("apply");
        content = (TextView) findViewById(R.id.content);
        content.setText(applyOrRmJionFamily.content);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and consumes the event so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before super.onDestroy stops a late response from toasting or finishing
        // after teardown.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
