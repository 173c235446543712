/*
 * Data holder for a call request, with the sender id, the recipient ids and the call id.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import java.util.List;

public class Convert2AudioRequest {
    public long from_user_id;
    public List<Long> to_ids;
    public String call_id;
}
