/*
 * Routes push setup and token handling to the push providers that match the device. Each PushType
 * constant wraps one provider's helper, and its accept() decides whether that provider applies.
 * Xiaomi and Huawei check the device, and Umeng applies only when neither of them does. The
 * singleton's init, initWhenNot, onCreate and onDestroy loop over the accepted types, while
 * cleanDeviceToken loops over every type. A private SharedPreferences file also caches the current
 * token and a push-type string for callers.
 */
package com.evrovan.teemo.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.teemo.hmslibrary.HMSPushHelper;
import com.umeng.message.PushAgent;
import com.umeng.pushlibrary.UmengPushHelper;
import com.xiaomi.pushlibrary.MiPushHelper;

/**
 * 集成各种push类型
 */
public class PushActionManager {

    private static final String TAG = PushActionManager.class.getSimpleName();

    /**
     * One preferences file holds both the token and push-type entries below, opened in private
     * mode each time.
     */
    private static final String SP_NAME = "sogou.push.sp";

    private static final String SP_NAME_PUSH_TYPE = "device.token.pushtype";

    private static final String SP_NAME_LOCAL_TOKEN = "device.token";

    /**
     * Eagerly created singleton; apart from constants, the class holds no fields and keeps its
     * state only in the preferences file.
     */
    private static final PushActionManager instance = new PushActionManager();

    private PushActionManager() {
    }

    public static PushActionManager getInstance() {
        return instance;
    }

    public void init(Context mContext) {
        for (PushType pushType : PushType.values()) {
            if (pushType.accept()) {
                pushType.init(mContext);

            }
        }
    }

    /**
     * Uses the same filter as init, but Xiaomi and Umeng skip setup when their helper reports it
     * already done; Huawei does nothing here either way.
     */
    public void initWhenNot(Context mContext) {
        for (PushType pushType : PushType.values()) {
            if (pushType.accept()) {
                pushType.initWhenNot(mContext);
            }
        }
    }

    public void setLocalCacheDeviceToken(Context mContext, String deviceToken) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_LOCAL_TOKEN, deviceToken);
        // commit writes synchronously, and its boolean success result is ignored.
        editor.commit();
    }

    public String getLocalCacheDeviceToken(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns null when no token was ever stored; after cleanDeviceToken it returns the empty
        // string instead.
        return sp.getString(SP_NAME_LOCAL_TOKEN, null);
    }

    public void setLocalPushType(Context mContext, String pushType) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_PUSH_TYPE, pushType);
        editor.commit();
    }

    public String getLocalPushType(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns "" when unset; the stored value is whatever string callers passed in.
        return sp.getString(SP_NAME_PUSH_TYPE, "");
    }

    /**
     * Delegates to the given type without checking accept(), so the caller picks the provider.
     */
    public void saveDeviceToken(Context mContext, PushType pushType, String deviceToken) {
        pushType.saveDeviceToken(mContext, deviceToken);
    }

    public void cleanDeviceToken(Context mContext) {
        // Every type is cleared, not only accepted ones, so a token left by a provider that no
        // longer matches is removed too.
        for (PushType pushType : PushType.values()) {
            pushType.cleanDeviceToken(mContext);
        }
        // 清理本地缓存token
        setLocalCacheDeviceToken(mContext, "");
    }


    /**
     * Takes an Activity: Huawei hands it to HMSPushHelper, Umeng records an app start, and Xiaomi
     * does nothing.
     */
    public void onCreate(Activity act) {
        for (PushType pushType : PushType.values()) {
            if (pushType.accept()) {
                pushType.onCreate(act);

            }
        }
    }

    public void onDestroy(Activity act) {
        for (PushType pushType : PushType.values()) {
            if (pushType.accept()) {
                pushType.onDestroy(act);

            }
        }
    }

    /**
     * The operations each provider implements; accept() gates which providers the manager's loops
     * run.
     */
    public interface IPush {
        void init(Context mContext);

        void initWhenNot(Context mContext);

        void saveDeviceToken(Context mContext, String data);

        void cleanDeviceToken(Context mContext);

        void onCreate(Activity act);

        void onDestroy(Activity act);

        boolean accept();
    }

    public enum PushType implements IPush {
        /**
         * Xiaomi is set up in init and has empty activity hooks.
         */
        xiaomi(3) {

            @Override
            public void init(Context mContext) {
                MiPushHelper.init(mContext);
            }

            @Override
            public void initWhenNot(Context mContext) {
                if (!MiPushHelper.isInit(mContext)) {
                    init(mContext);
                }
            }

            @Override
            public void saveDeviceToken(Context mContext, String deviceToken) {
                MiPushHelper.saveDeviceToken(mContext, deviceToken);
            }

            @Override
            public void cleanDeviceToken(Context mContext) {
                MiPushHelper.cleanDeviceToken(mContext);
            }

            @Override
            public void onCreate(Activity act) {
            }

            @Override
            public void onDestroy(Activity act) {

            }

            @Override
            public boolean accept() {
                return MiPushHelper.isXiaoMi();
            }
        },
        /**
         * Huawei's init and initWhenNot are empty; its setup goes through HMSPushHelper.onCreate
         * and onDestroy with an Activity.
         */
        huawei(8) {

            @Override
            public void init(Context mContext) {
            }

            @Override
            public void initWhenNot(Context mContext) {
            }

            @Override
            public void saveDeviceToken(Context mContext, String deviceToken) {
                HMSPushHelper.saveDeviceToken(mContext, deviceToken);
            }

            @Override
            public void cleanDeviceToken(Context mContext) {
                HMSPushHelper.cleanDeviceToken(mContext);
            }

            @Override
            public void onCreate(Activity act) {
                HMSPushHelper.onCreate(act);
            }

            @Override
            public void onDestroy(Activity act) {
                HMSPushHelper.onDestroy(act);
            }


            @Override
            public boolean accept() {
                return HMSPushHelper.isHuaWei();
            }
        },
        umeng(5){
            @Override
            public void init(Context mContext) {
                UmengPushHelper.init(mContext);
            }

            @Override
            public void initWhenNot(Context mContext) {
                if (!UmengPushHelper.isInit(mContext)){
                    init(mContext);
                }
            }

            @Override
            public void saveDeviceToken(Context mContext, String deviceToken) {
                UmengPushHelper.saveDeviceToken(mContext,deviceToken);
            }

            @Override
            public void cleanDeviceToken(Context mContext) {
                UmengPushHelper.cleanDeviceToken(mContext);
            }

            @Override
            public void onCreate(Activity act) {
                PushAgent.getInstance(act).onAppStart();
            }

            @Override
            public void onDestroy(Activity act) {
            }

            // Calls the other two constants' accept(), so it always runs both device checks and
            // follows any change to them.
            @Override
            public boolean accept() {
                //当不是小米并且不是华为的话都拿umeng token。
                return !PushType.xiaomi.accept() && !PushType.huawei.accept();
            }
        };
        /**
         * Numeric id per provider (Xiaomi 3, Umeng 5, Huawei 8), read through getType; the numbers
         * do not follow the declaration order.
         */
        private int type;

        PushType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }


}
