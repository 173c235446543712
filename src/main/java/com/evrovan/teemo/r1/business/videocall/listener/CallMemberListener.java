/*
 * Extends the call SDK's member listener with one callback that takes a user id and a flag for
 * entering or leaving.
 */
package com.evrovan.teemo.r1.business.videocall.listener;

import com.tencent.callsdk.ILVBCallMemberListener;

public interface CallMemberListener extends ILVBCallMemberListener {

    public void onMemberEvent(String userId, boolean in_or_out);

}
