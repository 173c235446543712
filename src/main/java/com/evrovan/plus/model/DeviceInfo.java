/*
 * Collects device and app descriptors. The constructor fills brand, model, OS version and API
 * level from android.os.Build and sets osName and romName to "ANDROID". Every other field stays
 * null until its setter runs. String setters cut oversized values rather than rejecting them. The
 * three storage sizes are boxed Longs, so an unset size stays null and can be told apart from
 * zero.
 */
package com.evrovan.plus.model;

import android.os.Build;

@SuppressWarnings({"CanBeFinal"})
public class DeviceInfo {

    private String brand;
    private String model;
    private String appName;
    private String appVer;
    private String appSign;
    private String osName;
    private String osVer;
    private String imsi;
    private String imei;
    private String mac;
    private String iccid;
    private String resolution;

    private String lang;
    private String country;
    private String romName;
    private String softId;
    private String sdk;
    private String kernel;
    private String cpu;

    private int api;
    // Boxed so that null means the size was never set; setSdcard, setRom and setRam store whatever
    // is passed, including null or negative values, with no range check.
    private Long sdcard;
    private Long rom;
    private Long ram;

    public DeviceInfo() {
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.osName = "ANDROID";
        this.osVer = Build.VERSION.RELEASE;
        this.romName = "ANDROID";
        this.api = Build.VERSION.SDK_INT;
    }

    public int getApi() {
        return api;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getImei() {
        return imei;
    }

    public String getKernel() {
        return kernel;
    }

    public String getLang() {
        return lang;
    }

    public String getMac() {
        return mac;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVer() {
        return osVer;
    }

    public String getSdk() {
        return sdk;
    }

    public String getSoftId() {
        return softId;
    }

    public void setAppName(String appName) {
        // App name and signature keep at most 128 characters: longer input is cut to its first
        // 128, and null is stored as null.
        this.appName = appName != null && appName.length() > 128 ? appName.substring(0, 128) : appName;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign != null && appSign.length() > 128 ? appSign.substring(0, 128) : appSign;
    }

    public void setAppVer(String appVer) {
        // Every other string setter caps at 32 characters: a 40-character value keeps characters 0
        // to 31, while a 32-character value is stored unchanged because the test is strictly
        // greater than 32.
        this.appVer = appVer != null && appVer.length() > 32 ? appVer.substring(0, 32) : appVer;
    }

    public void setCountry(String country) {
        this.country = country != null && country.length() > 32 ? country.substring(0, 32) : country;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu != null && cpu.length() > 32 ? cpu.substring(0, 32) : cpu;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid != null && iccid.length() > 32 ? iccid.substring(0, 32) : iccid;
    }

    public void setImei(String imei) {
        this.imei = imei != null && imei.length() > 32 ? imei.substring(0, 32) : imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi != null && imsi.length() > 32 ? imsi.substring(0, 32) : imsi;
    }

    public void setKernel(String kernel) {
        this.kernel = kernel != null && kernel.length() > 32 ? kernel.substring(0, 32) : kernel;
    }

    public void setLang(String lang) {
        this.lang = lang != null && lang.length() > 32 ? lang.substring(0, 32) : lang;
    }

    public void setMac(String mac) {
        this.mac = mac != null && mac.length() > 32 ? mac.substring(0, 32) : mac;
    }

    public void setRam(Long ram) {
        this.ram = ram;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution != null && resolution.length() > 32 ? resolution.substring(0, 32) : resolution;
    }

    public void setRom(Long rom) {
        this.rom = rom;
    }

    public void setSdcard(Long sdcard) {
        this.sdcard = sdcard;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk != null && sdk.length() > 32 ? sdk.substring(0, 32) : sdk;
    }

    public void setSoftId(String softId) {
        this.softId = softId != null && softId.length() > 32 ? softId.substring(0, 32) : softId;
    }

}
