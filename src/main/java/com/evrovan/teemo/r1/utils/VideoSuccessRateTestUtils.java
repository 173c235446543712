/*
 * Records stage timestamps for three flows (one-key-home, outgoing video call and incoming video
 * call), plus an attempt counter per flow and a failure type, all in public static fields shared
 * across the process. The first-stage setter of each flow bumps that flow's counter. For
 * one-key-home and outgoing calls that setter also zeroes the flow's stamps, so the button-click
 * stamp must be recorded before later stages or they are wiped. A zero stamp in those two flows
 * therefore means the stage was not reached in the current attempt.
 */
package com.evrovan.teemo.r1.utils;

public class VideoSuccessRateTestUtils {

    /**
     * Attempt counters start at 0 and grow by one per first-stage setter call. onekeyhome_index
     * can also be overwritten through setOnekeyhome_index.
     */
    public static int onekeyhome_index = 0;
    public static int videocall_index = 0;
    public static int videocall_in_index = 0;
    private static final String TAG = "VideoSuccessRateTestUtils";

    /**
     * Outgoing-call stages, zeroed together by clearVideoCallData whenever a new click is
     * recorded.
     */
    public static long videocall_btn_click_stamp;
    public static long videocall_send_tcp_stamp;
    public static long videocall_receive_tcp_stamp;
    public static long videocall_start_login_stamp;
    public static long videocall_login_success_stamp;
    public static long videocall_login_failed_stamp;
    public static long videocall_makecall_stamp;
    public static long videocall_oncallestablish_stamp;
    public static long videocall_onfirstframe_stamp;
    /**
     * clearVideoCallData does not touch this, so it keeps the last failure reason across attempts
     * until set again.
     */
    public static String failedType;

    /**
     * Incoming-call stages, in order from TCP receipt to first frame; no method in this class
     * resets them.
     */
    public static long videocall_in_receive_tcp;
    public static long videocall_in_start_login;
    public static long videocall_in_login_succss;
    public static long videocall_in_login_failed;
    public static long videocall_in_on_new_incomingcall;
    public static long videocall_in_accept_callin;
    public static long videocall_in_on_first_frame;

    /**
     * 一键到家
     */
    public static long onekeyhome_btnclicked_stamp = 0;
    /**
     * One-key-home stages, zeroed together by clearOneKeyHomeData.
     */
    public static long onekeyhome_send_tcp_stamp = 0;
    public static long onekeyhome_receive_tcp_stamp = 0;
    public static long onekeyhome_startlogin_stamp = 0;
    public static long onekeyhome_login_sucess_stamp = 0;
    public static long onekeyhome_login_failed_stamp = 0;
    public static long onekeyhome_received_videocall = 0;
    public static long onekeyhome_accept_stamp = 0;
    public static long onekeyhome_receivfirst_frame = 0;

    public static int getOnekeyhome_index() {
        return onekeyhome_index;
    }

    /**
     * Overwrites the counter, and the next button-click setter continues from this value; for
     * example, setting 5 makes the next click count 6.
     */
    public static void setOnekeyhome_index(int arg) {
        onekeyhome_index = arg;
    }

    public static long getOnekeyhome_btnclicked_stamp() {
        return onekeyhome_btnclicked_stamp;
    }

    /**
     * Order matters: the counter rises, every one-key-home stamp is zeroed, and only then is the
     * click stamp stored, so the new click survives the clear. For example, counter 3 becomes 4,
     * and later stages read 0 until each is set again.
     */
    public static void setOnekeyhome_btnclicked_stamp(long onekeyhome_btnclicked_stamp) {
        onekeyhome_index++;
        clearOneKeyHomeData();
        VideoSuccessRateTestUtils.onekeyhome_btnclicked_stamp = onekeyhome_btnclicked_stamp;
    }

    public static long getOnekeyhome_send_tcp_stamp() {
        return onekeyhome_send_tcp_stamp;
    }

    public static void setOnekeyhome_send_tcp_stamp(long onekeyhome_send_tcp_stamp) {
        VideoSuccessRateTestUtils.onekeyhome_send_tcp_stamp = onekeyhome_send_tcp_stamp;
    }

    public static long getOnekeyhome_receive_tcp_stamp() {
        return onekeyhome_receive_tcp_stamp;
    }

    public static void setOnekeyhome_receive_tcp_stamp(long onekeyhome_receive_tcp_stamp) {
        VideoSuccessRateTestUtils.onekeyhome_receive_tcp_stamp = onekeyhome_receive_tcp_stamp;
    }

    public static long getOnekeyhome_startlogin_stamp() {
        return onekeyhome_startlogin_stamp;
    }

    public static void setOnekeyhome_startlogin_stamp(long onekeyhome_startlogin_stamp) {
        VideoSuccessRateTestUtils.onekeyhome_startlogin_stamp = onekeyhome_startlogin_stamp;
    }

    public static long getOnekeyhome_login_sucess_stamp() {
        return onekeyhome_login_sucess_stamp;
    }

    public static void setOnekeyhome_login_sucess_stamp(long onekeyhome_login_sucess_stamp) {
        VideoSuccessRateTestUtils.onekeyhome_login_sucess_stamp = onekeyhome_login_sucess_stamp;
    }

    public static long getOnekeyhome_login_failed_stamp() {
        return onekeyhome_login_failed_stamp;
    }

    public static void setOnekeyhome_login_failed_stamp(long onekeyhome_login_failed_stamp) {
        VideoSuccessRateTestUtils.onekeyhome_login_failed_stamp = onekeyhome_login_failed_stamp;
    }

    public static long getOnekeyhome_received_videocall() {
        return onekeyhome_received_videocall;
    }

    public static void setOnekeyhome_received_videocall(long onekeyhome_received_videocall) {
        VideoSuccessRateTestUtils.onekeyhome_received_videocall = onekeyhome_received_videocall;
    }

    public static long getOnekeyhome_accept_stamp() {
        return onekeyhome_accept_stamp;
    }

    public static void setOnekeyhome_accept_stamp(long onekeyhome_accept_stamp) {
        VideoSuccessRateTestUtils.onekeyhome_accept_stamp = onekeyhome_accept_stamp;
    }

    public static long getOnekeyhome_receivfirst_frame() {
        return onekeyhome_receivfirst_frame;
    }

    public static void setOnekeyhome_receivfirst_frame(long onekeyhome_receivfirst_frame) {
        VideoSuccessRateTestUtils.onekeyhome_receivfirst_frame = onekeyhome_receivfirst_frame;
    }


    /**
     * Public, so callers can reset stamps without starting a new attempt; the counter is left
     * unchanged.
     */
    public static void clearOneKeyHomeData() {
        onekeyhome_btnclicked_stamp = 0;
        onekeyhome_send_tcp_stamp = 0;
        onekeyhome_receive_tcp_stamp = 0;
        onekeyhome_startlogin_stamp = 0;
        onekeyhome_login_sucess_stamp = 0;
        onekeyhome_login_failed_stamp = 0;
        onekeyhome_received_videocall = 0;
        onekeyhome_accept_stamp = 0;
        onekeyhome_receivfirst_frame = 0;
    }

    public static long getVideocall_btn_click_stamp() {
        return videocall_btn_click_stamp;
    }

    /**
     * Same order as the one-key-home click setter: increment videocall_index, zero all outgoing
     * stamps including the click stamp, then store arg.
     */
    public static void setVideocall_btn_click_stamp(long arg) {
        videocall_index++;
        clearVideoCallData();
        videocall_btn_click_stamp = arg;
    }

    public static long getVideocall_send_tcp_stamp() {
        return videocall_send_tcp_stamp;
    }

    public static void setVideocall_send_tcp_stamp(long videocall_send_tcp_stamp) {
        VideoSuccessRateTestUtils.videocall_send_tcp_stamp = videocall_send_tcp_stamp;
    }

    public static long getVideocall_receive_tcp_stamp() {
        return videocall_receive_tcp_stamp;
    }

    public static void setVideocall_receive_tcp_stamp(long videocall_receive_tcp_stamp) {
        VideoSuccessRateTestUtils.videocall_receive_tcp_stamp = videocall_receive_tcp_stamp;
    }

    public static long getVideocall_start_login_stamp() {
        return videocall_start_login_stamp;
    }

    public static void setVideocall_start_login_stamp(long videocall_start_login_stamp) {
        VideoSuccessRateTestUtils.videocall_start_login_stamp = videocall_start_login_stamp;
    }

    public static long getVideocall_login_success_stamp() {

        return videocall_login_success_stamp;
    }

    public static void setVideocall_login_success_stamp(long videocall_login_success_stamp) {

        VideoSuccessRateTestUtils.videocall_login_success_stamp = videocall_login_success_stamp;
    }

    public static long getVideocall_login_failed_stamp() {
        return videocall_login_failed_stamp;
    }

    /**
     * Setting a failure stamp does not clear the success stamp, so both can be non-zero within one
     * attempt if both setters are called.
     */
    public static void setVideocall_login_failed_stamp(long videocall_login_failed_stamp) {
        VideoSuccessRateTestUtils.videocall_login_failed_stamp = videocall_login_failed_stamp;
    }

    public static long getVideocall_makecall_stamp() {
        return videocall_makecall_stamp;
    }

    public static void setVideocall_makecall_stamp(long videocall_makecall_stamp) {
        VideoSuccessRateTestUtils.videocall_makecall_stamp = videocall_makecall_stamp;
    }

    public static long getVideocall_oncallestablish_stamp() {
        return videocall_oncallestablish_stamp;
    }

    /**
     * Stamps are stored as given; nothing here checks that stages arrive in order or come from the
     * same clock.
     */
    public static void setVideocall_oncallestablish_stamp(long videocall_oncallestablish_stamp) {
        VideoSuccessRateTestUtils.videocall_oncallestablish_stamp = videocall_oncallestablish_stamp;
    }

    public static long getVideocall_onfirstframe_stamp() {
        return videocall_onfirstframe_stamp;
    }

    public static void setVideocall_onfirstframe_stamp(long videocall_onfirstframe_stamp) {
        VideoSuccessRateTestUtils.videocall_onfirstframe_stamp = videocall_onfirstframe_stamp;
    }

    public static String getFailedType() {
        return failedType;
    }

    public static void setFailedType(String failedType) {
        VideoSuccessRateTestUtils.failedType = failedType;
    }

    /**
     * Zeroes all nine outgoing-call stamps but leaves videocall_index and failedType as they are.
     */
    public static void clearVideoCallData() {
        videocall_btn_click_stamp = 0;
        videocall_send_tcp_stamp = 0;
        videocall_receive_tcp_stamp = 0;
        videocall_start_login_stamp = 0;
        videocall_login_success_stamp = 0;
        videocall_login_failed_stamp = 0;
        videocall_makecall_stamp = 0;
        videocall_oncallestablish_stamp = 0;
        videocall_onfirstframe_stamp = 0;
    }

    public static long getVideocall_in_receive_tcp() {
        return videocall_in_receive_tcp;
    }

    public static void setVideocall_in_receive_tcp(long videocall_in_receive_tcp) {
        // Increments before storing, so the counter reaches 1 on the first received call. Later
        // stages from an earlier call keep their values until each is set again.
        videocall_in_index++;
        VideoSuccessRateTestUtils.videocall_in_receive_tcp = videocall_in_receive_tcp;
    }

    public static long getVideocall_in_start_login() {
        return videocall_in_start_login;
    }

    public static void setVideocall_in_start_login(long videocall_in_start_login) {
        VideoSuccessRateTestUtils.videocall_in_start_login = videocall_in_start_login;
    }

    public static long getVideocall_in_login_succss() {
        return videocall_in_login_succss;
    }

    public static void setVideocall_in_login_succss(long videocall_in_login_succss) {
        VideoSuccessRateTestUtils.videocall_in_login_succss = videocall_in_login_succss;

    }

    public static long getVideocall_in_login_failed() {
        return videocall_in_login_failed;
    }

    /**
     * Login failure and login success are separate fields, and setting one does not change the
     * other.
     */
    public static void setVideocall_in_login_failed(long videocall_in_login_failed) {
        VideoSuccessRateTestUtils.videocall_in_login_failed = videocall_in_login_failed;
    }

    public static long getVideocall_in_on_new_incomingcall() {
        return videocall_in_on_new_incomingcall;
    }

    public static void setVideocall_in_on_new_incomingcall(long videocall_in_on_new_incomingcall) {
        VideoSuccessRateTestUtils.videocall_in_on_new_incomingcall = videocall_in_on_new_incomingcall;
    }

    public static long getVideocall_in_accept_callin() {
        return videocall_in_accept_callin;
    }

    public static void setVideocall_in_accept_callin(long videocall_in_accept_callin) {
        VideoSuccessRateTestUtils.videocall_in_accept_callin = videocall_in_accept_callin;
    }

    public static long getVideocall_in_on_first_frame() {
        return videocall_in_on_first_frame;
    }

    /**
     * This is the last incoming stage. Subtracting videocall_in_receive_tcp from it gives the
     * receipt-to-first-frame time, provided both were set for the same call.
     */
    public static void setVideocall_in_on_first_frame(long videocall_in_on_first_frame) {
        VideoSuccessRateTestUtils.videocall_in_on_first_frame = videocall_in_on_first_frame;
    }
}
