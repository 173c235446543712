/*
 * Reports this device's push token and push message acknowledgements to the server, and routes a
 * tapped push notification to a screen in the app. sendClientIdToServer and sendClientActToServer
 * build string parameter maps from the login state and send them through the default
 * RequestService. Each request runs on the io scheduler, and its result is handled on the Android
 * main thread. clickCustomAction acts only while the app is in the background. Without a login
 * token, or without a current family that has members, it opens the home screen; otherwise it
 * parses the payload as JSON and hands it to clickCustomDoAction, which picks the target activity
 * from the "page" field.
 */
package com.evrovan.teemo.r1.push;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.business.chat.ChatActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.FriendActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.inital.welcome.WelcomeActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class PushHelper {

    /**
     * TAG and PUSH_TAG are joined into one log tag for every message written by this class.
     */
    private static final String TAG = PushHelper.class.getSimpleName();

    private static final String PUSH_TAG ="R1_PUSH";

    /**
     * Created eagerly when the class loads; the class has no instance fields, so every caller
     * shares this one object.
     */
    private static final PushHelper instance = new PushHelper();

    public static PushHelper getInstance() {
        return instance;
    }

    private static final String DEVICE_TOKEN_STORE = "device_token_store";

    /**
     * Initialised when the class loads, so MyApplication.getInstance() must already return the
     * application by then.
     */
    private static final SharedPreferences DEVICE_TOKEN_PREFS = MyApplication.getInstance()
            .getSharedPreferences(DEVICE_TOKEN_STORE, Context.MODE_PRIVATE);

    /**
     * Kind of user action on a push message, sent as its integer code in the ack_type parameter:
     * receive is 1, click is 2.
     */
    public enum PushActType {
        receive(1), click(2);

        private int type;

        private PushActType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear search over the constants; an unknown code such as 3 returns null, so callers
         * must handle null.
         */
        public static PushActType getByType(int type) {
            for (PushActType pushType : PushActType.values()) {
                if (pushType.getType() == type) {
                    return pushType;
                }
            }
            return null;
        }
    }

    //---------------------------------------------------------
    // 上报ClientId
    //-----------------------------------------------------------
    public void sendClientIdToServer(Context context, final String deviceToken, final PushActionManager.PushType pushType) {
        // With a null context nothing is sent; pushType is dereferenced for the log message, so it
        // must be non-null even on this path.
        if (null == context) {
            LogUtils.i(TAG+PUSH_TAG, "sendClientIdToServer|非法不同步device_token|"+pushType.getType());
            return;
        }

        String token = LoginRepository.getInstance().getToken();

        // The upload needs a logged-in session; with a blank access token the method returns
        // early, and the device token is neither sent nor saved locally.
        if (StringUtils.isBlank(token)) {
            LogUtils.i(TAG+PUSH_TAG, "sendClientIdToServer|非法不同步access_token|" + pushType.getType());
            return;
        }

        // All values are sent as strings: stamp is the current time in milliseconds, and
        // device_type is the integer code of the push channel.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("app_version", String.valueOf(AppInfoUtils.getVersionCode()));
        paramMap.put("device_token", deviceToken);
        paramMap.put("udid", UUIDUtils.getDeviceId());
        paramMap.put("stamp", String.valueOf(System.currentTimeMillis()));
        paramMap.put("token", token);
        paramMap.put("device_type", String.valueOf(pushType.getType()));
        paramMap.put("model", Build.MODEL);
        paramMap.put("version", String.valueOf(1));

        LogUtils.i(TAG+PUSH_TAG, "sendClientIdToServer|start|" + deviceToken + "|" + pushType.name());

        // Nothing here retries, so a failed upload is only logged and the token stays unsaved
        // until this method is called again.
        getRequestService().updatePushToken(paramMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG+PUSH_TAG, "sendClientIdToServer|fails|" + pushType.name()+":"+e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<String> updateTokeResult) {
                        if (updateTokeResult.getCode() == 200) {
                            LogUtils.i(TAG+PUSH_TAG, "sendClientIdToServer|success|" + pushType.name() + "|");
                            // The device token is saved through PushActionManager only after the
                            // server answers with code 200, so a rejected upload never marks it as
                            // synced.
                            PushActionManager.getInstance().saveDeviceToken(MyApplication.getInstance(), pushType, deviceToken);
                        } else {
                            LogUtils.d(TAG+PUSH_TAG, "sendClientIdToServer|fails|" + pushType.name() + ":" + updateTokeResult.getCode() + "message:" + updateTokeResult.getMessage());
                        }
                    }
                });
    }


    /**
     * 上报 User Push Ack状态
     */
    //-----------------------------------------------------------
    // client上报用户行为(消息推送(到达||点击))
    //-----------------------------------------------------------
    public void sendClientActToServer(Context context, String msgId, PushActionManager.PushType pushType, PushActType pushAckType) {
        // Returns silently when the push channel, action type or message id is missing; the
        // context argument is not used by this method.
        if (pushType == null || pushAckType == null || StringUtils.isBlank(msgId)) {
            return;
        }

        String userId =""+LoginRepository.getInstance().getUserId();

        // Unlike sendClientIdToServer, this method does not check the token for blank, so the ack
        // is sent even when the login token is empty.
        String token = LoginRepository.getInstance().getToken();

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", token);
        paramMap.put("user_id", userId);
        paramMap.put("push_type", String.valueOf(pushType.getType()));
        paramMap.put("msg_id", msgId);
        paramMap.put("ack_type", String.valueOf(pushAckType.getType()));

        LogUtils.i(TAG+PUSH_TAG, "sendClientActToServer|start|" + userId);

        getRequestService().pushAck(paramMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG+PUSH_TAG, "sendClientIdToServer|fails|"+e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<String> updateTokeResult) {
                        // Success and failure are only logged; the acknowledgement is neither
                        // retried nor stored.
                        if (updateTokeResult.getCode() == 200) {
                            LogUtils.i(TAG+PUSH_TAG, "sendClientActToServer|success|");
                        } else {
                            LogUtils.i(TAG+PUSH_TAG, "sendClientActToServer|fails|");
                        }
                    }
                });
    }

    /*
    *
    * 自定义点击事件
    *
    * */
    public void clickCustomAction(Context context, String payload){
        // When context is null or the app is in the foreground, only this log line runs and no
        // screen is opened.
        LogUtils.i(TAG+PUSH_TAG, "clickCustomAction|" + payload);
        // 不在前台就执行推送跳转流程
        if (null != context && MyApplication.getInstance().isAppInBackground()) {
            Family  family = R1UserManager.getInstance().getCurrentFamily();
            // A session counts as usable only with a non-empty token and a current family with at
            // least one member; otherwise the payload is not parsed and the home screen opens.
            if (StringUtils.isEmpty(LoginRepository.getInstance().getToken())  || family == null || family.members.size() <= 0) {
                if (StringUtils.isEmpty(payload)) {
                    Intent intents = new Intent(context, HomeActivity.class);
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intents);
                } else {
                    Intent intents = new Intent(context, HomeActivity.class);
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intents);
                }
            } else {
                try {
                    // A payload that is not valid JSON, or one that lacks a "page" field
                    // (getString throws JSONException), falls back to the home screen in the catch
                    // block.
                    JSONObject pts = NBSJSONObjectInstrumentation.init(payload);
                    clickCustomDoAction(context,pts,payload);
                } catch (JSONException e) {
                    LogUtils.e(TAG+PUSH_TAG, e.getMessage(), e);
                    Intent intents = new Intent(context, HomeActivity.class);
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intents);
                }
            }
        }

    }

    //----------------------------------------
    // 自定义消息的点击跳转
    // page: 客户端内页的唯一标识
    //---------------------------------------
    public void clickCustomDoAction(Context context,JSONObject pts,String payload) throws JSONException {


        // 需要将锁屏打开，否则在锁屏下启动无法进行
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); // 获取锁屏管理的服务
        // The keyguard is disabled while the target screen is launched; the finally block
        // re-enables it, so the device lock never stays off.
        KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("Lock"); // 获取一个锁对象
        // Any exception thrown inside the try, such as a missing "page" field, reaches the caller
        // only after the keyguard has been re-enabled.
        mKeyguardLock.disableKeyguard(); // 解锁
        try {

        String pagejump = pts.getString("page");

        LogUtils.e(TAG+PUSH_TAG, "page===" + pagejump + ",push detail:" + (pts instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(pts) : pts.toString()));

        // user_id is optional; without it, the friend screen receives a DeviceBean whose user_id
        // is the empty string.
        String userid = "";

        if (pts.has("user_id")) {
            userid = pts.getString("user_id");
        }

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example
        // an application or receiver context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 标记由推送打开
        intent.putExtra("PUSH", true);

        // The page value is matched exactly and is case-sensitive; any value not listed here falls
        // through to WelcomeActivity.
        if (pagejump.equals("friend")) { // 跳转朋友info页
            DeviceBean deviceBean = new DeviceBean();
            deviceBean.user_id = userid;
            intent.setClass(context, FriendActivity.class);
            intent.putExtra("device", deviceBean);

            context.startActivity(intent);
        } else if (pagejump.equals("chat")) { // 跳转对话页
            intent.setClass(context, HomeActivity.class);
            // TabType selects the home tab: 1 here for the conversation tab, and 0 in the "home"
            // branch below.
            intent.putExtra("TabType", 1);// 对话

            context.startActivity(intent);

        } else if (pagejump.equals("members")) { // 家庭成员页
            intent.setClass(context, FamilyInfoActivity.class);

            context.startActivity(intent);
        } else if (pagejump.equals("home")) { // 跳转主页
            intent.setClass(context, HomeActivity.class);
            intent.putExtra("TabType", 0);

            context.startActivity(intent);

        } else if (pagejump.equals("feedback")) { // 跳转反馈对话页
            intent.setClass(context, ChatActivity.class);
            SessionBean feedBackHBean = new SessionBean();
            // The session bean carries only chattype 5, the value this branch sets for the
            // feedback conversation opened in ChatActivity.
            feedBackHBean.chattype = 5;
            intent.putExtra("session", feedBackHBean);

            context.startActivity(intent);

        } else if (pagejump.equals("videoChat")) { // 视频通话邀请，跳转主页
            // Without a "stamp" field the call time stays 0, so the gap to now is far above a
            // minute and the timeout toast is always set.
            long offlineCallStamp = 0;

            if (pts.has("stamp")) {
                offlineCallStamp = pts.getLong("stamp");
            }

            long nowStamp = System.currentTimeMillis();

            String title = "";

            if (pts.has("title")) {
                title = pts.getString("title");
            }

            String toastContent = "\"" + title + "\"" + "的邀请已经超时啦~";

            // Example: with stamp 1,000,000 and now 1,061,000 the gap is 61,000 ms, above 60,000,
            // so the toast text is cached; at exactly 60,000 ms it is not. HomeActivity opens in
            // both cases.
            if (nowStamp - offlineCallStamp > 60 * 1000) {// 超时,存入超时提示
                CacheVariableUtils.getInstance().setOfflineVideoCallToast(toastContent);
            }

            intent.setClass(context, HomeActivity.class);

            context.startActivity(intent);
        } else {
            intent.setClass(context, WelcomeActivity.class);
            context.startActivity(intent);
        }
        } finally {
            mKeyguardLock.reenableKeyguard();
        }
    }
    /**
     * Each call fetches the service from HttpManager's default instance instead of caching it in
     * this class.
     */
    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }

}
