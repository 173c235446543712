/*
 * Holds the server config once setCib supplies it and compares its Android version codes with the
 * installed app's code to decide whether an update should be offered. clear drops the config, so
 * checks report no update until a config is set again.
 */
package com.evrovan.teemo.r1.utils;

import android.text.TextUtils;

import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;

public class VersionNotifyUtils {
    private static VersionNotifyUtils mInstance = null;
    private ConfigInfo cib =null;
    private boolean hasNewVersion = false;

    private VersionNotifyUtils(){

    }

    public static VersionNotifyUtils getInstance(){
        if(mInstance == null){
            mInstance = new VersionNotifyUtils();
        }
        return mInstance;
    }

    /**
     * Returns true when the installed code is below either versionCode or manualUpdateCode. For
     * example, installed 12 with versionCode "12" and manualUpdateCode "13" gives true. An empty
     * versionCode gives false even when manualUpdateCode is higher, and a non-numeric code makes
     * parseInt throw. With no config the method returns false and leaves the hasNewVersion field
     * as it was.
     */
    public boolean hasNewVersion(){
        boolean result = false;
        if(cib != null){
            int manaulUpdateCode = 0;
            int currentVersionCode = AppInfoUtils.getVersionCode();
            String vc = cib.androidV.versionCode;
            String muc = cib.androidV.manualUpdateCode;
            if(!TextUtils.isEmpty(muc)) manaulUpdateCode = Integer.parseInt(muc);
            if(!TextUtils.isEmpty(vc)){
                int versionCode = Integer.parseInt(vc);
                if(currentVersionCode < versionCode || currentVersionCode < manaulUpdateCode){
                    hasNewVersion = true;
                }else{
                    hasNewVersion = false;
                }
            }else{
                hasNewVersion = false;
            }
            result = hasNewVersion;
        }
        return result;
    }

    public void setCib(ConfigInfo cib) {
        this.cib = cib;
    }

    public ConfigInfo getCib() {
        return cib;
    }

    public void clear(){
        if(cib != null){
            cib=null;
        }
    }
}
