/*
 * Models a JSON server block with host and port pairs for four endpoint kinds, read from the keys
 * ip and port. Unlike ConfigInfo.ServerInfo, it has no website, failover or qq_bind_ru entries.
 * Its nested types are separate classes from ConfigInfo's, so values cannot be assigned between
 * the two without copying each field.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FailOverConfig implements Serializable{
    private static final long serialVersionUID = 1L;
    @SerializedName("server") public ServerInfo server = new ServerInfo();

    public static class ServerInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("http") public Http http = new Http();
        @SerializedName("https") public Https https = new Https();
        @SerializedName("tcp") public Tcp tcp = new Tcp();
        @SerializedName("tcps") public Tcps tcps = new Tcps();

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
             * Not annotated, so under Gson's default naming it maps to the key protocol and keeps
             * "https" when that key is absent. Http does the same with "http".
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
}
