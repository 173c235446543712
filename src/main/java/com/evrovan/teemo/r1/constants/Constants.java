/*
 * Gathers app-wide static values: broadcast action strings, tracking tags, share and payment
 * state, storage paths, SDK app ids and keys, DNS retry settings, and a product-model enum. Fields
 * that are not final are shared mutable state, and any class can reassign them at runtime. The
 * storage paths are fixed when the class is initialised. The picture, screenshot and apk
 * directories are built from SAVEBASEPATH at that point, so reassigning SAVEBASEPATH later leaves
 * them unchanged.
 */
package com.evrovan.teemo.r1.constants;

import android.os.Environment;

import com.evrovan.teemo.r1.bean.social.bean.AllUserInfo;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;

public class Constants {

    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_APP_ID = "app_id";

    /**
     * Actions are matched as exact text, so editing a string here stops it matching any sender or
     * receiver that still uses the old value.
     */
    public static final String ACTION_MESSAGE_RECEIVE="com.evrovan.pushservice.action.message.RECEIVE";
    public static final String ACTION_MESSAGE_CLICK="com.evrovan.pushservice.action.message.CLICK";

    public static final String ACTION_BIND_RECEIVE             = "com.evrovan.pushservice.action.bind.RECEIVE";//绑定成功通知
    public static final String ACTION_PUSH_STATE_CONN          = "com.evrovan.pushservice.action.pushstate.conn";//连接push服务
    public static final String ACTION_PUSH_STATE_UNCONN        = "com.evrovan.pushservice.action.pushstate.unconn";//断开连接push服务

    public static final String ACTION_TIMELINE_NEWS = "com.evrovan.r1.tcp.action.timeline_news";
    public static final String ACTION_PERMISSION = "com.evrovan.r1.tcp.action.permission";
    public static final String ACTION_FEED_ACTION_SUCCESS = "com.evrovan.r1.feed.action.success";
    public static final String ACTION_FEED_ACTION_FAIL = "com.evrovan.r1.feed.action.fail";
    public static final String ACTION_FEED_COMMENT_ACTION_SUCCESS = "com.evrovan.r1.feed.comment.action.success";
    public static final String ACTION_FEED_COMMENT_DELETE_ACTION_SUCCESS = "com.evrovan.r1.feed.comment.delete.action.success";
    public static final String ACTION_FEED_LIKE_ACTION_SUCCESS = "com.evrovan.r1.feed.like.action.success";
    public static final String ACTION_FEED_ACTION_BANNER_SUCCESS = "com.evrovan.r1.feed.action.banner.success";
    public static final String ACTION_FEED_FEED_DELETE_ACTION_SUCCESS = "com.evrovan.r1.feed.delete.action.success";

    public static String recorder_extension = ".ini";

    public final static String TRAC_TAG_WXTIMELINE = "wxtimeline";//微信朋友圈
    public final static String TRAC_TAG_WXSCENESESSION = "wxscenesession";//微信好友
    public final static String TRAC_TAG_WEIBOTIMELINE = "weibotimeline";//微博

    //页面打点常量
    public static final String TRAC_PAGE_FEED_DETAIL = "feed_detail";
    public static final String TRAC_PAGE_FEED_HOME = "feedhome";
    public static final String TRAC_PAGE_FEED_NOTICE = "notice";

    public static int shareType = 100; //100分享给2 101给3 102给6 103给7 104任务 105评论

    /**
     * Not final and has no logic here; it holds whatever value code last assigned.
     */
    public static boolean shareFlag = false;

    public static String payErrcode = "0"; //	-1 请求接口失败 -2 用户取消 -3 服务返回错误 1 应该为wxpay类型 2 已经支付过了 3 用户参数错误

    /**
     * 存储视频的路径
     * 谁的视频，在谁的手机里保存
     */
    public static final String SAVEVIDEOPATH = Environment.getExternalStorageDirectory().toString() +
            File.separator + Environment.DIRECTORY_DCIM + File.separator + "TMVideo" + File.separator;

    //应用存储总目录
    public static String SAVEBASEPATH = Environment.getExternalStorageDirectory().toString() +
            File.separator + "TangMao" + File.separator +
            Utils.encodeMD5String("TangMao") + File.separator;

    //存储图片的目录
    public static final String SAVEPICPATH = SAVEBASEPATH + "tangmao" + File.separator;

    /**
     * 存储截屏图片的路径，临时使用
     */
    public static final String TeemoHomeScreenShotPath = SAVEBASEPATH +
            "screenshot" + File.separator;

    /**
     * 用户用量信息
     */
    public static AllUserInfo aui = new AllUserInfo();

    /**
     * 是否启用公钥
     */
    public static boolean enablePubKey = true;

    /**
     * 签名用密钥
     */
    public static final String SIG_SECRET_KEY = "";
    /**
     * 数据加解密密钥
     */
    public static final String DES_SECRET_KEY = "";

    /**
     * QQ分享ID
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * QQ分享key
     */
    public static final String QQ_APP_SERCRET = "YOUR_QQ_APP_SECRET";
    /**
     * HTTP版本
     */
    public static byte HttpVersion = 2;
    /**
     * TCP版本
     */
    public static byte TCPVersion = 4;


    public static String connectFail = "connect fail";
    public static String connectRefused = "connect refused";

    /**
     * 反馈最多图片上传数
     */
    public static int uploadMax = 9;

    //--------更新文件存储路径-----------
    public static final String SAVEAPKPATH = SAVEBASEPATH + "apk" + File.separator;
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    public static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";

    public static final String PASSPORT_DEFAULT_QQ_APP_ID = "YOUR_PASSPORT_QQ_APP_ID";
    public static final String PASSPORT_CLIENT_ID = "YOUR_PASSPORT_CLIENT_ID";
    public static final String PASSPORT_CLIENT_SECRET = "YOUR_PASSPORT_CLIENT_SECRET";

    //-----DNS相关-------
    public static int dnsFailMaxTimes = 10;//DNS连接失败超过多少次后重新查询一次DNS
    /**
     * Evaluates to 1000*60*60*24 = 86,400,000, which is one day in milliseconds. The product fits
     * in int arithmetic before it is widened to long.
     */
    public static long dnsCacheDays = 1000 * 60 * 60 * 24;//DNS缓存的时效性

    /**
     * Maps each numeric product code to a display name. The codes do not follow declaration order
     * (M2C is 21, R1APP is 10), and R1APP exists only here, not in ProductionVersion.
     */
    public enum ProductionVersionType {
        T1(1, "T1"),
        T2(2, "T2"),
        E1(3, "E1"),
        M1(4, "M1"),
        M1C(5, "Color"),//Color M1
        M2(6, "M2"),
        T2B(7, "Basic"),//Basic T2
        T3(8, "T3"),
        B2(9, "B2"),
        M2C(21, "M2C"),
        R1APP(10, "R1");

        /**
         * The constructor always overwrites these initial values, so each constant carries the
         * value and name given in its declaration.
         */
        private int value = 0;
        private String name = "";

        ProductionVersionType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName(){
            return name;
        }

        /**
         * Scans values() in order and returns the name of the first constant whose code matches;
         * the codes are distinct, so at most one matches. For example, 21 gives "M2C", 5 gives
         * "Color", 10 gives "R1", and 11 matches nothing and returns an empty string, never null.
         */
        public static String getProductionVersionName(int product_version) {
            String result = "";
            for (ProductionVersionType p : ProductionVersionType.values()) {
                if (p.getValue() == product_version) {
                    result = p.getName();
                    break;
                }
            }
            return result;
        }
    }
}
