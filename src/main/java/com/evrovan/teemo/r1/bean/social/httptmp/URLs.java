/*
 * Keeps server endpoints as mutable static strings, seeded from fixed defaults when the class
 * loads. Each getter first calls updateUrl, so every lookup reloads the host config and returns
 * the endpoint on the current HTTPS host. Reading a field directly gives whatever the last update,
 * or the defaults, left there.
 */
package com.evrovan.teemo.r1.bean.social.httptmp;

import com.evrovan.teemo.r1.http.config.HostConfig;
import com.evrovan.teemo.r1.utils.HostConfigUtils;

public class URLs {
    public static int PORT = 8080;
    public static int HTTPS_PORT = 50443;
    /**
     * Computed once at load, so changing PORT later does not change DOMAIN_PORT or DOMAIN_NAME.
     */
    public static String DOMAIN_PORT = PORT+"";

    public static String DOMAIN_NAME = "http://203.0.113.10:" + DOMAIN_PORT;
    public static String DOMAINS_NAME = "https://203.0.113.10:" + HTTPS_PORT;

    public static String TCP_ADDRESS="203.0.113.10";

    public static int TCP_PORT = 59093;

    public static String FAIL_OVER_PORT="50443";
    public static String FAIL_OVER_IP="203.0.113.20";

    /**
     * Built only at load; updateUrl does not rebuild it, so it keeps the default host.
     */
    public static String SHARE_POST_URL = DOMAINS_NAME + "/share/add.do";


    public static String TIMELINE_USER_REPORT = DOMAINS_NAME + "/social/report.do";
    public static String TIMELINE_UPLOAD_PIC = DOMAINS_NAME + "/social/feed/photo/upload.do";
    public static String TIMELINE_BANNER_UPLOAD_PIC = DOMAINS_NAME + "/social/banner/upload.do";
    public static String TIMELINE_BANNER_EDIT = DOMAINS_NAME + "/social/banner/edit.do";

    /**
     * Rebuilds DOMAINS_NAME from the HTTPS section of the host config (loadHostConfig()), then
     * rebuilds every endpoint from it, so the endpoints always share one host.
     */
    public static void updateUrl(){
        HostConfig hostconfig = HostConfigUtils.loadHostConfig();
        DOMAINS_NAME = hostconfig.getHttps().getProtocol() + "://" + hostconfig.getHttps().getHost()
                + ":" + hostconfig.getHttps().getPort();
        TIMELINE_USER_REPORT = DOMAINS_NAME + "/social/report.do";
        TIMELINE_UPLOAD_PIC = DOMAINS_NAME + "/social/feed/photo/upload.do";
        TIMELINE_BANNER_UPLOAD_PIC = DOMAINS_NAME + "/social/banner/upload.do";
        TIMELINE_BANNER_EDIT = DOMAINS_NAME + "/social/banner/edit.do";
    }


    public static String getTIMELINE_USER_REPORT_URL(){
        updateUrl();
        return TIMELINE_USER_REPORT;
    }

    public static String getTIMELINE_UPLOAD_PIC(){
        updateUrl();

        return TIMELINE_UPLOAD_PIC;
    }

    public static String getTIMELINE_BANNER_UPLOAD_PIC(){
        updateUrl();
        return TIMELINE_BANNER_UPLOAD_PIC;
    }

    public static String getTIMELINE_BANNER_EDIT(){
        updateUrl();
        return TIMELINE_BANNER_EDIT;
    }


}
