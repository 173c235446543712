/*
 * Holds one device's reported status and settings, parsed from JSON through Gson keys. It also
 * keeps two local values: an HH:mm text built from the update stamp, and a transient TeemoScrollUp
 * object. getUpdateDate is the only logic; it derives the display time on demand and stores it
 * back into updateDate.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.google.gson.annotations.SerializedName;
import com.evrovan.teemo.r1.bus.message.TeemoScrollUp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设备信息
 */
public class DeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("halted") public int halted;              // 是否停机，1为手表停机
    @SerializedName("bind_day") public int bindDays;           // 已绑定天数
    @SerializedName("online") public int online;               // 是否在线
    @SerializedName("status_signal") public int signal;        // 当前信号强度，数值越高信号越好
    @SerializedName("status_bright") public int bright;         // 手表屏幕亮度
    @SerializedName("status_volume") public int volume;         //手表铃声音量，数值越高音量越高
    @SerializedName("status_hand") public int hands;
    @SerializedName("status_power_percent") public int power_percent;    // 手表当前剩余电量百分比，0-100，数值越高，电量越高
    @SerializedName("voice_used") public int voice_used;         //已使用语音消息数
    @SerializedName("status_stamp") public long updateStamp;     // 信息更新时间戳
    @SerializedName("udid")  public String deviceId;         // 设备唯一标识
    @SerializedName("product_version") public int product_version;  // 设备硬件版本号
    @SerializedName("voice_remainder") public int voiceRemainder;   //剩余语音消息

    @SerializedName("bind_date") public String bindDate;        // 手表绑定时间
    @SerializedName("age_category") public String age_category;        // 年龄段
    @SerializedName("wifi_status") public int wifi_status;

    /**
     * new Date takes updateStamp as milliseconds since the epoch, and the formatter uses the
     * default time zone. So a stamp of 0 reads as 00:00 only where that zone is UTC. Each call
     * overwrites updateDate, so the field matches updateStamp only after this method has run.
     */
    public String getUpdateDate() {
        Date dd = new Date(updateStamp);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        updateDate = formatter.format(dd);
        return updateDate;
    }

    public String updateDate;       // 信息更新时间，格式HH:mm，本地生成用于显示

    @SerializedName("valid_date") public String validDate;         // 手表有效期

    @SerializedName("valid_day") public int validDays;           // 手表有效期剩余天数

    @SerializedName("expired") public int expired;                   // 是否过期，1为手表过期

    @SerializedName("geo_mode") public int geo_mode;
    @SerializedName("phone") public String phone;
    @SerializedName("version") public String version;
    @SerializedName("user_id") public String user_id;
    @SerializedName("mac") public String mac;
    @SerializedName("morningscheme") public int morningscheme;
    @SerializedName("stoyscheme") public int stoyscheme;
    @SerializedName("house_number") public String house_number;
    @SerializedName("scene_support") public int scene_support;
    @SerializedName("alarm_support") public int alarm_support;
    @SerializedName("charging") private int charging;
    @SerializedName("status_power") public int power;
    @SerializedName("scening") public int scening;
    @SerializedName("watch_setting") public Watch_Setting watch_setting = new Watch_Setting();

    /**
     * A non-static inner class, so each Watch_Setting belongs to an enclosing DeviceBean. All of
     * its switches and counters are plain ints.
     */
    public class Watch_Setting implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("accept_carrier_sms") public int accept_carrier_sms;
        @SerializedName("scene_holiday_off") public int scene_holiday_off;
        @SerializedName("contact_filter_closed") public int contact_filter_closed;
        @SerializedName("auto_answer_call") public int auto_answer_call;   //是否开启来电自动接听
        @SerializedName("strange_sms_filter") public int strange_sms_filter;   //是否打开陌生人短信过滤功能
        @SerializedName("sms_upload_switch") public int sms_upload_switch;   //是否开启短信上传功能，0为关闭，1为开启
        @SerializedName("headline_switch") public int headline_switch;   //是否开启头条推送
        @SerializedName("headline_data_lane") public int headline_data_lane;   //头条资讯数据通道选择开关
        @SerializedName("cloud_image_sync") public int cloud_image_sync;   //是否开启云端图片同步
        @SerializedName("game_play_count") public int game_play_count;   //每天进入游戏次数

    }

    /**
     * Transient, so Java serialization skips it. DeviceBean is Serializable and Object is its
     * first non-serializable superclass, so no field initializer runs on deserialization and this
     * field comes back null.
     */
    public transient TeemoScrollUp teemoScrollUp = new TeemoScrollUp();
    public DeviceBean() {
    }


}
