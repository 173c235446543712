/*
 * Serializable request naming a sender id, a list of target ids and a call id string.
 */
package com.evrovan.teemo.r1.bean.videocall;

import java.io.Serializable;
import java.util.List;

public class Convert2AudioRequest implements Serializable {
    private static final long serialVersionUID = -1L;

    public long from_user_id;

    public List<Long> to_ids;

    public String call_id;

}
