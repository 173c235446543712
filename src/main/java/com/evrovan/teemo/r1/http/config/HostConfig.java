/*
 * Holds the endpoints the app connects to: one host and port pair each for HTTP, HTTPS, TCP,
 * failover and website traffic. Each pair sits in its own nested holder whose fields start from
 * the class constants. The constructor is private, so instances come only from the static
 * factories, and each factory fills all five holders. createFromConfig copies sections from a
 * ConfigInfo and keeps a holder's defaults for any section that is absent. CONFIG_PATH names a
 * file under external storage.
 */
package com.evrovan.teemo.r1.http.config;

import android.os.Environment;

import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;

import java.io.File;

public class HostConfig {

    private static final String HTTP_IP = "api.service.example";
    private static final String HTTP_PORT = "80";
    private static final String HTTPS_IP = "api.service.example";
    private static final String HTTPS_PROT = "443";
    private static final String FAILOVER_IP = "203.0.113.10";
    private static final String FAILOVER_PORT = "443";
    private static final String TCP_IP = "im.service.example";
    private static final String TCP_PORT = "443";
    private static final String WEBSITE_IP = "www.service.example";
    private static final String WEBSITE_PORT = "80";

    /**
     * Built once at class load from the external storage root plus Teemo/host_config; it is public
     * and not final, so other code can reassign it.
     */
    public static String CONFIG_PATH = Environment.getExternalStorageDirectory() + File.separator + "Teemo" + File.separator +"host_config";

    /**
     * Private so that every instance goes through a factory that sets all five endpoint holders.
     */
    private HostConfig() {

    }

    /**
     * Every holder keeps its field defaults, so this returns the built-in HTTP, HTTPS, TCP,
     * failover and website endpoints.
     */
    public static HostConfig create() {
        HostConfig config = new HostConfig();
        config.setHttp(new Http());
        config.setHttps(new Https());
        config.setTcp(new Tcp());
        config.setWebSite(new WebSite());
        config.setFailOver(new FailOver());
        return config;
    }

    /**
     * Overrides host and port for HTTP, HTTPS and TCP with one shared address on three distinct
     * ports; website and failover keep their defaults.
     */
    public static HostConfig createTestEnv() {
        HostConfig config = new HostConfig();
        Http http = new Http();
        http.host = "203.0.113.20";
        http.port = "58080";
        config.setHttp(http);
        Https https = new Https();
        https.host = "203.0.113.20";
        https.port = "50443";
        config.setHttps(https);
        Tcp tp = new Tcp();
        tp.host = "203.0.113.20";
        tp.port = "59093";
        config.setTcp(tp);
        config.setWebSite(new WebSite());
        config.setFailOver(new FailOver());
        return config;
    }

    /**
     * Assigns the HTTP, HTTPS and TCP fields from the constants explicitly instead of relying on
     * the holder defaults; website and failover use their defaults.
     */
    public static HostConfig createReleaseConfig(){
        HostConfig config = new HostConfig();
        Http http = new Http();
        http.host = HTTP_IP;
        http.port = HTTP_PORT;
        config.setHttp(http);
        Https https = new Https();
        https.host = HTTP_IP;
        https.port = HTTPS_PROT;
        config.setHttps(https);
        Tcp tp = new Tcp();
        tp.host = TCP_IP;
        tp.port = TCP_PORT;
        config.setTcp(tp);
        config.setWebSite(new WebSite());
        config.setFailOver(new FailOver());
        return config;
    }

    /**
     * configInfo and its server field must be non-null, or a NullPointerException is thrown. A
     * null section leaves that holder at its defaults, while a present section has its host and
     * port copied as given, even when they are null.
     */
    public static HostConfig createFromConfig(ConfigInfo configInfo) {
        HostConfig config = new HostConfig();
        Http http = new Http();
        if (configInfo.server.http != null) {
            http.setHost(configInfo.server.http.host);
            http.setPort(configInfo.server.http.port);
        }

        Https https = new Https();
        if (configInfo.server.https != null) {
            https.setHost(configInfo.server.https.host);
            https.setPort(configInfo.server.https.port);
        }

        Tcp tp = new Tcp();
        if (configInfo.server.tcps != null) {
            tp.setHost(configInfo.server.tcps.host);
            tp.setPort(configInfo.server.tcps.port);
        }

        WebSite website = new WebSite();
        if (configInfo.server.webSite != null) {
            website.setHost(configInfo.server.webSite.host);
            website.setPort(configInfo.server.webSite.port);
        }

        FailOver failOver = new FailOver();
        if (configInfo.server.failOver != null) {
            failOver.setHost(configInfo.server.failOver.host);
            failOver.setPort(configInfo.server.failOver.port);
        }
        config.setHttp(http);
        config.setHttps(https);
        config.setTcp(tp);
        config.setFailOver(failOver);
        config.setWebSite(website);
        return config;
    }

    public Http getHttp() {
        return http;
    }

    public void setHttp(Http http) {
        this.http = http;
    }

    public Tcp getTcp() {
        return tcp;
    }

    public void setTcp(Tcp tcp) {
        this.tcp = tcp;
    }

    public Https getHttps() {
        return https;
    }

    public void setHttps(Https https) {
        this.https = https;
    }

    public FailOver getFailOver() {
        return failOver;
    }

    public void setFailOver(FailOver failOver) {
        this.failOver = failOver;
    }

    public WebSite getWebSite() {
        return webSite;
    }

    public void setWebSite(WebSite webSite) {
        this.webSite = webSite;
    }

    public Http http;

    public Tcp tcp;

    public Https https;

    public FailOver failOver;

    public WebSite webSite;

    @Override
    public String toString() {
        // Joins the http, https, failOver and webSite holders with "|", e.g. "Http -
        // ip:h,port:80|Https - ip:h,port:443|..."; a null holder here throws NullPointerException.
        return http.toString() + "|" + https.toString() + "|" + failOver.toString() + "|" + webSite.toString();
    }


    /**
     * Plain-HTTP endpoint whose protocol defaults to http and whose host and port default to
     * HTTP_IP and HTTP_PORT.
     */
    public static final class Http {

        @Override
        public String toString() {
            return "Http - ip:" + getHost() + ",port:" + getPort();
        }

        private String protocol = "http";
        private String host = HTTP_IP;
        /**
         * Ports are kept as strings and never parsed here, so a non-numeric value only surfaces
         * once a URL is built from it.
         */
        private String port = HTTP_PORT;


        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }
    }

    /**
     * TCP endpoint with no protocol field; host and port default to TCP_IP and TCP_PORT.
     */
    public static final class Tcp{
        @Override
        public String toString() {
            return "Tcp - ip:" + getHost() + ",port:" + getPort();
        }
        private String host = TCP_IP;
        private String port = TCP_PORT;


        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }}

    public static final class Https{
        @Override
        public String toString() {
            return "Https - ip:" + getHost() + ",port:" + getPort();
        }
        private String protocol = "https";
        private String host = HTTPS_IP;
        private String port = HTTPS_PROT;


        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }}

    /**
     * Failover endpoint defaulting to FAILOVER_IP and FAILOVER_PORT; unlike Http, Https and Tcp,
     * it is not final and can be subclassed.
     */
    public static class FailOver{
        @Override
        public String toString() {
            return "FailOver - ip:" + getHost() + ",port:" + getPort();
        }
        private String host = FAILOVER_IP;
        private String port = FAILOVER_PORT;


        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }
    }

    /**
     * Website endpoint defaulting to WEBSITE_IP and WEBSITE_PORT; it is not final and can be
     * subclassed.
     */
    public static class WebSite{
        @Override
        public String toString() {
            return "WebSite - ip:" + getHost() + ",port:" + getPort();
        }
        private String host = WEBSITE_IP;
        private String port = WEBSITE_PORT;


        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }}
}
