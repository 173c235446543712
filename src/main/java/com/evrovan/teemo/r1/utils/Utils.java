package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.social.httptmp.http.RequestParams;
import com.evrovan.upd.x1.utils.NativeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Free bytes on external storage, or 0 when it is not mounted.
     */
    public static long getSDAvailableSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * versionCode of the app, or -1 when it cannot be read.
     */
    public static int getVersionCode() {
        return VersionUtils.getVersionCode(MyApplication.getInstance());
    }

    /**
     * versionName of the app, or "" when it cannot be read.
     */
    public static String getVersion() {
        Context context = MyApplication.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }

    public static String encodeMD5String(String str) {
        return MD5Utils.encodeMD5String(str);
    }

    /**
     * Signs the parameters already put into params: they are sorted by name, joined as
     * "k1=v1&k2=v2" and signed with NativeUtils.sign. The caller puts the result under "sig".
     */
    public static String getSig(RequestParams params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsToMap(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return NativeUtils.sign(sb.toString());
    }

    /**
     * The name/value pairs of params, read back from its url-encoded getParamString() and sorted
     * by name.
     */
    static Map<String, String> paramsToMap(RequestParams params) {
        Map<String, String> map = new TreeMap<String, String>();
        String query = params == null ? null : params.getParamString();
        if (isEmpty(query)) {
            return map;
        }
        try {
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        return map;
    }
}
