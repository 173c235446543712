/*
 * Dispatches push-channel lifecycle calls (start-up, saving and clearing the device token,
 * activity start) to a fixed set of providers modelled as the constants of PushType. Each fan-out
 * method loops over every constant and, except cleanDeviceToken, calls only those whose accept()
 * returns true, so a device runs just the channels that match it. The sogou channel is accepted
 * everywhere, xiaomi and huawei only on their own devices, and umeng only where neither of those
 * matches. Every constant uses the application instance as context, so MyApplication must exist
 * before any call.
 */
package com.evrovan.teemo.r1.push;

import android.app.Activity;

import com.huawei.pushlibrary.HWPushHelper;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.push.sogou.DeviceUpdateUtils;
import com.umeng.message.PushAgent;
import com.umeng.pushlibrary.UmengPushHelper;
import com.xiaomi.pushlibrary.MiPushHelper;

public class PushActionManager {

    private static final String TAG = "com.evrovan.upd.x1.manager.PushActionManager";

    private PushActionManager() {

    }

    private static final PushActionManager instance = new PushActionManager();

    public static PushActionManager getInstance() {
        return instance;
    }

    public void init() {
        // Here sogou, huawei and umeng are started even if already set up; only xiaomi checks its
        // own state first.
        for (PushType type : PushType.values()) {
            if (type.accept()) {
                type.init();
            }
        }
    }

    /**
     * Unlike init, each accepted channel is started only when its helper reports it is not yet set
     * up.
     */
    public void initWhenNot() {
        for (PushType type : PushType.values()) {
            if (type.accept()) {
                type.initWhenNot();
            }
        }
    }

    /**
     * Goes straight to the given channel without checking accept(), so a token can be stored for a
     * channel that is not active on this device.
     */
    public void saveDeviceToken(PushType type, String deviceToken) {
        type.saveDeviceToken(deviceToken);
    }

    public void cleanDeviceToken() {
        // Clears every channel's stored token, including ones accept() rejects, so tokens left by
        // a channel that no longer matches are removed too.
        for (PushType type : PushType.values()) {
            type.cleanDeviceToken();
        }
    }

    /**
     * Only umeng does work here; every other constant has an empty onCreate.
     */
    public void onCreate(Activity act) {
        for (PushType type : PushType.values()) {
            if (type.accept()) {
                type.onCreate(act);
            }
        }
    }

    /**
     * Contract each PushType constant fulfils; the fan-out methods use accept() to decide whether
     * the other calls reach a constant.
     */
    public interface IPush {
        void init();

        void initWhenNot();

        void saveDeviceToken(String deviceToken);

        void cleanDeviceToken();

        //在onCreate()中调用
        void onCreate(Activity act);

        boolean accept();


    }

    /**
     * Constant order fixes the loop order, with sogou handled first and umeng last. The int given
     * to each constructor is only stored and exposed through getType.
     */
    public enum PushType implements IPush {
        sogou(2) {
            @Override
            public void init() {
                DeviceUpdateUtils.init(MyApplication.getInstance());
            }

            @Override
            public void initWhenNot() {
                // isInit for this channel is true once a non-blank token has been saved, so after
                // that re-initialisation is skipped.
                if (!DeviceUpdateUtils.isInit(MyApplication.getInstance())) {
                    DeviceUpdateUtils.init(MyApplication.getInstance());
                }
            }

            @Override
            public void saveDeviceToken(String deviceToken) {
                DeviceUpdateUtils.saveDeviceToken(MyApplication.getInstance(), deviceToken);
            }

            @Override
            public void cleanDeviceToken() {
                DeviceUpdateUtils.cleanDeviceToken(MyApplication.getInstance());
            }

            @Override
            public void onCreate(Activity act) {

            }

            @Override
            public boolean accept() {
                return true;
            }
        },
        xiaomi(3) {
            @Override
            public void init() {
                if (!MiPushHelper.isInit(MyApplication.getInstance())) {
                    MiPushHelper.init(MyApplication.getInstance());
                }
            }

            @Override
            public void initWhenNot() {
                if (!MiPushHelper.isInit(MyApplication.getInstance())) {
                    MiPushHelper.init(MyApplication.getInstance());
                }
            }

            @Override
            public void saveDeviceToken(String deviceToken) {
                MiPushHelper.saveDeviceToken(MyApplication.getInstance(), deviceToken);
            }

            @Override
            public void cleanDeviceToken() {
                MiPushHelper.cleanDeviceToken(MyApplication.getInstance());
            }

            @Override
            public void onCreate(Activity act) {

            }

            @Override
            public boolean accept() {
                return MiPushHelper.isXiaoMi();
            }
        },
        huawei(4) {
            @Override
            public void init() {
                HWPushHelper.init(MyApplication.getInstance());
            }

            @Override
            public void initWhenNot() {
                if (!HWPushHelper.isInit(MyApplication.getInstance())) {
                    HWPushHelper.init(MyApplication.getInstance());
                }
            }

            @Override
            public void saveDeviceToken(String deviceToken) {
                HWPushHelper.saveDeviceToken(MyApplication.getInstance(), deviceToken);
            }

            @Override
            public void cleanDeviceToken() {
                HWPushHelper.cleanDeviceToken(MyApplication.getInstance());
            }

            @Override
            public void onCreate(Activity act) {

            }

            @Override
            public boolean accept() {
                return HWPushHelper.isHuaWei();
            }
        },
        umeng(5) {
            @Override
            public void init() {
                UmengPushHelper.init(MyApplication.getInstance());

            }

            @Override
            public void initWhenNot() {
                if (!UmengPushHelper.isInit(MyApplication.getInstance())) {
                    UmengPushHelper.init(MyApplication.getInstance());
                }
            }

            @Override
            public void saveDeviceToken(String deviceToken) {
                UmengPushHelper.saveDeviceToken(MyApplication.getInstance(), deviceToken);
            }

            @Override
            public void cleanDeviceToken() {
                UmengPushHelper.cleanDeviceToken(MyApplication.getInstance());
            }

            @Override
            public void onCreate(Activity act) {
                // Uses the activity itself as context, not the application instance used
                // everywhere else.
                PushAgent.getInstance(act).onAppStart();
            }

            @Override
            public boolean accept() {
                // Umeng is the fallback: on a device where isXiaoMi or isHuaWei is true it is
                // skipped, and only where both are false does it run.
                return !xiaomi.accept() && !huawei.accept();
            }

        };

        private int type;

        PushType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
