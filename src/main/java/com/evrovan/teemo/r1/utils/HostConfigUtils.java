/*
 * Builds the active host configuration and switches the stored server settings between test and
 * release hosts. loadHostConfig takes a base config from the stored ConfigInfo, else from the JSON
 * file at HostConfig.CONFIG_PATH, else from HostConfig.create(). It then overlays the TCP and
 * HTTPS host and port with failover values cached in CacheVariableUtils when they are recent. The
 * environment switches rewrite the ConfigInfo held by ConfigLocalSource, which is the first source
 * loadHostConfig consults, so a switch shows up on the next load.
 */
package com.evrovan.teemo.r1.utils;

import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.source.local.ConfigLocalSource;
import com.evrovan.teemo.r1.http.config.HostConfig;

import java.io.File;

public class HostConfigUtils {

    private final static String TAG = HostConfigUtils.class.getSimpleName();

    /**
     * The stored config wins over the file, and the file is read only when getConfigBean() returns
     * null.
     */
    public static HostConfig loadHostConfig() {

        HostConfig result = null;

        File file = new File(HostConfig.CONFIG_PATH);
        ConfigLocalSource configLocalSource = new ConfigLocalSource();
        ConfigInfo configBean = configLocalSource.getConfigBean();
        if (configBean != null) {
            result = HostConfig.createFromConfig(configBean);
        } else if (file != null && file.exists()) {
            try {
                String content = FileUtils.readFileToString(file);
                HostConfig tempConfig = JsonUtils.fromJson(content, HostConfig.class);
                // A file that parses to null falls back to HostConfig.create(), so the
                // failover steps below always have a config to update.
                if (tempConfig != null) {
                    result = tempConfig;
                } else {
                    result = HostConfig.create();
                }
            } catch (Exception e) {
                result = HostConfig.create();
                LogUtils.e(TAG+"_R1_Tcp", e.getMessage(), e);
            }
        } else {
            result = HostConfig.create();
        }

        // A stamp of 0 or less means no TCP failover is cached, so the base config is kept.
        long failOver_Tcp_stamp = CacheVariableUtils.getInstance().getFailOver_Tcp_Stamp();

        if (failOver_Tcp_stamp > 0L) {
            long stampDiff = System.currentTimeMillis() - failOver_Tcp_stamp;
            String failOver_Tcp_Ip = CacheVariableUtils.getInstance().getFailOver_Tcp_Ip();
            String failOver_Tcp_Port = CacheVariableUtils.getInstance().getFailOver_Tcp_Port();

            // The overlay applies only when the stamp lies in the past by less than
            // Constants.dnsCacheDays, compared directly with the millisecond difference, and both
            // IP and port are non-blank; a future stamp gives a non-positive diff and is ignored.
            if (stampDiff > 0 && stampDiff < Constants.dnsCacheDays && !StringUtils.isBlank(failOver_Tcp_Ip)
                    && !StringUtils.isBlank(failOver_Tcp_Port)) {

                LogUtils.d(TAG+"_R1_Tcp","whole http url  - test dns failoverTcp enbaled , stamp diff:"+stampDiff/1000/60
                        +"min,failOverTcpIP:"+failOver_Tcp_Ip+",failOverTcpPort:"+failOver_Tcp_Port);

                // Mutates the Tcp object held by result and sets it back, so result.getTcp() must
                // be non-null here.
                HostConfig.Tcp tcp = result.getTcp();
                tcp.setHost(failOver_Tcp_Ip);
                tcp.setPort(failOver_Tcp_Port);
                result.setTcp(tcp);
            }
        }


        long failOver_Http_stamp = CacheVariableUtils.getInstance().getFailOver_Http_Stamp();

        // The cached HTTP failover host and port go into the Https entry, not the Http one, under
        // the same freshness and non-blank rules as TCP.
        if (failOver_Http_stamp > 0L) {
            long stampDiff = System.currentTimeMillis() - failOver_Http_stamp;
            String failOver_Http_ip = CacheVariableUtils.getInstance().getFailOver_Http_Ip();
            String failOver_Http_port = CacheVariableUtils.getInstance().getFailOver_Http_Port();

            if (stampDiff > 0 && stampDiff < Constants.dnsCacheDays && !StringUtils.isBlank(failOver_Http_ip)
                    && !StringUtils.isBlank(failOver_Http_port)) {
                LogUtils.d(TAG + "_R1_Tcp", "whole http url test dns failOverHttp enbabled , stampe diff:" + stampDiff / 1000 / 60
                        + "min,failOverHttpIP:" + failOver_Http_ip + ",failOverHttpPort:" + failOver_Http_port);

                HostConfig.Https https = result.getHttps();
                https.setHost(failOver_Http_ip);
                https.setPort(failOver_Http_port);
                result.setHttps(https);
            }
        }

        return result;
    }

    /**
     * Copies the test hosts into the stored ConfigInfo and saves it, and the tcps entry receives
     * the plain tcp host and port. Requires a stored ConfigInfo with its server entries present,
     * since they are written directly.
     */
    public static void change2TestEnv() {
        HostConfig testConfig = HostConfig.createTestEnv();
        ConfigLocalSource configLocalSource = new ConfigLocalSource();
        ConfigInfo configInfo = configLocalSource.getConfigBean();
        configInfo.server.http.host = testConfig.http.getHost();
        configInfo.server.http.port = testConfig.http.getPort();
        configInfo.server.https.host = testConfig.https.getHost();
        configInfo.server.https.port = testConfig.getHttps().getPort();
        configInfo.server.tcp.host = testConfig.tcp.getHost();
        configInfo.server.tcp.port = testConfig.tcp.getPort();
        configInfo.server.tcps.host = testConfig.tcp.getHost();
        configInfo.server.tcps.port = testConfig.tcp.getPort();
        configLocalSource.saveConfigInfo(configInfo);
    }

    /**
     * Mirror of change2TestEnv using HostConfig.createReleaseConfig(), with the same tcps copying
     * and the same need for a stored ConfigInfo.
     */
    public static void change2ReleaseEnv() {
        HostConfig releaseConfig = HostConfig.createReleaseConfig();
        ConfigLocalSource configLocalSource = new ConfigLocalSource();
        ConfigInfo configInfo = configLocalSource.getConfigBean();
        configInfo.server.http.host = releaseConfig.http.getHost();
        configInfo.server.http.port = releaseConfig.http.getPort();
        configInfo.server.https.host = releaseConfig.https.getHost();
        configInfo.server.https.port = releaseConfig.getHttps().getPort();
        configInfo.server.tcp.host = releaseConfig.tcp.getHost();
        configInfo.server.tcp.port = releaseConfig.tcp.getPort();
        configInfo.server.tcps.host = releaseConfig.tcp.getHost();
        configInfo.server.tcps.port = releaseConfig.tcp.getPort();
        configLocalSource.saveConfigInfo(configInfo);
    }

    /**
     * Reports release only when a stored config exists and its https host equals the https host of
     * HostConfig.create(); a missing config or server block counts as not release.
     */
    public static boolean isInReleaseEnv() {
        ConfigLocalSource configLocalSource = new ConfigLocalSource();
        ConfigInfo configInfo = configLocalSource.getConfigBean();
        HostConfig relaseConfig = HostConfig.create();
        if (configInfo == null || configInfo.server == null
                || !configInfo.server.https.host.equals(relaseConfig.https.getHost())) {
            return false;
        }
        return true;
    }
}
