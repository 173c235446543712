/*
 * Holds a notice as public fields and is Java-serializable with a fixed serialVersionUID.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

import java.io.Serializable;

public class NoticeTcpMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public long stamp;
    public long app_id;
    /**
     * This id is a long while user_id below is a String, so readers must handle each with its own
     * type.
     */
    public long user_id_of_device;
    public String applybind_id;
    public String family_id;
    public String notice_type;
    public String chat_type;
    public String from_user_id;
    public String content;
    public String from_user_photo;
    public String from_user_name;
    public String title;
    public int agree;
    public String role_name;
    public String user_id;
}
