/*
 * Describes fallback server endpoints parsed from JSON with Gson: one ServerInfo holding an
 * address and port for each of four transports (http, https, tcp and tcps). Every nested object is
 * created by its field initializer. A reply that leaves out a key therefore still yields non-null
 * objects, whose host and port are null.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FailOverConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("server")
    public ServerInfo server = new ServerInfo();


    public static class ServerInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("http")
        public Http http = new Http();
        @SerializedName("https")
        public Https https = new Https();
        @SerializedName("tcp")
        public Tcp tcp = new Tcp();
        @SerializedName("tcps")
        public Tcps tcps = new Tcps();

        public static final class Http implements Serializable {

            private static final long serialVersionUID = 1L;

            /**
             * The JSON key is "ip", but the value is stored in host. The port is kept as text, not
             * as a number.
             */
            @SerializedName("ip")
            public String host;
            @SerializedName("port")
            public String port;
            /**
             * Has no SerializedName, so Gson matches it by field name. When the JSON lacks it, the
             * default "http" remains, just as "https" does in Https.
             */
            public String protocol = "http";

        }

        public static final class Https implements Serializable {

            private static final long serialVersionUID = 1L;

            @SerializedName("ip")
            public String host;
            @SerializedName("port")
            public String port;
            public String protocol = "https";

        }

        public static final class Tcp implements Serializable {

            private static final long serialVersionUID = 1L;

            @SerializedName("ip")
            public String host;
            @SerializedName("port")
            public String port;

        }

        public static final class Tcps implements Serializable {

            private static final long serialVersionUID = 1L;

            @SerializedName("ip")
            public String host;
            @SerializedName("port")
            public String port;

        }

    }
}
