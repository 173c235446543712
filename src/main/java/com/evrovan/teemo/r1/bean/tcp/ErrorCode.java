/*
 * Defines integer error codes as public static constants, grouped by the kind of packet whose
 * failure they report.
 */
package com.evrovan.teemo.r1.bean.tcp;

/**
 * Values fall in decimal bands: 1 to 6 for failures common to any packet, 21 and 22 for login, 41
 * to 44 for chat and voice, 61 for receipts, 81 for queries and 91 for health data.
 */
public class ErrorCode {

    // 未知错误
    public static final int COMMON_ERROR_CODE_UNKNOWN = 1;
    //错 版本错误
    public static final int COMMON_ERROR_CODE_ERROR_VERSION = 2;
    //错误类型
    public static final int COMMON_ERROR_CODE_ERROR_TYPE = 3;
    //未授权
    public static final int COMMON_ERROR_CODE_ERROR_UNAUTH = 4;
    //数据包格式错误(包含但不限于非法的json格式)
    public static final int COMMON_ERROR_CODE_ERROR_JSON_FROMAT = 5;
    // 缺少参数
    public static final int COMMON_ERROR_CODE_ERROR_PARAM_MISS = 6;

    //登录 包格式错误(包含但不限于非法的json格式)
    public static final int COMMON_ERROR_CODE_ERROR_LOGIN_JSON = 22;
    // 登录 包格式错误
    public static final int COMMON_ERROR_CODE_ERROR_LOGIN_PACKET = 21;
    //Chat包格式错误(包含但不限于非法的json格式)
    public static final int COMMON_ERROR_CODE_ERROR_CHAT = 44;
    // 语音包json格式错误
    public static final int COMMON_ERROR_CODE_ERROR_VOICE_JSON = 43;
    // 语音数据长度与语音长度不一致
    public static final int COMMON_ERROR_CODE_ERROR_VOICE_LENGTH = 42;
    // 语音数据包格式错误
    public static final int COMMON_ERROR_CODE_ERROR_VOICE_DATA = 41;

    //回执 包格式错误(包含但不限于非法的json格式)
    public static final int COMMON_ERROR_CODE_ERROR_ACK_JSON = 61;

    //查询 包格式错误(包含但不限于非法的json格式)
    public static final int COMMON_ERROR_CODE_ERROR_QUERY_PACKET = 81;

    // 健康数据包格式错误
    public static final int COMMON_ERROR_CODE_ERROR_WATCHAPP_DATA = 91;

    public static void isError() {

    }

}
