/*
 * Holds TCP protocol constants: log tags, the protocol version, message type codes and the server
 * address. The address is not fixed up front. Each getIp() or getPort() call reloads the host
 * config through HostConfigUtils and overwrites the cached ip and port only when both values are
 * present.
 */
package com.evrovan.teemo.r1.constants;

import com.evrovan.teemo.r1.http.config.HostConfig;
import com.evrovan.teemo.r1.utils.HostConfigUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

/**
 * 功能描述：tcp常量
 *
 */

public class TcpConstants {
    /**
     * The simple class name, "TcpConstants", is joined with TCP_TAG to form the log tag in getIp
     * and getPort.
     */
    public static final String TAG = TcpConstants.class.getSimpleName();

    public static final String HTTP_TAG = "_R1_Http";
    public static final String HTTP_TIMEOUT_TAG = "_Http_TimeOut";
    public static final String TCP_TAG = "_R1_Tcp";
    public static final String TCP_CANCEL_TAG = "_TcpCancel_";
    public static final String CRASH_TAG = "_CRASH";

    /**
     * TCP版本
     */
    public static final byte TCPVersion = 4;
    /**
     * TCP 加密
     */
    public static boolean encryptTcp = false;

    //tcp message key
    public static final int     ERROR                     = 0;
    /**
     * Message type codes. The trailing comments give the decimal form of the hex values, for
     * example 0x7A is 122 and 0x2A is 42.
     */
    public static final int     PING                      = 0x01;
    public static final int     PONG                      = 0x02;
    public static final int     CHAT_ACK                  = 0x03;
    public static final int     SHUT_DOWN                 = 0x04;
    public static final int     KICKOFF                   = 0x05;
    public static final int     QUERY_APP                 = 0x07;
    public static final int     FAT                       = 0x2A;          //42
    public static final int     BIND                      = 0x16;          //22
    public static final int     UNBIND                    = 0x1C;          //28
    public static final int     WATCH_CONFIG              = 0x15;          //21
    public static final int     LOGIN                     = 0x40;          //64
    public static final int     PERMISSION                = 0x3E;          //62
    public static final int     CHAT_NUM                  = 0x42;          //66
    public static final int     CHAT                      = 0x7A;          //122
    public static final int     COMMON                    = 0x7B;          //123
    public static final int     SOCIAL_MESSAGE            = 0x3B;          //59

    /**
     * Written in decimal with the hex form in the comment, the reverse of the block above.
     */
    public static final int     GROUPSTATUS               = 31; // 0x1f     31
    public static final int     NOTICE                    = 34; // 0x22     34


    public static final int     WEATHER                   = 48; // 0x30     48
    public static final int     USER_PROFILE              = 49; // 0x31     49
    public static final int     TM_ASSISTANT              = 35;

    // TCP服务器地址
    private static String       ip;
    /**
     * Zero, with ip null, until a config holding both host and port has been loaded.
     */
    private static int          port;

    /**
     * Reloads the config on every call, so a changed host config is picked up without a restart,
     * then logs and returns the cached ip.
     */
    public static String getIp() {
        loadLocalConfig();
        LogUtils.d(TAG + TcpConstants.TCP_TAG, "Tcp_ip:" + ip);
        return ip;
    }

    public static int getPort() {
        loadLocalConfig();
        LogUtils.d(TAG + TcpConstants.TCP_TAG, "Tcp_port:" + port);
        return port;
    }

    /**
     * Leaves ip and port unchanged when the config, its tcp section, or either value is missing or
     * blank. A port that is not a decimal integer makes Integer.parseInt throw
     * NumberFormatException, which reaches getIp or getPort callers after ip has already been
     * assigned.
     */
    private static void loadLocalConfig() {
        HostConfig hostConfig = HostConfigUtils.loadHostConfig();
        if (hostConfig != null && hostConfig.getTcp() != null) {
            String configIp = hostConfig.getTcp().getHost();
            String configPort = hostConfig.getTcp().getPort();
            if (StringUtils.isNotBlank(configIp) && StringUtils.isNotBlank(configPort)) {
                ip = configIp;
                port = Integer.parseInt(configPort);
            }
        }
    }

    public static int           logLevel                  = 0;
}
