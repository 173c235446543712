/*
 * Holds a device's configuration values and turns single changes into small JSON strings. The
 * instance side keeps the full state: int switches, a Baby_Protect_Config tree with a createCopy
 * at every level, the installed app list and a BabyProtect block. The static create*Config methods
 * work only on their arguments, and each wraps one value or one serialized sub-object under its
 * key. Four of them place a baby protection part one level deeper, under baby_protect_config.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.google.gson.annotations.SerializedName;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备配置详情
 */
@NBSInstrumented
public class DeviceConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = DeviceConfig.class.getSimpleName();

    /**
     * Each int below has its own static creator that sends it alone. For example, home_alert goes
     * through createHomeAlertConfig.
     */
    public int home_alert;
    public int admin_auto_answer;
    public int member_auto_answer;
    public int auto_record;
    public int album_to_feed;
    public int screen_saver;
    public int screen_saver_time;
    public Baby_Protect_Config baby_protect_config = new Baby_Protect_Config();
    public List<AppInfo> installed_apps = new ArrayList<>();
    public BabyProtect baby_protect = new BabyProtect();

    public DeviceConfig() {
    }

    /**
     * 浅拷贝
     */
    public DeviceConfig createCopy() {
        // The int fields are copied, and baby_protect_config is copied through its own createCopy
        // down to each Time_Config and AppInfo. installed_apps and baby_protect, however, are the
        // same objects as in the source. Adding to the copy's installed_apps list or changing its
        // baby_protect therefore also changes this instance.
        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.home_alert = home_alert;
        deviceConfig.admin_auto_answer = admin_auto_answer;
        deviceConfig.member_auto_answer = member_auto_answer;
        deviceConfig.auto_record = auto_record;
        deviceConfig.album_to_feed = album_to_feed;
        deviceConfig.screen_saver = screen_saver;
        deviceConfig.screen_saver_time = screen_saver_time;
        deviceConfig.baby_protect_config = baby_protect_config.createCopy();
        deviceConfig.installed_apps = installed_apps;
        deviceConfig.baby_protect = baby_protect;
        return deviceConfig;
    }

    /**
     * A non-static inner class of DeviceConfig. createCopy builds the new AppInfo inside the same
     * enclosing instance and copies all four fields, the strings by reference.
     */
    public class AppInfo extends BaseSeriableBean {
        @SerializedName("name") public String appName;
        public String icon_url;
        public String package_name;
        /**
         * Read by convert2AppConfig, where only the value 1 puts package_name into app_config.
         */
        public int swOpen;

        public AppInfo() {
        }

        public AppInfo createCopy() {
            AppInfo appInfo = new AppInfo();
            appInfo.appName = appName;
            appInfo.icon_url = icon_url;
            appInfo.package_name = package_name;
            appInfo.swOpen = swOpen;
            return appInfo;
        }
    }

    /**
     * Each createCopy in this tree returns a new object at every level, so a copy can be edited
     * without changing the source. It calls createCopy on all four children, so none of them may
     * be null.
     */
    public static class Baby_Protect_Config extends BaseSeriableBean {
        public String baby_id;
        public Time_App_Config time_app_config = new Time_App_Config();
        public Password_config password_config = new Password_config();
        public Eye_Protect eye_protect = new Eye_Protect();
        public Light_Filter light_filter = new Light_Filter();

        public Baby_Protect_Config() {
        }

        public Baby_Protect_Config createCopy() {
            Baby_Protect_Config baby_protect_config = new Baby_Protect_Config();
            baby_protect_config.baby_id = baby_id;
            baby_protect_config.time_app_config = this.time_app_config.createCopy();
            baby_protect_config.password_config = this.password_config.createCopy();
            baby_protect_config.eye_protect = this.eye_protect.createCopy();
            baby_protect_config.light_filter = this.light_filter.createCopy();
            return baby_protect_config;
        }

        public static class Time_App_Config extends BaseSeriableBean{
            @SerializedName("switch") public int time_switch;  // 应用管控总开关
            public List<Time_Config> time_config = new ArrayList<>();
            /**
             * Package names, rebuilt from appInfoList by convert2AppConfig.
             */
            public List<String> app_config = new ArrayList<>();
            public transient List<AppInfo> appInfoList = new ArrayList<>();  //配置界面传过来的应用列表

            /**
             * Rebuilds app_config from appInfoList, keeping package_name of each entry whose
             * swOpen is 1. For example, entries a(1), b(0), c(1) give [a, c]. The list is cleared
             * first, so a null or empty appInfoList leaves app_config empty. Duplicates in
             * appInfoList stay duplicated.
             */
            public void convert2AppConfig() {
                app_config.clear();
                if (appInfoList != null) {
                    for (int i = 0; i < appInfoList.size(); i++) {
                        if (appInfoList.get(i).swOpen == 1) {
                            app_config.add(appInfoList.get(i).package_name);
                        }
                    }
                }
            }

            public Time_App_Config() {
            }

            public Time_App_Config createCopy(){
                Time_App_Config time_app_config = new Time_App_Config();
                time_app_config.time_switch = time_switch;
                // new ArrayList copies the list, and the loop below walks time_config. Both
                // app_config and time_config must be non-null here, or a NullPointerException is
                // thrown.
                time_app_config.app_config = new ArrayList<String>(app_config);
                // Each Time_Config is copied rather than shared, so changing an entry's start or
                // switcher on the copy leaves the source untouched.
                List<Time_Config> mTimeConfig = new ArrayList<Time_Config>();
                for (Time_Config time_conf : time_config) {
                    mTimeConfig.add(time_conf.createCopy());
                }
                time_app_config.time_config = mTimeConfig;
                List<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
                // A null appInfoList, possible after deserialization since the field is transient,
                // gives the copy an empty list.
                if (appInfoList != null) {
                    for (AppInfo appInfo : appInfoList) {
                        mAppInfoList.add(appInfo.createCopy());
                    }
                }
                time_app_config.appInfoList = mAppInfoList;
                return time_app_config;
            }

            public static class Time_Config extends BaseSeriableBean{
                @SerializedName("week") public String week;
                @SerializedName("start") public int mStart;
                @SerializedName("end") public int mEnd;
                @SerializedName("switcher") public int mSwitch;

                public Time_Config() {
                }

                /**
                 * All four fields are ints or immutable strings, so this copy is fully independent
                 * of the source.
                 */
                public Time_Config createCopy(){
                    Time_Config time_config = new Time_Config();
                    time_config.week = week;
                    time_config.mStart = mStart;
                    time_config.mEnd = mEnd;
                    time_config.mSwitch = mSwitch;
                    return time_config;
                }
            }
        }

        public static class Password_config extends BaseSeriableBean{
            @SerializedName("password") public String mPassword;
            public int launch_app_password;  // 应用管控  关闭或修改需要密码
            public int unlock_app; //应用使用超时时，被锁的APP进行解锁密码

            public Password_config() {
            }

            public Password_config createCopy(){
                Password_config password_config = new Password_config();
                password_config.mPassword = mPassword;
                password_config.launch_app_password = launch_app_password;
                password_config.unlock_app = unlock_app;
                return password_config;
            }
        }

        public static class Eye_Protect  extends BaseSeriableBean{
            public int use_time;        // 使用时间
            public int rest_time;       // 休息时间
            public int switcher;        // 是否开启

            public Eye_Protect() {
            }

            public Eye_Protect createCopy(){
                Eye_Protect eye_protect = new Eye_Protect();
                eye_protect.use_time = use_time;
                eye_protect.rest_time = rest_time;
                eye_protect.switcher = switcher;
                return eye_protect;
            }
        }

        public static class Light_Filter extends BaseSeriableBean{
            @SerializedName("start") public int mStart;
            @SerializedName("end") public int mEnd;
            public int switcher;

            public Light_Filter() {
            }

            public Light_Filter createCopy(){
                Light_Filter mCopy = new Light_Filter();
                mCopy.mStart = mStart;
                mCopy.mEnd = mEnd;
                mCopy.switcher = switcher;
                return mCopy;
            }
        }
    }

    /**
     * Has no createCopy, and DeviceConfig.createCopy shares it by reference.
     */
    public static class BabyProtect implements Serializable{
        private static final long serialVersionUID = 1L;
        public List<Long> protect_babys;
        public TimeAlertConfig time_alert_config;
        public int time_alert;
        public int distance_alert;
        public int eye_protect;
        public int fun_time;

        /**
         * Starts with an empty protect_babys list and a TimeAlertConfig whose weekday and weekend
         * objects already exist, so nested fields can be set without null checks.
         */
        public BabyProtect() {
            protect_babys = new ArrayList<>();
            time_alert_config = new TimeAlertConfig();
        }

        /**
         * Returns a new TimeAlertConfig with identical weekday and weekend values. The result is
         * not assigned to time_alert_config, so the caller must store it where needed.
         */
        public TimeAlertConfig createDefautTimeAlertConfig() {
            TimeAlertConfig timeAlertConfig = new TimeAlertConfig();
            timeAlertConfig.control_type = 1;

            timeAlertConfig.weekday.from = 480;
            timeAlertConfig.weekday.to = 1320;
            timeAlertConfig.weekday.use_time = 20;
            timeAlertConfig.weekday.rest_time = 45;

            timeAlertConfig.weekend.from = 480;
            timeAlertConfig.weekend.to = 1320;
            timeAlertConfig.weekend.use_time = 20;
            timeAlertConfig.weekend.rest_time = 45;
            return timeAlertConfig;
        }

        /**
         * A non-static inner class of BabyProtect, and Weekday and Weekend are inner to it, so
         * each needs an enclosing instance. The constructor creates both, so neither starts null.
         */
        public class TimeAlertConfig implements Serializable{
            /**
             * Serialized under the key type, not control_type.
             */
            @SerializedName("type") public int control_type;
            public Weekday weekday;
            public Weekend weekend;

            public TimeAlertConfig() {
                weekday = new Weekday();
                weekend = new Weekend();
            }
            public class Weekday implements Serializable {
                public int from;
                public int to;
                public int use_time;
                public int rest_time;
            }

            public class Weekend implements Serializable {
                public int from;
                public int to;
                public int use_time;
                public int rest_time;
            }
        }

    }

    /**
     * Serializes the given Time_App_Config with JsonUtils.toJson and parses that text back into a
     * JSONObject. It then nests the object as {"baby_protect_config":{"time_app_config":{...}}}.
     * Any exception is only printed; the method still returns final_json_obj, which may then lack
     * the nested keys.
     */
    public static String createTimeAgreementConfig (Baby_Protect_Config.Time_App_Config time_agrree_config) {
        String sub_json_str = JsonUtils.toJson(time_agrree_config);
        JSONObject final_json_obj = new JSONObject();
        try {
            JSONObject baby_protect_json_obj = new JSONObject();
            JSONObject sub_json = NBSJSONObjectInstrumentation.init(sub_json_str);
            baby_protect_json_obj.put("time_app_config", sub_json);
            final_json_obj.put("baby_protect_config", baby_protect_json_obj);
            LogUtils.d(TAG, "baby_protect_config:" + final_json_obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The instanceof test holds for final_json_obj, so the string comes from
        // NBSJSONObjectInstrumentation.toString. Every creator below ends the same way.
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    /**
     * Same steps as createTimeAgreementConfig, with the Password_config nested under
     * baby_protect_config.password_config.
     */
    public static String createPasswordConfig (Baby_Protect_Config.Password_config password_config){
        String sub_json_str = JsonUtils.toJson(password_config);
        JSONObject final_json_obj = new JSONObject();
        try {
            JSONObject baby_protect_json_obj = new JSONObject();
            JSONObject sub_json = NBSJSONObjectInstrumentation.init(sub_json_str);
            baby_protect_json_obj.put("password_config", sub_json);
            final_json_obj.put("baby_protect_config", baby_protect_json_obj);
            LogUtils.d(TAG, "baby_protect_config:" + final_json_obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    /**
     * Same steps, giving {"baby_protect_config":{"eye_protect":{...}}}.
     */
    public static String createEyeProtectConfig (Baby_Protect_Config.Eye_Protect eye_protect){
        String sub_json_str = JsonUtils.toJson(eye_protect);
        JSONObject final_json_obj = new JSONObject();
        try {
            JSONObject baby_protect_json_obj = new JSONObject();
            JSONObject sub_json = NBSJSONObjectInstrumentation.init(sub_json_str);
            baby_protect_json_obj.put("eye_protect", sub_json);
            final_json_obj.put("baby_protect_config", baby_protect_json_obj);
            LogUtils.d(TAG, "baby_protect_config:" + final_json_obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    /**
     * Same steps, with the sub-key light_filter.
     */
    public static String createLightFilterConfig (Baby_Protect_Config.Light_Filter light_filter){
        String sub_json_str = JsonUtils.toJson(light_filter);
        JSONObject final_json_obj = new JSONObject();
        try {
            JSONObject baby_protect_json_obj = new JSONObject();
            JSONObject sub_json = NBSJSONObjectInstrumentation.init(sub_json_str);
            baby_protect_json_obj.put("light_filter", sub_json);
            final_json_obj.put("baby_protect_config", baby_protect_json_obj);
            LogUtils.d(TAG, "baby_protect_config:" + final_json_obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    /**
     * Unlike the four creators above, puts the serialized BabyProtect directly under the top-level
     * key baby_protect, with no baby_protect_config wrapper.
     */
    public static String createBabyProtectConfig (BabyProtect babyProtect){
        String sub_json_str = JsonUtils.toJson(babyProtect);
        JSONObject final_json_obj = new JSONObject();
        try {
            JSONObject json_obj = NBSJSONObjectInstrumentation.init(sub_json_str);
            final_json_obj.put("baby_protect", json_obj);
            LogUtils.d(TAG, "BabyProtect:" + final_json_obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    /**
     * Builds a one-key object from the argument; for example, 1 gives {"home_alert":1}. The
     * creators below do the same for their own key.
     */
    public static String createHomeAlertConfig(int home_alert) {
        JSONObject final_json_obj = new JSONObject();
        try {
            final_json_obj.put("home_alert", home_alert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    public static String createAdminAutoAnswerConfig(int admin_auto_answer) {
        JSONObject final_json_obj = new JSONObject();
        try {
            final_json_obj.put("admin_auto_answer", admin_auto_answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    public static String createMemberAutoAnswerConfig(int member_auto_answer) {
        JSONObject final_json_obj = new JSONObject();
        try {
            final_json_obj.put("member_auto_answer", member_auto_answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    public static String createAutoRecordConfig(int auto_record) {
        JSONObject final_json_obj = new JSONObject();
        try {
            final_json_obj.put("auto_record", auto_record);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    public static String createAlbum2FeedConfig(int album_to_feed) {
        JSONObject final_json_obj = new JSONObject();
        try {
            final_json_obj.put("album_to_feed", album_to_feed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    public static String createScreenSaverConfig(int screen_saver) {
        JSONObject final_json_obj = new JSONObject();
        try {
            final_json_obj.put("screen_saver", screen_saver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }

    /**
     * The value is put as given; no range is checked.
     */
    public static String createScreenSaverTimeConfig(int screen_saver_time) {
        JSONObject final_json_obj = new JSONObject();
        try {
            final_json_obj.put("screen_saver_time", screen_saver_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !(final_json_obj instanceof JSONObject) ? final_json_obj.toString() : NBSJSONObjectInstrumentation.toString((JSONObject)final_json_obj);
    }
}
