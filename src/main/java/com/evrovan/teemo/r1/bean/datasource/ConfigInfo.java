/*
 * Models a server-provided configuration read through Gson: a ServerInfo that holds one host and
 * port pair per endpoint kind, an AndroidVersion record, and two int flags. Each endpoint pair is
 * read from the JSON keys "ip" and "port". Field initializers create every nested object, so a
 * freshly constructed instance can be walked without null checks before any JSON is applied. The
 * nested types only carry data and have no behaviour of their own.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ConfigInfo.class.getSimpleName();
    @SerializedName("server") public ServerInfo server = new ServerInfo();
    @SerializedName("android_version_latest") public AndroidVersion androidV = new AndroidVersion();
    @SerializedName("app_geo") public int appGeo;
    @SerializedName("reject_internal") public int reject_internal;

    public static void updateConfig() {
    }

    public static class ServerInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("http") public Http http = new Http();
        @SerializedName("https") public Https https = new Https();
        @SerializedName("tcp") public Tcp tcp = new Tcp();
        @SerializedName("tcps") public Tcps tcps = new Tcps();
        @SerializedName("website") public WebSite webSite = new WebSite();
        @SerializedName("failover") public FailOver failOver = new FailOver();
        /**
         * Starts as an empty string rather than null, unlike the endpoint host and port fields,
         * which stay null until they are set.
         */
        @SerializedName("qq_bind_ru") public String qq_bind_ru = "";

        public static class FailOver implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("ip") public String host;
            @SerializedName("port") public String port;
        }

        public static class WebSite implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("ip") public String host;
            @SerializedName("port") public String port;
        }

        public final static class Tcps implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("ip") public String host;
            @SerializedName("port") public String port;
        }

        public final static class Tcp implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("ip") public String host;
            @SerializedName("port") public String port;
        }

        public final static class Https implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("ip") public String host;
            @SerializedName("port") public String port;
            /**
             * Not annotated, so under Gson's default naming it maps to a JSON key named protocol.
             * When that key is absent, the initial "https" stays.
             */
            public String protocol = "https";
        }

        public final static class Http implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("ip") public String host;
            @SerializedName("port") public String port;
            public String protocol = "http";
        }
    }

    public class AndroidVersion implements Serializable{
        private static final long serialVersionUID = 1L;
        public String version;
        public String url;
        public String feature;
        public String update_required;
        public String manualUpdateCode;
        public String fileMD5;
        public String versionCode;

    }
}
