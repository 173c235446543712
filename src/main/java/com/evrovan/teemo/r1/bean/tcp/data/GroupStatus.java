/*
 * Holds a group notice as public fields; the fixed serialVersionUID makes Java serialization check
 * compatibility against this constant instead of a computed class hash.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

import java.io.Serializable;

public class GroupStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    public long stamp;
    public long user_id;
    public String notice_type;
    public String chat_type;
    public String from_user_id;
    public String content;
    public String ext;
    public String content_type;

}
