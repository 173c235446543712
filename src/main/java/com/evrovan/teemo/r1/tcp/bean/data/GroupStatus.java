/*
 * Serializable holder for sender, chat and notice types, content, a timestamp, a numeric user id
 * and an extra string.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

import java.io.Serializable;

public class GroupStatus implements Serializable{
    /**
     * A fixed version id keeps serialized instances readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;
    public String from_user_id;
    public String chat_type;
    public String notice_type;
    public String content_type;
    public String content;
    public long stamp;
    public long user_id;
    public String ext;
}
